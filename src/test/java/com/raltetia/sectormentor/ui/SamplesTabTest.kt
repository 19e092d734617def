/*
 * Exercises the home screen's Samples tab: each test syncs seed data, optionally writes local
 * Realm rows, opens the tab and reads its RecyclerView as text lines, with block headers
 * unindented and samples indented. Taps go through each row's thing button. Started activities are
 * read one at a time from the application's shadow, so each call to started consumes the intent it
 * returns. The new-sample tests walk a chain of bottom sheets, each taken as the latest dialog
 * after the step before. They then check the Thing rows written to Realm and the screen that
 * opens.
 */
package com.raltetia.sectormentor.ui

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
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

/** The Samples tab and a new sample, from the launcher on synced seed data. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class SamplesTabTest : ServerTest() {
    /**
     * A default instance is obtained on every use rather than kept in a field.
     */
    private val realm get() = Realm.getDefaultInstance()

    /** Home synced, then [setUp] (local data the tab is to show), then the Samples tab. */
    private fun samplesTab(setUp: () -> Unit = {}): View {
        val home = AppDriver.syncedHome()
        // setUp runs after the sync but before the tab is built, so the tab's first load already
        // contains those rows.
        setUp()
        return AppDriver.tab(home, R.id.samples_nav_bar, "SAMPLES_FRAGMENT")
    }

    private fun rows(tab: View): List<View> {
        // Idling first lets pending adapter updates be laid out; childCount counts only attached
        // rows, so every row must fit the configured tall screen to be seen.
        AppDriver.idle()
        val list = tab.findViewById<RecyclerView>(R.id.recyclerView)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** Block headers and samples as listed; a sample is shown as "  name". */
    private fun lines(tab: View) = rows(tab).map {
        val name = it.findViewById<TextView>(R.id.title).text.toString()
        // A row without a thing button is a block header; a sample row has one.
        if (it.findViewById<View>(R.id.thing_button) == null) name else "  $name"
    }

    /**
     * Returns the row's thing button, not the row: it is the click target and also holds the
     * recently-added checkmark.
     */
    private fun tap(tab: View, name: String) =
        rows(tab).first { it.findViewById<TextView>(R.id.title).text == name }.findViewById<View>(R.id.thing_button)

    private fun menu(tab: View) = tab.findViewById<Toolbar>(R.id.samples_list_toolbar).menu

    private fun search(tab: View, query: String) {
        val item = menu(tab).findItem(R.id.action_filter_search)
        // The search item is expanded first so its SearchView is active; the query is set without
        // submitting, so filtering follows the text alone.
        item.expandActionView()
        (item.actionView as SearchView).setQuery(query, false)
    }

    /**
     * nextStartedActivity removes the intent it returns, so this gives null when nothing has been
     * started since the last call.
     */
    private fun started(): Intent? = shadowOf(AppDriver.app).nextStartedActivity

    private fun sheet(): View {
        AppDriver.idle()
        // Each bottom sheet in the flow is the most recently created dialog.
        return ShadowDialog.getLatestDialog().window!!.decorView
    }

    private fun newSampleSheet(tab: View): View {
        menu(tab).performIdentifierAction(R.id.action_new_block_or_sample_selection_menu, 0)
        return sheet()
    }

    /** In the sheet that lists the blocks, taps [block]; returns the name sheet that follows. */
    private fun chooseBlock(blockList: View, block: String): View {
        val list = blockList.findViewById<RecyclerView>(R.id.blocks_list_recycler_view)
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.title).text == block }
            .findViewById<View>(R.id.thing_button).performClick()
        // Tapping a block replaces the list sheet with the name sheet, which is now the latest
        // dialog.
        return sheet()
    }

    private fun save(sheet: View, name: String): CharSequence? {
        sheet.findViewById<TextView>(R.id.name_edit_text).text = name
        sheet.findViewById<View>(R.id.save_button).performClick()
        AppDriver.idle()
        // A null error means the name was accepted; otherwise the sheet stays open with the
        // message on its input.
        return sheet.findViewById<TextInputLayout>(R.id.name_input).error
    }

    @Test
    fun samplesUnderTheirBlocksAndATapOpensTheSample() {
        val tab = samplesTab {
            realm.executeTransaction {
                // An activity on thing 105, stamped with the current time in seconds, makes NP2
                // count as recently added.
                it.insert(FarmActivity(-1, System.currentTimeMillis() / 1000, 105, 407, "anna", "1", null, 0L, false, null, RealmList()))
            }
        }
        // Each block is followed by its three samples.
        assertEquals(
            listOf("Creek Flat", "  CF1", "  CF2", "  CF3", "North Paddock", "  NP1", "  NP2", "  NP3", "South Paddock", "  SP1", "  SP2", "  SP3"),
            lines(tab)
        )
        assertEquals(View.VISIBLE, tap(tab, "NP2").findViewById<View>(R.id.recently_added_checkmark).visibility)
        assertEquals(View.GONE, tap(tab, "NP1").findViewById<View>(R.id.recently_added_checkmark).visibility)

        tap(tab, "NP2").performClick()
        val intent = started()!!
        assertEquals(SingleThingActivity::class.java.name, intent.component!!.className)
        // The sample's thing id is passed to the single-thing screen; an existing sample has no
        // isNewSample extra.
        assertEquals(105, intent.getIntExtra("thingID", 0))
        assertFalse(intent.hasExtra("isNewSample"))
    }

    @Test
    fun searchByBlockNameListsAllItsSamplesAndBySampleNameOnlyThose() {
        val tab = samplesTab()
        // The lower-case query still matches "South Paddock", and a block match brings all of its
        // samples.
        search(tab, "south")
        assertEquals(listOf("South Paddock", "  SP1", "  SP2", "  SP3"), lines(tab))
        // A query matching only sample names keeps just those samples, each under its block
        // header.
        search(tab, "2")
        assertEquals(listOf("Creek Flat", "  CF2", "North Paddock", "  NP2", "South Paddock", "  SP2"), lines(tab))
        search(tab, "zz")
        // When nothing matches, the placeholder is shown in place of the list.
        assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.placeholder).visibility)
        assertTrue(tab.findViewById<TextView>(R.id.placeholder_text).text.contains("monitoring points"))
    }

    @Test
    fun severalSamplesSelectedGetOneActivityAndClosingEndsTheSelection() {
        val tab = samplesTab()
        val fab = tab.findViewById<CounterFab>(R.id.add_activity_for_multiple_samples_btn)
        // A sample a tap highlighted (and opened): once several can be picked, no row is highlighted.
        tap(tab, "NP2").performClick()
        started()
        AppDriver.idle()
        // In selection mode a tap selects a sample instead of opening it.
        menu(tab).performIdentifierAction(R.id.action_selection_multiple, 0)
        tap(tab, "NP1").performClick()
        tap(tab, "SP3").performClick()
        AppDriver.idle()
        val highlight = ContextCompat.getColor(AppDriver.app, R.color.selected_item)
        // Entering selection mode cleared the earlier highlight, so no row has the highlight
        // colour as its background.
        assertTrue(rows(tab).none { (it.background as? ColorDrawable)?.color == highlight })
        assertNull(started())
        // The counter on the button shows the two selected samples.
        assertEquals(2, fab.count)
        assertTrue(fab.isShown)

        fab.performClick()
        val intent = started()!!
        assertEquals(AddActivityListActivity::class.java.name, intent.component!!.className)
        // Thing ids come in the order tapped: 104 for NP1, then 109 for SP3.
        assertArrayEquals(intArrayOf(104, 109), intent.getIntArrayExtra("thingIDList"))

        // Closing the selection hides the button, and taps open samples again.
        menu(tab).performIdentifierAction(R.id.action_close_selection, 0)
        AppDriver.idle()
        assertFalse(fab.isShown)
        tap(tab, "NP1").performClick()
        assertEquals(SingleThingActivity::class.java.name, started()!!.component!!.className)
    }

    @Test
    fun newSampleInAChosenBlockOpensAndAsksForItsLocation() {
        val tab = samplesTab()
        val blockList = newSampleSheet(tab)
        // The first sheet lists every block plus a "New paddock" choice.
        assertTrue(AppDriver.texts(blockList).toString(), AppDriver.texts(blockList).containsAll(listOf("Creek Flat", "North Paddock", "South Paddock", "New paddock")))
        val nameSheet = chooseBlock(blockList, "South Paddock")
        assertTrue(AppDriver.texts(nameSheet).toString(), AppDriver.texts(nameSheet).containsAll(listOf("South Paddock", "Name of the new monitoring point")))
        assertNull(save(nameSheet, "SP4"))

        val sample = realm.where(Thing::class.java).equalTo("name", "SP4").findFirst()!!
        // A sample created locally gets a negative id and stays marked as not uploaded.
        assertTrue(sample.id < 0)
        assertFalse(sample.isUploaded)
        assertEquals("SAMPLE", sample.type)
        // Parent 102 is South Paddock, the block chosen above.
        assertEquals(102, sample.parentId)
        // The new sample is given two properties, with type ids 205 and 206.
        assertEquals(listOf(205, 206), sample.properties.map { it.propertyTypeId }.sorted())
        val opened = AppDriver.follow()
        assertEquals(SingleThingActivity::class.java, opened.javaClass)
        assertEquals(sample.id, opened.intent.getIntExtra("thingID", 0))
        // The opened sample asks at once whether to set its location.
        assertTrue(AppDriver.dialogShows("Set this monitoring point's location now?"))
        assertTrue("  SP4" in lines(tab))
    }

    @Test
    fun newSampleNameMustBeFreeOnlyWithinItsBlock() {
        val tab = samplesTab()
        val nameSheet = chooseBlock(newSampleSheet(tab), "South Paddock")
        // A name of only a space counts as empty.
        assertEquals("Please enter a name", save(nameSheet, " "))
        // A name already used in the same block is rejected; the sheet stays open and no screen
        // starts.
        assertEquals("This name is already in use in this paddock", save(nameSheet, "SP1"))
        assertNull(started())
        // NP1 exists only in another block, so it is accepted here and saved under block 102.
        assertNull(save(nameSheet, "NP1"))
        assertEquals(102, realm.where(Thing::class.java).equalTo("name", "NP1").equalTo("parentId", 102).findFirst()!!.parentId)
    }

    @Test
    fun newSampleInANewBlock() {
        val tab = samplesTab()
        // The new-block button leads to a name sheet for the block itself.
        newSampleSheet(tab).findViewById<View>(R.id.new_block_button).performClick()
        assertNull(save(sheet(), "West Paddock"))
        // Once the block is saved, the sample's name sheet follows and shows the new block's name.
        val nameSheet = sheet()
        assertTrue(AppDriver.texts(nameSheet).toString(), "West Paddock" in AppDriver.texts(nameSheet))
        assertNull(save(nameSheet, "WP1"))

        val block = realm.where(Thing::class.java).equalTo("name", "West Paddock").findFirst()!!
        val sample = realm.where(Thing::class.java).equalTo("name", "WP1").findFirst()!!
        assertEquals(block.id, sample.parentId)
        // The sample, created after its block, gets a lower id than the block.
        assertTrue(sample.id < block.id)
        val intent = started()!!
        assertEquals(sample.id, intent.getIntExtra("thingID", 0))
        // Unlike a tap on an existing sample, a newly made one is opened with isNewSample set.
        assertTrue(intent.getBooleanExtra("isNewSample", false))
        // The new block is listed last, followed by its sample.
        assertEquals(listOf("West Paddock", "  WP1"), lines(tab).takeLast(2))
    }
}
