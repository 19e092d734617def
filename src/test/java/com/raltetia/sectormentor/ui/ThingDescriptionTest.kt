package com.raltetia.sectormentor.ui

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.raltetia.sectormentor.AppDriver
import com.raltetia.sectormentor.R
import com.raltetia.sectormentor.ServerTest
import com.raltetia.sectormentor.model.realm.Thing
import com.raltetia.sectormentor.ui.thing_description.ThingDescriptionActivity
import com.raltetia.sectormentor.ui.thing_single.SingleThingActivity
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Editing a thing's description from the thing screen's Details tab (J18). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class ThingDescriptionTest : ServerTest() {

    @Test
    fun descriptionIsSavedAndTheThingScreenSaysSo() {
        val home = AppDriver.syncedHome()
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.blocks_nav_bar
        AppDriver.idle()
        AppDriver.tap(home, "North Paddock")
        val thingIntent = shadowOf(AppDriver.app).nextStartedActivity
        assertEquals(SingleThingActivity::class.java.name, thingIntent.component!!.className)
        val thing = Robolectric.buildActivity(SingleThingActivity::class.java, thingIntent).setup()
        AppDriver.idle()
        thing.get().findViewById<TabLayout>(R.id.tab_layout).getTabAt(2)!!.view.performClick()
        AppDriver.idle()

        thing.get().findViewById<View>(R.id.description).performClick()
        val request = shadowOf(AppDriver.app).peekNextStartedActivity()
        thing.pause()
        val edit = AppDriver.follow()
        assertEquals(ThingDescriptionActivity::class.java, edit.javaClass)
        val input = edit.findViewById<EditText>(R.id.description_input)
        assertEquals("Hill paddock with the big dam.", input.text.toString())
        input.setText("Hill paddock with the big dam and a new trough.")
        edit.findViewById<View>(R.id.save_button).performClick()

        assertTrue(edit.isFinishing)
        Realm.getDefaultInstance().where(Thing::class.java).equalTo("id", 101).findFirst()!!.let {
            assertEquals("Hill paddock with the big dam and a new trough.", it.description)
            assertTrue(it.isUpdateNeeded)
        }
        AppDriver.follow()
        shadowOf(thing.get()).receiveResult(request, shadowOf(edit).resultCode, shadowOf(edit).resultIntent)
        thing.resume()
        AppDriver.idle()
        assertEquals(listOf("Description", "Hill paddock with the big dam and a new trough."), AppDriver.texts(thing.get().findViewById<View>(R.id.description)))
        assertTrue("Description updated" in AppDriver.texts(thing.get()))
    }
}
