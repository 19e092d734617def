/*
 * Checks Home's Activities tab after a sync of the stub server's seed data: the order and contents
 * of its rows and their icons, the detail screen a tap opens, rows deleted locally, and the search
 * filter. Each test logs in and syncs through AppDriver, may edit Realm before the tab first
 * shows, then reads the RecyclerView's laid-out children.
 */
package com.raltetia.sectormentor.ui

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.raltetia.sectormentor.AppDriver
import com.raltetia.sectormentor.R
import com.raltetia.sectormentor.ServerTest
import com.raltetia.sectormentor.model.realm.Activity as FarmActivity
import com.raltetia.sectormentor.ui.activity_detail.ActivityDetailActivity
import com.raltetia.sectormentor.utils.Utils
import io.realm.Realm
import java.time.Duration
import java.util.Date
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The Activities tab, from the launcher on synced seed data. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ActivitiesTabTest : ServerTest() {
    private val realm get() = Realm.getDefaultInstance()

    /** Home synced, then [setUp] (local changes the tab is to show), then the Activities tab. */
    private fun activitiesTab(setUp: () -> Unit = {}): View {
        val home = AppDriver.syncedHome()
        // Runs after the sync and before the tab first shows, so the list is built from the
        // changed data.
        setUp()
        return AppDriver.tab(home, R.id.activities_nav_bar, "ACTIVITIES_FRAGMENT")
    }

    private fun rows(tab: View): List<View> {
        AppDriver.idle()
        val list = tab.findViewById<RecyclerView>(R.id.recyclerView)
        // Only children currently laid out; the five seed activities all fit on the configured
        // screen.
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    private fun types(tab: View) = rows(tab).map { text(it, R.id.activity_type_name) }

    /** Location, attachment and photo icons, as shown. */
    private fun icons(row: View): List<Boolean> {
        val group = row.findViewById<ViewGroup>(R.id.icons_group_middle)
        return (0 until 3).map { group.getChildAt(it).visibility == View.VISIBLE }
    }

    /** Types into the search field and lets its 200 ms pause pass. */
    private fun search(tab: View, query: String) {
        val item = tab.findViewById<Toolbar>(R.id.activities_toolbar).menu.findItem(R.id.action_filter_search)
        item.expandActionView()
        (item.actionView as SearchView).setQuery(query, false)
        // 300 ms of looper time covers the 200 ms pause, so the filter has applied when this
        // returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    }

    private fun placeholderShows(tab: View) = "No activities yet" in AppDriver.texts(tab)

    @Test
    fun everyActivityNewestFirstAndATapOpensItForEditing() {
        val tab = activitiesTab()
        assertEquals(
            listOf("Soil moisture", "Ground cover score", "Pasture condition", "Rainfall", "Cattle moved in"),
            types(tab)
        )
        val rainfall = rows(tab)[3]
        assertEquals("North Paddock", text(rainfall, R.id.thing_name))
        assertEquals("12.5mm", text(rainfall, R.id.value))
        // The expected text comes from the app's own formatter applied to the seed timestamp,
        // given in seconds, so locale and zone do not matter.
        assertEquals(Utils.formatShortDate(Date(1735380000L * 1000)), text(rainfall, R.id.date))
        assertEquals("North Paddock: NP2", text(rows(tab)[0], R.id.thing_name))
        // Rainfall shows location and attachment, Cattle moved in shows location and photo, and
        // Pasture condition shows none.
        assertEquals(listOf(true, true, false), icons(rainfall))
        assertEquals(listOf(true, false, true), icons(rows(tab)[4]))
        assertEquals(listOf(false, false, false), icons(rows(tab)[2]))

        rainfall.performClick()
        // Peeked, not taken, so follow below still finds the Intent and builds the detail screen.
        val intent = shadowOf(AppDriver.app).peekNextStartedActivity()
        assertEquals(ActivityDetailActivity::class.java.name, intent.component!!.className)
        // The extras carry the seed ids: activity 502, its type 402 and its thing 101, as a
        // one-element array.
        assertEquals(502, intent.getIntExtra("activityId", 0))
        assertEquals(402, intent.getIntExtra("activityTypeId", 0))
        assertArrayEquals(intArrayOf(101), intent.getIntArrayExtra("thingIDList"))
        assertEquals(ActivityDetailActivity::class.java, AppDriver.follow().javaClass)
    }

    @Test
    fun deletedActivitiesAreLeftOut() {
        val tab = activitiesTab {
            // Only flagged as deleted after the sync, not removed from Realm, yet the tab leaves
            // the row out.
            realm.executeTransaction { it.where(FarmActivity::class.java).equalTo("id", 503).findFirst()!!.isDeleted = true }
        }
        assertEquals(4, rows(tab).size)
        assertTrue("Pasture condition" !in types(tab))
    }

    @Test
    fun searchWordsMustEachMatchTheThingItsBlockTheTypeTheValueOrTheNotes() {
        val tab = activitiesTab()
        // Upper-case HEAD still finds its match, so case is ignored.
        search(tab, "HEAD")
        assertEquals(listOf("Cattle moved in"), types(tab))
        search(tab, "north")
        assertEquals(listOf("Soil moisture", "Ground cover score", "Rainfall", "Cattle moved in"), types(tab))
        // Both words must match: north alone leaves four rows, and rain narrows them to Rainfall.
        search(tab, "north rain")
        assertEquals(listOf("Rainfall"), types(tab))
        search(tab, "np1")
        assertEquals(listOf("Ground cover score"), types(tab))
        // A number is matched against the value text.
        search(tab, "18.5")
        assertEquals(listOf("Soil moisture"), types(tab))
        // No activity matches both words, so the list empties and the placeholder text shows.
        search(tab, "south moisture")
        assertTrue(placeholderShows(tab))
        // An empty query brings back all five rows and hides the placeholder.
        search(tab, "")
        assertEquals(5, rows(tab).size)
        assertTrue(!placeholderShows(tab))
    }
}
