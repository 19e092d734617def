/*
 * Drives the add-activity flow that starts at Home's map add button, goes through the activity
 * type list (narrowed by its search), the thing list and the detail screen, and checks what the
 * save leaves in Realm. pickType must run before saveAndGoBack, because it sets types, the screen
 * whose result carries the message Home shows. Each test starts from a synced Home, so the
 * activities it saves are the only ones not uploaded, and newActivities() finds exactly those.
 */
package com.raltetia.sectormentor.ui

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.raltetia.sectormentor.AppDriver
import com.raltetia.sectormentor.R
import com.raltetia.sectormentor.ServerTest
import com.raltetia.sectormentor.model.realm.Activity as FarmActivity
import com.raltetia.sectormentor.ui.activity_detail.ActivityDetailActivity
import com.raltetia.sectormentor.ui.select_activity_type.SelectActivityTypeActivity
import com.raltetia.sectormentor.ui.select_thing.SelectThingActivity
import io.realm.Realm
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Home map's add button → activity type (search) → thing (one, or several) → detail → back. */
@RunWith(RobolectricTestRunner::class)
class AddActivityFromMapTest : ServerTest() {
    /**
     * A getter, so each use calls Realm.getDefaultInstance() again and reads the current data.
     */
    private val realm get() = Realm.getDefaultInstance()

    private fun row(list: RecyclerView, text: String): View {
        AppDriver.idle()
        // Idles first so the list has laid out its rows. Only attached children are searched, and
        // first() throws if no row's texts include [text].
        return (0 until list.childCount).map { list.getChildAt(it) }.first { text in AppDriver.texts(it) }
    }

    /** The type list, which hands the detail screen's message back to Home. */
    private lateinit var types: Activity

