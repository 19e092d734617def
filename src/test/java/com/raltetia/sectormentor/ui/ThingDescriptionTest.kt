/*
 * A Robolectric test of editing a thing's description. It opens North Paddock from a synced home
 * screen and switches to the Details tab. From there it opens the description editor, saves new
 * text, and checks the Realm row, the refreshed tab and the confirmation shown.
 */
package com.raltetia.sectormentor.ui

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.google.android.material.tabs.TabLayout
import com.raltetia.sectormentor.AppDriver
import com.raltetia.sectormentor.R
import com.raltetia.sectormentor.ServerTest
import com.raltetia.sectormentor.model.realm.Thing
import com.raltetia.sectormentor.ui.thing_description.ThingDescriptionActivity
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Editing a thing's description from the thing screen's Details tab. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class ThingDescriptionTest : ServerTest() {

    @Test
    fun descriptionIsSavedAndTheThingScreenSaysSo() {
        val home = AppDriver.syncedHome()
        val thing = AppDriver.thingScreen(home, "North Paddock")
        // Tab 2 is Details, after Add activity and Activities. idle() lets the pager settle before
        // the description view is clicked.
        thing.findViewById<TabLayout>(R.id.tab_layout).getTabAt(2)!!.view.performClick()
        AppDriver.idle()

        thing.findViewById<View>(R.id.description).performClick()
        val edit = AppDriver.follow()
        assertEquals(ThingDescriptionActivity::class.java, edit.javaClass)
        val input = edit.findViewById<EditText>(R.id.description_input)
        assertEquals("Hill paddock with the big dam.", input.text.toString())
        input.setText("Hill paddock with the big dam and a new trough.")
        edit.findViewById<View>(R.id.save_button).performClick()

        assertTrue(edit.isFinishing)
        Realm.getDefaultInstance().where(Thing::class.java).equalTo("id", 101).findFirst()!!.let {
            assertEquals("Hill paddock with the big dam and a new trough.", it.description)
            // Saving changes the text and also sets isUpdateNeeded on the thing.
            assertTrue(it.isUpdateNeeded)
        }
        // Finishing the editor returns to the same thing-screen instance. That instance must show
        // the new text without being recreated.
        assertSame(thing, AppDriver.follow())
        assertEquals(listOf("Description", "Hill paddock with the big dam and a new trough."), AppDriver.texts(thing.findViewById<View>(R.id.description)))
        assertTrue("Description updated" in AppDriver.texts(thing))
    }
}
