/*
 * Robolectric tests of the single-thing screen, opened through AppDriver from the Blocks or
 * Samples tab of a home screen that has already synced. Most checks read the screen back as plain
 * text through AppDriver.texts. Taps that start another screen are checked through the Intent that
 * Robolectric records as the application's next started activity. Reading that Intent removes it
 * from the queue, so each check reads it right after its own tap. Extra activities go straight
 * into Realm through addActivities, either before the screen opens or while it is covered, to test
 * counts and refresh.
 */
package com.raltetia.sectormentor.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.gms.maps.MapView
import com.google.android.material.tabs.TabLayout
import com.raltetia.sectormentor.AppDriver
import com.raltetia.sectormentor.R
import com.raltetia.sectormentor.ServerTest
import com.raltetia.sectormentor.model.realm.Activity as RealmActivity
import com.raltetia.sectormentor.ui.activity_detail.ActivityDetailActivity
import com.raltetia.sectormentor.ui.map_set_location.MapSetLocationActivity
import com.raltetia.sectormentor.ui.scan.ScanActivity
import com.raltetia.sectormentor.ui.thing_single.SingleThingActivity
import com.raltetia.sectormentor.utils.DataStoreManager
import io.realm.Realm
import io.realm.RealmList
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.text.DateFormat
import java.util.Calendar
import java.util.GregorianCalendar

