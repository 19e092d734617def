/*
 * Covers adding one activity to several things picked on Home's Blocks or Samples tab.
 * selectAndAdd selects rows, taps the tab's counter button and reaches the add-activity list,
 * where tap opens a category and then a type. Saving on the detail screen returns to that list,
 * which shows the message and leaves one activity that is not uploaded per thing in Realm. A type
 * that can't be recorded for several things is refused with a dialog before any screen opens.
 */
package com.raltetia.sectormentor.ui

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.andremion.counterfab.CounterFab
import com.raltetia.sectormentor.AppDriver
import com.raltetia.sectormentor.R
import com.raltetia.sectormentor.ServerTest
import com.raltetia.sectormentor.model.realm.Activity as FarmActivity
import com.raltetia.sectormentor.ui.activity_detail.ActivityDetailActivity
import com.raltetia.sectormentor.ui.activity_list.AddActivityListActivity
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** One activity for several things selected on the Blocks or Samples tab. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AddActivityListTest : ServerTest() {
    /**
     * A getter, so every use calls Realm.getDefaultInstance() again.
     */
    private val realm get() = Realm.getDefaultInstance()

    /**
     * On a synced Home, opens the tab, long-presses the first of [names] and taps the others, taps
     * the counter button and follows it to the add-activity list.
     */
    private fun selectAndAdd(navItem: Int, tag: String, fab: Int, vararg names: String): Activity {
        val home = AppDriver.syncedHome()
        val tab = AppDriver.tab(home, navItem, tag)
        val list = tab.findViewById<RecyclerView>(R.id.recyclerView)
        // A long press starts the selection; after that a plain tap adds a row instead of opening
        // the thing. The idle after each tap lets the next row lookup see the updated list.
        names.forEachIndexed { i, name ->
            val button = AppDriver.row(list, name).findViewById<View>(R.id.thing_button)
            if (i == 0) button.performLongClick() else button.performClick()
            AppDriver.idle()
        }
        // The counter button named by [fab], which belongs to the tab that was opened.
        tab.findViewById<CounterFab>(fab).performClick()
        return AppDriver.follow().also { assertEquals(AddActivityListActivity::class.java, it.javaClass) }
    }

    /** Taps the list row showing [text] (a category header or an activity type). */
    private fun tap(list: Activity, text: String) {
        // The tests tap a category header before one of its types.
        AppDriver.row(list.findViewById(R.id.add_activity_list), text).performClick()
        AppDriver.idle()
    }

    @Test
    fun oneRainfallForTwoBlocksIsSavedForEachAndTheListSaysSo() {
        val list = selectAndAdd(R.id.blocks_nav_bar, "BLOCKS_FRAGMENT", R.id.add_activity_for_multiple_blocks_btn, "North Paddock", "Creek Flat")
        // For blocks, the list opens on the paddock heading and its categories.
        assertTrue(AppDriver.texts(list).containsAll(listOf("Activities for a paddock", "Grazing", "Pasture", "General")))
        tap(list, "Pasture")
        tap(list, "Rainfall")
        val detail = AppDriver.follow()
        assertEquals(ActivityDetailActivity::class.java, detail.javaClass)
        // With several things the title is the R.string.mutiple text rather than one thing's name.
        assertEquals(AppDriver.app.getString(R.string.mutiple), (detail as AppCompatActivity).supportActionBar!!.title)
        assertFalse(detail.findViewById<View>(R.id.add_photo_buttons).isShown)

        detail.findViewById<EditText>(R.id.value_input).apply { requestFocus(); setText("7") }
        detail.findViewById<View>(R.id.save_button).performClick()
        // The detail screen finishes, and the add-activity list comes next rather than Home.
        assertEquals(list, AppDriver.follow())
        // The message appears only after the list is resumed, so the check is polled.
        assertTrue(AppDriver.waitFor { "Rainfall activity added" in AppDriver.texts(list) })

        val saved = realm.where(FarmActivity::class.java).equalTo("isUploaded", false).sort("id").findAll()
        // Sorted by id, -2 comes first: North Paddock (101), selected first, took -1 and Creek
        // Flat (103) took -2.
        assertEquals(listOf(-2 to 103, -1 to 101), saved.map { it.id to it.thingId })
        // Both copies carry the value typed once and the Rainfall type 402.
        assertTrue(saved.all { it.value == "7" && it.activityTypeId == 402 })
    }

    @Test
    fun basalCoverForSeveralSamplesIsRefusedWithTheWarning() {
        val list = selectAndAdd(R.id.samples_nav_bar, "SAMPLES_FRAGMENT", R.id.add_activity_for_multiple_samples_btn, "NP1", "SP3")
        tap(list, "Monitoring")
        tap(list, "Basal cover")
        // Basal cover for two samples is refused with this dialog.
        assertTrue(AppDriver.dialogShows("Basal cover can't be recorded for several monitoring points at once. Record it on each one."))
        // No screen was started, and the count below shows that nothing was saved.
        assertEquals(null, shadowOf(AppDriver.app).nextStartedActivity)
        assertEquals(0L, realm.where(FarmActivity::class.java).equalTo("isUploaded", false).count())
    }

    @Test
    fun addAnotherStillReopensTheDetailScreenAfterTheDeviceTurned() {
        val list = selectAndAdd(R.id.blocks_nav_bar, "BLOCKS_FRAGMENT", R.id.add_activity_for_multiple_blocks_btn, "North Paddock", "Creek Flat")
        tap(list, "Pasture")
        tap(list, "Rainfall")
        // The detail screen is rebuilt as after the device turned, and the returned screen is used
        // from here on.
        val detail = AppDriver.recreate(list, AppDriver.follow())
        detail.findViewById<EditText>(R.id.value_input).apply { requestFocus(); setText("7") }
        detail.findViewById<View>(R.id.save_and_add_another_button).performClick()
        val next = AppDriver.follow()
        assertEquals(ActivityDetailActivity::class.java, next.javaClass)
        assertTrue(next !== detail)
        // Compared as sets, so only which things are carried matters, not their order.
        assertEquals(setOf(101, 103), next.intent.getIntArrayExtra("thingIDList")!!.toSet())
    }
}
