/*
 * Checks Home's Blocks tab on synced seed data: the block list with today's activity counts and
 * location tint, search, selecting several blocks through the counter button, and the sheet that
 * creates a block. blocksTab syncs, runs the test's local writes, and then opens the tab, so the
 * tab's first drawing already shows those writes. rows, names and row idle and then read only the
 * list's laid-out children. started() takes the next started intent off the app's queue, so each
 * start is seen once. New blocks are entered on the sheet from newBlockSheet, and save returns the
 * name field's error, which is null on success.
 */
package com.raltetia.sectormentor.ui

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.andremion.counterfab.CounterFab
import com.google.android.material.textfield.TextInputLayout
import com.raltetia.sectormentor.AppDriver
import com.raltetia.sectormentor.R
import com.raltetia.sectormentor.ServerTest
import com.raltetia.sectormentor.model.realm.Activity as FarmActivity
import com.raltetia.sectormentor.model.realm.Thing
import com.raltetia.sectormentor.ui.activity_list.AddActivityListActivity
import com.raltetia.sectormentor.ui.thing_single.SingleThingActivity
import io.realm.Realm
import io.realm.RealmList
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The Blocks tab and a new block, from the launcher on synced seed data. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class BlocksTabTest : ServerTest() {
    /**
     * A getter, so each use calls Realm.getDefaultInstance() again.
     */
    private val realm get() = Realm.getDefaultInstance()

    /** Home synced, then [setUp] (local data the tab is to show), then the Blocks tab. */
    private fun blocksTab(setUp: () -> Unit = {}): View {
        val home = AppDriver.syncedHome()
        setUp()
        // The tab is found by its fragment tag after its bottom navigation item is chosen.
        return AppDriver.tab(home, R.id.blocks_nav_bar, "BLOCKS_FRAGMENT")
    }

    private fun rows(tab: View): List<View> {
        AppDriver.idle()
        val list = tab.findViewById<RecyclerView>(R.id.recyclerView)
        // Only children the RecyclerView has attached are listed.
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun names(tab: View) = rows(tab).map { it.findViewById<TextView>(R.id.title).text.toString() }

    /**
     * first() throws when no row has this exact title.
     */
    private fun row(tab: View, name: String) = rows(tab).first { it.findViewById<TextView>(R.id.title).text == name }

    private fun menu(tab: View) = tab.findViewById<Toolbar>(R.id.blocks_list_toolbar).menu

    private fun search(tab: View, query: String) {
        val item = menu(tab).findItem(R.id.action_filter_search)
        item.expandActionView()
        (item.actionView as SearchView).setQuery(query, false)
    }

    /**
     * nextStartedActivity removes the intent it returns, so a later call sees only later starts,
     * and gets null when there are none.
     */
    private fun started() = shadowOf(AppDriver.app).nextStartedActivity

    /**
     * Inserts an activity of type 402 for [thingId], dated [secondsAgo] seconds before now in
     * epoch seconds; the division by 1000 turns milliseconds into seconds.
     */
    private fun addActivity(id: Int, thingId: Int, secondsAgo: Long) = realm.executeTransaction {
        it.insert(FarmActivity(id, System.currentTimeMillis() / 1000 - secondsAgo, thingId, 402, "anna", "1", null, 0L, false, null, RealmList()))
    }

    private fun newBlockSheet(tab: View): View {
        menu(tab).performIdentifierAction(R.id.action_new_block_or_sample_selection_menu, 0)
        AppDriver.idle()
        // The sheet is the latest dialog shown, and its decor view holds the sheet's fields.
        return ShadowDialog.getLatestDialog().window!!.decorView
    }

    private fun save(sheet: View, name: String): CharSequence? {
        sheet.findViewById<TextView>(R.id.name_edit_text).text = name
        sheet.findViewById<View>(R.id.save_button).performClick()
        AppDriver.idle()
        // The name field's error after the save, which is null when the name was accepted.
        return sheet.findViewById<TextInputLayout>(R.id.name_input).error
    }

    @Test
    fun blocksByNameWithTodaysCountsAndATapOpensTheBlock() {
        val tab = blocksTab {
            addActivity(-1, 101, 0)
            addActivity(-2, 101, 0)
            addActivity(-3, 103, 0)
            // South Paddock (102) loses its boundary, so below its location icon takes the plain
            // tint.
            realm.executeTransaction { it.where(Thing::class.java).equalTo("id", 102).findFirst()!!.boundaries = RealmList() }
        }
        // The rows are sorted by name, not by id.
        assertEquals(listOf("Creek Flat", "North Paddock", "South Paddock"), names(tab))

        val north = row(tab, "North Paddock")
        assertEquals(View.VISIBLE, north.findViewById<View>(R.id.recently_added_checkmark).visibility)
        // North Paddock has two activities today, so it shows the checkmark and the count "2".
        assertEquals("2", north.findViewById<TextView>(R.id.recently_added_counter).text)
        // Creek Flat has just one activity today, which shows no counter.
        assertEquals(View.GONE, row(tab, "Creek Flat").findViewById<View>(R.id.recently_added_counter).visibility)
        assertEquals(View.GONE, row(tab, "South Paddock").findViewById<View>(R.id.recently_added_checkmark).visibility)
        // A block with a boundary gets the accent tint; South Paddock, now without one, gets
        // black_50.
        assertEquals(tint(R.color.colorAccent), locationTint(north))
        assertEquals(tint(R.color.black_50), locationTint(row(tab, "South Paddock")))

        north.findViewById<View>(R.id.thing_button).performClick()
        val opened = AppDriver.follow()
        assertEquals(SingleThingActivity::class.java, opened.javaClass)
        // The tap opens the block's own screen with its id.
        assertEquals(101, opened.intent.getIntExtra("thingID", 0))
    }

    private fun tint(colour: Int) = ContextCompat.getColor(AppDriver.app, colour)

    private fun locationTint(row: View) = ImageViewCompat.getImageTintList(row.findViewById(R.id.location_set_block))!!.defaultColor

    @Test
    fun todaysCountLeavesOutEarlierDaysAndOtherThings() {
        val tab = blocksTab {
            addActivity(-1, 102, 0)
            // 3 * 24 * 3600 = 259200 seconds, three days back, so this activity is not from today.
            addActivity(-2, 102, 3 * 24 * 3600)
            // Thing 104 is a sample (NP1), so this activity is on another thing.
            addActivity(-3, 104, 0)
            // Recorded today and then deleted: not counted.
            realm.executeTransaction { it.insert(FarmActivity(506, System.currentTimeMillis() / 1000, 102, 402, "anna", "1", null, 0L, true, true, null, RealmList(), false)) }
        }
        val south = row(tab, "South Paddock")
        // Only the first activity counts: a single activity today shows the checkmark without a
        // counter.
        assertEquals(View.VISIBLE, south.findViewById<View>(R.id.recently_added_checkmark).visibility)
        assertEquals(View.GONE, south.findViewById<View>(R.id.recently_added_counter).visibility)
    }

    @Test
    fun searchMatchesPartOfTheNameInAnyCaseOrShowsThePlaceholder() {
        val tab = blocksTab()
        // An uppercase query still matches "Paddock": case is ignored and part of the name is
        // enough.
        search(tab, "PADDOCK")
        assertEquals(listOf("North Paddock", "South Paddock"), names(tab))
        search(tab, "dam")
        // No name contains "dam", so the list gives way to the placeholder about paddocks.
        assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.placeholder).visibility)
        assertTrue(tab.findViewById<TextView>(R.id.placeholder_text).text.contains("paddocks"))
        // An empty query brings back all three blocks and hides the placeholder.
        search(tab, "")
        assertEquals(3, names(tab).size)
        assertEquals(View.GONE, tab.findViewById<View>(R.id.placeholder).visibility)
    }

    @Test
    fun longPressSelectsSeveralAndTheCounterButtonAddsOneActivityToThem() {
        val tab = blocksTab()
        val fab = tab.findViewById<CounterFab>(R.id.add_activity_for_multiple_blocks_btn)
        // The long press selects North Paddock without opening it, as the null start below shows.
        row(tab, "North Paddock").findViewById<View>(R.id.thing_button).performLongClick()
        row(tab, "Creek Flat").findViewById<View>(R.id.thing_button).performClick()
        AppDriver.idle()
        assertNull(started())
        assertEquals(2, fab.count)
        assertEquals(View.VISIBLE, fab.visibility)
        // While selecting, every row shows its selection view.
        assertTrue(rows(tab).all { it.findViewById<View>(R.id.selection).visibility == View.VISIBLE })

        // A second tap unselects, a third selects again.
        row(tab, "Creek Flat").findViewById<View>(R.id.thing_button).performClick()
        assertEquals(1, fab.count)
        // Creek Flat is selected again, so the list receives both blocks.
        row(tab, "Creek Flat").findViewById<View>(R.id.thing_button).performClick()

        fab.performClick()
        val list = AppDriver.follow()
        assertEquals(AddActivityListActivity::class.java, list.javaClass)
        // 101 and 103 are North Paddock and Creek Flat.
        assertArrayEquals(intArrayOf(101, 103), list.intent.getIntArrayExtra("thingIDList"))
        // Leaving the tab ends the selection, as closing it does.
        list.finish()
        // Finishing the list brings Home back, with the tab under it.
        AppDriver.follow()
        assertFalse(fab.isShown)
        assertTrue(rows(tab).all { it.findViewById<View>(R.id.selection).visibility == View.GONE })
        assertTrue(menu(tab).findItem(R.id.action_selection_multiple).isVisible)
        row(tab, "Creek Flat").findViewById<View>(R.id.thing_button).performClick()
        // Outside selection, a tap opens the block again.
        assertEquals(SingleThingActivity::class.java.name, started().component!!.className)
    }

    @Test
    fun newBlockIsStoredLocallyWithItsEmptyPropertiesAndOpens() {
        val tab = blocksTab()
        val sheet = newBlockSheet(tab)
        assertTrue(AppDriver.texts(sheet).toString(), "Name of the new paddock" in AppDriver.texts(sheet))
        // Leading and trailing spaces are trimmed, so "  West Paddock " is stored as "West
        // Paddock".
        assertNull(save(sheet, "  West Paddock "))

        val block = realm.where(Thing::class.java).equalTo("name", "West Paddock").findFirst()!!
        // A block made on the device gets a negative local id.
        assertTrue(block.id < 0)
        assertFalse(block.isUploaded)
        assertEquals("THING", block.type)
        assertEquals(1, block.farmId)
        // The block gets property types 201 to 204, each with an empty value.
        assertEquals(listOf(201, 202, 203, 204), block.properties.map { it.propertyTypeId }.sorted())
        assertTrue(block.properties.all { it.value == "" })
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // After the save the new block's own screen is opened.
        val opened = AppDriver.follow()
        assertEquals(SingleThingActivity::class.java, opened.javaClass)
        assertEquals(block.id, opened.intent.getIntExtra("thingID", 0))
        assertTrue("West Paddock" in names(tab))
    }

    @Test
    fun newBlockNeedsANameNoOtherBlockOfTheFarmHas() {
        val tab = blocksTab { realm.executeTransaction { it.insert(Thing(900, "Top Block", "THING", 2, true)) } }
        val sheet = newBlockSheet(tab)
        // A name of only spaces counts as no name.
        assertEquals("Please enter a name", save(sheet, "   "))
        // North Paddock is already a block of this farm.
        assertEquals("This name is already in use", save(sheet, "North Paddock"))
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertNull(started())
        // A sample's name and another farm's block name are free for a new block.
        assertNull(save(sheet, "NP1"))
        // Takes the start of the NP1 block's screen off the queue.
        started()
        assertNull(save(newBlockSheet(tab), "Top Block"))
        // Two blocks named Top Block now exist: farm 2's and the new one.
        assertEquals(2, realm.where(Thing::class.java).equalTo("name", "Top Block").count())
    }
}