/** The thing screen from the Blocks and Samples tabs, on anna's synced Hillside Farm. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class ThingScreenTest : ServerTest() {
    /**
     * A getter, so a new DataStoreManager is built on each access. It is used to read the
     * expanded-category sets the screen saves.
     */
    private val dataStore get() = DataStoreManager(AppDriver.app)

    @Test
    fun blockScreenShowsItsTabsAndStartsTheScreensItOpens() {
        val thing = AppDriver.thingScreen(AppDriver.syncedHome(), "North Paddock")
        val toolbar = thing.findViewById<Toolbar>(R.id.toolbar)
        assertEquals("North Paddock", toolbar.title)
        // A block shows no subtitle. The sample test below shows a sample's block there instead.
        assertNull(toolbar.subtitle)
        assertEquals(listOf("Add activity", "Activities", "Details"), tabs(thing))
        // Recent types of the farm's blocks, newest first, then the block's categories.
        assertEquals(listOf("Recent", "Pasture condition", "Rainfall", "Cattle moved in", "Activities for a paddock", "Grazing", "Pasture", "General"),
            AppDriver.texts(thing.findViewById<View>(R.id.add_activity_list)))

        // Tapping a type starts ActivityDetailActivity for this one thing. The extras carry North
        // Paddock's id 101 and Rainfall's type id 402.
        AppDriver.tap(thing, "Rainfall")
        val detail = shadowOf(AppDriver.app).nextStartedActivity
        assertEquals(ActivityDetailActivity::class.java.name, detail.component!!.className)
        assertArrayEquals(intArrayOf(101), detail.getIntArrayExtra("thingIDList"))
        assertEquals(402, detail.getIntExtra("activityTypeId", 0))

        // A block has no location to set; writing a tag starts the scan screen in its "assign" mode.
        assertFalse(toolbar.menu.findItem(R.id.action_update_location).isVisible)
        toolbar.menu.performIdentifierAction(R.id.action_write_tag, 0)
        val scan = shadowOf(AppDriver.app).nextStartedActivity
        assertEquals(ScanActivity::class.java.name, scan.component!!.className)
        // 0 is only the default getIntExtra returns when the extra is missing.
        assertEquals(101, scan.getIntExtra("scanMode", 0))
    }

    @Test
    fun categoriesExpandAndCollapseAndStaySoAcrossVisits() {
        val home = AppDriver.syncedHome()
        var thing = AppDriver.thingScreen(home, "North Paddock")
        // Tapping the Grazing header expands it, which reveals its type "Cattle moved in" and
        // saves the header name in expandedBlocks.
        AppDriver.tap(thing, "Grazing")
        assertEquals(listOf("Grazing", "Cattle moved in", "Pasture", "General"), categoryRows(thing))
        assertEquals(setOf("Grazing"), dataStore.expandedBlocks)
        // Finishing and following returns to home. The next thingScreen call then builds a fresh
        // screen, which must restore the expansion from the DataStore.
        thing.finish()
        AppDriver.follow()

        thing = AppDriver.thingScreen(home, "North Paddock")
        assertEquals(listOf("Grazing", "Cattle moved in", "Pasture", "General"), categoryRows(thing))
        AppDriver.tap(thing, "Grazing")
        // Collapsing removes the name again and leaves an empty set.
        assertEquals(listOf("Grazing", "Pasture", "General"), categoryRows(thing))
        assertEquals(emptySet<String>(), dataStore.expandedBlocks)
    }

    @Test
    fun todaysCountsTakeOnlyTodaysActivitiesOfThisThing() {
        val home = AppDriver.syncedHome()
        // Epoch seconds, as the activity rows store them. yesterday is one calendar day back from
        // now.
        val now = System.currentTimeMillis() / 1000
        val yesterday = GregorianCalendar().apply { add(Calendar.DATE, -1) }.timeInMillis / 1000
        // The count for Rainfall (type 402) on thing 101 works out as follows. -1 and -2 are today
        // and count. -3 is yesterday and -4 is on thing 102, so neither counts. 506 is deleted. So
        // the counter must read 2.
        addActivities(
            RealmActivity(-1, now, 101, 402, "anna", "3", null, now, false, null, RealmList()),
            RealmActivity(-2, now, 101, 402, "anna", "4", null, now, false, null, RealmList()),
            RealmActivity(-3, yesterday, 101, 402, "anna", "5", null, now, false, null, RealmList()),
            RealmActivity(-4, now, 102, 402, "anna", "6", null, now, false, null, RealmList()),
            RealmActivity(-5, now, 102, 403, "anna", "1", null, now, false, null, RealmList()),
            // Recorded today and then deleted: not counted.
            RealmActivity(506, now, 101, 402, "anna", "7", null, now, true, true, null, RealmList(), false),
        )
        val thing = AppDriver.thingScreen(home, "North Paddock")
        // clickable finds the row with that label, so its checkmark and counter can be read.
        val rainfall = AppDriver.clickable(thing, "Rainfall")
        assertEquals(View.VISIBLE, rainfall.findViewById<View>(R.id.recently_added_checkmark).visibility)
        assertEquals("2", rainfall.findViewById<TextView>(R.id.recently_added_counter).text.toString())
        // Recorded today only on another block: no checkmark here.
        assertEquals(View.GONE, AppDriver.clickable(thing, "Pasture condition").findViewById<View>(R.id.recently_added_checkmark).visibility)
    }

    @Test
    fun activitiesTabListsNewestFirstAndOpensOne() {
        val thing = AppDriver.thingScreen(AppDriver.syncedHome(), "North Paddock")
        selectTab(thing, 1)
        val list = thing.findViewById<RecyclerView>(R.id.activityHistoryRecyclerView)
        // The newest activity comes first, with its value under the type. Each row ends with its
        // date in the default locale's short format.
        assertEquals(listOf("Rainfall", "12.5mm", short(2024, 11, 28), "Cattle moved in", short(2024, 11, 27)), AppDriver.texts(list))
        assertEquals(View.GONE, thing.findViewById<View>(R.id.placeholder).visibility)

        // The first row is the newest activity, 502, and it opens in ActivityDetailActivity with
        // this thing's id list.
        list.getChildAt(0).performClick()
        val detail = shadowOf(AppDriver.app).nextStartedActivity
        assertEquals(ActivityDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(502, detail.getIntExtra("activityId", 0))
        assertArrayEquals(intArrayOf(101), detail.getIntArrayExtra("thingIDList"))

        // The tab's add button goes to the add-activity tab.
        thing.findViewById<View>(R.id.add_activity_button).performClick()
        AppDriver.idle()
        // Page 0 of the pager is the Add activity tab.
        assertEquals(0, thing.findViewById<ViewPager2>(R.id.viewpager).currentItem)
    }

    @Test
    fun detailsTabShowsPropertiesWithFormattedDatesAndTheDescription() {
        val thing = AppDriver.thingScreen(AppDriver.syncedHome(), "North Paddock")
        selectTab(thing, 2)
        // The expected text is built with the same medium date format the screen uses, so the test
        // holds in any locale. GregorianCalendar counts months from 0, so 2 is the third month.
        val medium = DateFormat.getDateInstance(DateFormat.MEDIUM).format(GregorianCalendar(2024, 2, 15).time)
        assertEquals(listOf("Area (ha)", "12.5", "Last fenced", medium, "Soil type", "Loam", "Water points", "3"),
            AppDriver.texts(thing.findViewById<View>(R.id.recyclerView)))
        assertEquals(listOf("Description", "Hill paddock with the big dam."), AppDriver.texts(thing.findViewById<View>(R.id.description)))
    }

    @Test
    fun sampleScreenShowsItsBlockTheMapTabAndTheLocationMenu() {
        // The extra argument opens the thing from the Samples tab instead.
        val thing = AppDriver.thingScreen(AppDriver.syncedHome(), "NP1", R.id.samples_nav_bar)
        val toolbar = thing.findViewById<Toolbar>(R.id.toolbar)
        assertEquals("NP1", toolbar.title)
        assertEquals("North Paddock", toolbar.subtitle)
        // A sample gets a fourth tab, Map, that blocks lack.
        assertEquals(listOf("Add activity", "Activities", "Details", "Map"), tabs(thing))

        val location = toolbar.menu.findItem(R.id.action_update_location)
        assertTrue(location.isVisible)
        assertEquals("Update location", location.title)
        toolbar.menu.performIdentifierAction(R.id.action_update_location, 0)
        val setLocation = shadowOf(AppDriver.app).nextStartedActivity
        assertEquals(MapSetLocationActivity::class.java.name, setLocation.component!!.className)
        // NP1's id, 104, is passed to the set-location screen as thingID.
        assertEquals(104, setLocation.getIntExtra("thingID", 0))

        // Tab 3 is Map.
        selectTab(thing, 3)
        assertEquals(View.VISIBLE, thing.findViewById<MapView>(R.id.map).visibility)
        // NP1 has a location, so the "no location" instructions stay hidden.
        assertEquals(View.GONE, thing.findViewById<View>(R.id.add_location_instructions_view).visibility)
    }

    @Test
    fun newSampleScreenAsksToSetItsLocation() {
        // Only the synced store is needed. The screen itself is built directly from an Intent, not
        // reached through the home screen.
        AppDriver.syncedHome()
        // The Intent the Samples tab sends for a sample just made.
        val intent = Intent(AppDriver.app, SingleThingActivity::class.java).putExtra("thingID", 110).putExtra("isNewSample", true)
        // setup() takes the activity through create, start and resume, and the question must
        // appear by then.
        Robolectric.buildActivity(SingleThingActivity::class.java, intent).setup()
        assertTrue(AppDriver.dialogShows("Set this monitoring point's location now?"))
        // Yes must start the set-location screen for the same thing id, 110.
        AppDriver.press("Yes")
        AppDriver.idle()
        val setLocation = shadowOf(AppDriver.app).nextStartedActivity
        assertEquals(MapSetLocationActivity::class.java.name, setLocation.component!!.className)
        assertEquals(110, setLocation.getIntExtra("thingID", 0))
    }

    @Test
    fun activitiesTabDropsItsPlaceholderWhenAnActivityIsAddedWhilePaused() {
        // Creek Flat has no activities, so the Activities tab opens on its placeholder.
        val thing = AppDriver.thingScreen(AppDriver.syncedHome(), "Creek Flat")
        selectTab(thing, 1)
        val placeholder = thing.findViewById<View>(R.id.placeholder)
        assertEquals(View.VISIBLE, placeholder.visibility)

        // Another screen covers it (the scan screen of "write tag") while an activity is added.
        thing.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_write_tag, 0)
        val scan = AppDriver.follow()
        val now = System.currentTimeMillis() / 1000
        // The row goes in while the scan screen covers the thing screen. Thing 103 is Creek Flat,
        // and type 406 is listed as Weed spraying.
        addActivities(RealmActivity(-1, now, 103, 406, "anna", "", null, now, false, null, RealmList()))
        scan.finish()
        // Finishing the scan screen resumes the same thing-screen instance. That instance must
        // drop its placeholder and list the new row without being rebuilt.
        assertSame(thing, AppDriver.follow())
        assertEquals(View.GONE, placeholder.visibility)
        // now is in seconds, so it is multiplied by 1000 for the date format.
        assertEquals(listOf("Weed spraying", short(now * 1000)), AppDriver.texts(thing.findViewById<View>(R.id.activityHistoryRecyclerView)))
    }

    /**
     * Tab labels in order, read from the TabLayout.
     */
    private fun tabs(thing: Activity): List<String> {
        val tabs = thing.findViewById<TabLayout>(R.id.tab_layout)
        return (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }
    }

    /**
     * Clicking the tab's own view takes the same path as a user tap. idle() lets the pager switch
     * and lay out the page.
     */
    private fun selectTab(thing: Activity, position: Int) {
        thing.findViewById<TabLayout>(R.id.tab_layout).getTabAt(position)!!.view.performClick()
        AppDriver.idle()
    }

    /** The add-activity list from the first category header on. */
    private fun categoryRows(thing: Activity): List<String> =
        AppDriver.texts(thing.findViewById<View>(R.id.add_activity_list)).dropWhile { it != "Grazing" }

    /**
     * All rows go in one transaction on a Realm instance that `use` closes afterwards.
     */
    private fun addActivities(vararg activities: RealmActivity) =
        Realm.getDefaultInstance().use { realm -> realm.executeTransaction { activities.forEach { a -> it.insert(a) } } }

    /**
     * Expected short date text in the default locale. The month counts from 0, as in
     * GregorianCalendar.
     */
    private fun short(year: Int, month: Int, day: Int) = DateFormat.getDateInstance(DateFormat.SHORT).format(GregorianCalendar(year, month, day).time)

    /**
     * The same format for a time in milliseconds.
     */
    private fun short(millis: Long) = DateFormat.getDateInstance(DateFormat.SHORT).format(millis)
}