    /** From Home: the add button, then the type found by searching [query]; returns the thing list. */
    private fun pickType(home: Activity, query: String, typeName: String): Activity {
        home.findViewById<View>(R.id.add_activity).performClick()
        // follow() returns the screen the click started, and its class is checked before the
        // search is used.
        types = AppDriver.follow()
        assertEquals(SelectActivityTypeActivity::class.java, types.javaClass)
        val search = types.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_filter_search)
        // The item is expanded first so its action view takes the query; submit is false, so the
        // list is only filtered.
        search.expandActionView()
        (search.actionView as SearchView).setQuery(query, false)
        row(types.findViewById(R.id.add_activity_list), typeName).performClick()
        // also keeps the thing list as the return value while its class is asserted.
        return AppDriver.follow().also { assertEquals(SelectThingActivity::class.java, it.javaClass) }
    }

    /** Saves on [detail]; each screen's result goes back down the chain to Home. */
    private fun saveAndGoBack(detail: Activity, home: Activity): String {
        detail.findViewById<View>(R.id.save_button).performClick()
        // After the save, the detail, thing and type screens are all gone, so the next screen
        // followed is Home itself.
        assertEquals(home, AppDriver.follow())
        // The type list's shadow keeps the result it set: RESULT_OK with a snackbarMessage extra,
        // which is returned; the !! fails the test if the extra is missing.
        assertEquals(Activity.RESULT_OK, shadowOf(types).resultCode)
        return shadowOf(types).resultIntent.getStringExtra("snackbarMessage")!!
    }

    /**
     * Activities saved on the device and not yet uploaded.
     */
    private fun newActivities() = realm.where(FarmActivity::class.java).equalTo("isUploaded", false).findAll()

    @Test
    fun oneThingFromTheMapsAddButton() {
        val home = AppDriver.syncedHome()
        val things = pickType(home, "rain", "Rainfall")
        // Rainfall is recorded on a paddock, so the thing list's toolbar asks for one.
        assertEquals("Select a paddock", things.findViewById<Toolbar>(R.id.toolbar).title)
        row(things.findViewById(R.id.recyclerView), "North Paddock").findViewById<View>(R.id.thing_button).performClick()
        val detail = AppDriver.follow()
        assertEquals(ActivityDetailActivity::class.java, detail.javaClass)
        detail.findViewById<EditText>(R.id.value_input).apply { requestFocus(); setText("7") }
        assertEquals("Rainfall activity added", saveAndGoBack(detail, home))
        val saved = newActivities().single()
        // North Paddock is thing 101 and Rainfall is type 402 in the seed data; the first activity
        // saved locally gets id -1.
        assertEquals(listOf(101, 402, -1), listOf(saved.thingId, saved.activityTypeId, saved.id))
        assertEquals("7", saved.value)
    }

    @Test
    fun severalThingsThroughTheSelectionButton() {
        val home = AppDriver.syncedHome()
        val things = pickType(home, "weed", "Weed spraying")
        val fab = things.findViewById<View>(R.id.fab_add_activity_multiple)
        // This switches the thing list to selection, so from here a tap selects a row instead of
        // opening the detail screen.
        things.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_selection_multiple, 0)
        val list = things.findViewById<RecyclerView>(R.id.recyclerView)
        row(list, "North Paddock").findViewById<View>(R.id.thing_button).performClick()
        AppDriver.idle()
        // With one thing selected the button for several is not shown yet; the second selection
        // brings it up.
        assertTrue(fab.visibility != View.VISIBLE)
        row(list, "Creek Flat").findViewById<View>(R.id.thing_button).performClick()
        AppDriver.idle()
        assertEquals(View.VISIBLE, fab.visibility)
        fab.performClick()
        val detail = AppDriver.follow()
        assertEquals(ActivityDetailActivity::class.java, detail.javaClass)
        // A detail screen for several things offers no photo buttons.
        assertTrue(detail.findViewById<View>(R.id.add_photo_buttons).visibility != View.VISIBLE)
        assertEquals("Weed spraying activity added", saveAndGoBack(detail, home))
        assertEquals(setOf(101, 103), newActivities().map { it.thingId }.toSet())
        // One activity is stored per selected thing, with local ids -1 and -2.
        assertEquals(setOf(-1, -2), newActivities().map { it.id }.toSet())
    }

    @Test
    fun saveAndAddAnotherReopensTheDetailScreen() {
        val home = AppDriver.syncedHome()
        val things = pickType(home, "weed", "Weed spraying")
        row(things.findViewById(R.id.recyclerView), "South Paddock").findViewById<View>(R.id.thing_button).performClick()
        val detail = AppDriver.follow()
        // This button saves and then starts a new detail screen instead of going back.
        detail.findViewById<View>(R.id.save_and_add_another_button).performClick()
        val next = AppDriver.follow()
        assertEquals(ActivityDetailActivity::class.java, next.javaClass)
        assertTrue(next !== detail)
        // The new screen's intent carries the message that would otherwise go back to Home, and
        // South Paddock's (102) single activity is already stored.
        assertEquals("Weed spraying activity added", next.intent.getStringExtra("snackbarMessage"))
        assertEquals(102, newActivities().single().thingId)
    }

    @Test
    fun addAnotherStillReopensTheDetailScreenAfterTheDeviceTurned() {
        val home = AppDriver.syncedHome()
        val things = pickType(home, "weed", "Weed spraying")
        row(things.findViewById(R.id.recyclerView), "South Paddock").findViewById<View>(R.id.thing_button).performClick()
        // recreate rebuilds the detail screen, as after the device turned, and the screen it
        // returns is the one used from here on.
        val detail = AppDriver.recreate(things, AppDriver.follow())
        detail.findViewById<View>(R.id.save_and_add_another_button).performClick()
        val next = AppDriver.follow()
        assertEquals(ActivityDetailActivity::class.java, next.javaClass)
        assertTrue(next !== detail)
        // The recreated screen still holds its thing, so the next screen opens for [102] as well.
        assertArrayEquals(intArrayOf(102), next.intent.getIntArrayExtra("thingIDList"))
    }
}
