/*
 * Drives the NFC flows with tags made by NfcTags and handed to the shadowed NfcAdapter, so the
 * app's reader-mode callbacks run as they would on a device. Most tests open a screen and call
 * present to dispatch a tag while that screen is in front. They then check the Realm Thing rows,
 * the texts shown, or what NfcTags now holds for a UID. The Config shadows let the tag
 * technologies answer reads and writes from NfcTags' own store. switchNfcOn must run first, since
 * every present asserts that reader mode is on.
 */
package com.raltetia.sectormentor.ui

import android.app.Activity
import android.content.pm.PackageManager
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.widget.Toolbar
import com.raltetia.sectormentor.AppDriver
import com.raltetia.sectormentor.R
import com.raltetia.sectormentor.ServerTest
import com.raltetia.sectormentor.model.realm.Thing
import com.raltetia.sectormentor.ui.scan.ScanActivity
import com.raltetia.sectormentor.ui.settings.SettingsActivity
import com.raltetia.sectormentor.ui.thing_single.SingleThingActivity
import com.raltetia.sectormentor.ui.write_tag.WriteTagActivity
import io.realm.Realm
import nfc.NfcTags
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers

/** Scan a tag, assign tags, convert a tag to universal; tags presented through Robolectric's NfcAdapter. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [NfcTags.ShadowReader::class, NfcTags.ShadowBasicTagTechnology::class, NfcTags.ShadowNdef::class, NfcTags.ShadowNdefFormatable::class])
class NfcTest : ServerTest() {
    /**
     * Looked up on each read, so every query sees the rows the app has written since the last one.
     */
    private val realm get() = Realm.getDefaultInstance()
    private val nfc get() = shadowOf(NfcAdapter.getDefaultAdapter(AppDriver.app))

    @Before
    fun switchNfcOn() {
        // The device is given the NFC feature before the next line enables the adapter.
        shadowOf(AppDriver.app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        nfc.setEnabled(true)
    }

    /** Holds [tag] to the phone while [screen] is in front, and follows what the app does. */
    private fun present(screen: Activity, tag: Tag): Activity {
        // Checking the front screen and reader mode first means a tag is only dispatched to a
        // screen that is listening. The result is whatever activity AppDriver finds in front
        // afterwards, which may be the same screen.
        assertSame(screen, AppDriver.front())
        assertTrue(nfc.isInReaderMode)
        nfc.dispatchTagDiscovered(tag)
        return AppDriver.follow()
    }

    private fun scanScreen() = AppDriver.syncedHome().run {
        findViewById<View>(R.id.scan_tag).performClick()
        AppDriver.follow().also { assertEquals(ScanActivity::class.java, it.javaClass) }
    }

    /**
     * The progress view's text is read through reflection from its private field named text.
     */
    private fun progressText(screen: Activity) = ReflectionHelpers.getField<String>(screen.findViewById(R.id.scan_progress), "text")

    /**
     * Throws, failing the test, when no Thing has that id.
     */
    private fun thing(id: Int) = realm.where(Thing::class.java).equalTo("id", id).findFirst()!!

    @Test
    fun scanningATagOpensItsThing() {
        val scan = scanScreen()
        // The stub data links this UID to thing 104, so the thing screen opens with that id as its
        // thingID extra.
        val opened = present(scan, NfcTags.blank("04a1b2c3d4e5f6"))
        assertEquals(SingleThingActivity::class.java, opened.javaClass)
        assertEquals(104, opened.intent.getIntExtra("thingID", 0))
    }

    @Test
    fun unknownTagSaysNotFoundAndWaitsForTheNextOne() {
        val scan = scanScreen()
        // An unknown UID leaves the scan screen in front, with the not-found dialog up and reader
        // mode still on for another tag.
        assertSame(scan, present(scan, NfcTags.blank("0411111111111111")))
        assertTrue(AppDriver.dialogShows(scan.getString(R.string.not_found)))
        assertTrue(nfc.isInReaderMode)
    }

    @Test
    fun nfcSwitchedOffIsShown() {
        nfc.setEnabled(false)
        val scan = scanScreen()
        assertEquals(scan.getString(R.string.nfc_disable), progressText(scan))
    }

    private fun writeTagsList(): Activity {
        // performIdentifierAction runs the menu item as a tap on it would.
        AppDriver.syncedHome().findViewById<Toolbar>(R.id.map_toolbar).menu.performIdentifierAction(R.id.action_write_tags, 0)
        return AppDriver.follow().also { assertEquals(WriteTagActivity::class.java, it.javaClass) }
    }

    /** Taps the row of [name] in the list and holds [tag] to the scan screen that opens. */
    private fun assign(list: Activity, name: String, tag: Tag) {
        AppDriver.row(list.findViewById(R.id.recyclerView), name).findViewById<View>(R.id.thing_button).performClick()
        val scan = AppDriver.follow()
        assertEquals(ScanActivity::class.java, scan.javaClass)
        // Once the tag is taken, the scan screen closes and the list is back in front.
        assertSame(list, present(scan, tag))
    }

    @Test
    fun aFreeTagIsAssignedToThePickedThing() {
        val list = writeTagsList()
        assign(list, "North Paddock", NfcTags.blank("04ffeeddccbbaa"))
        // Pairing the tag with the update flag checks both in one assert; the flag marks the thing
        // for the next sync.
        assertEquals("04ffeeddccbbaa" to true, thing(101).tagUUID to thing(101).isUpdateNeeded)
        // The list's texts serve as the failure message, and the expected text is the
        // tag_assigned_to format filled with the thing name.
        assertTrue(AppDriver.texts(list).toString(), list.getString(R.string.tag_assigned_to).format("North Paddock") in AppDriver.texts(list))
    }

    @Test
    fun aTagScannedAfterTheDeviceTurnedGoesToThePickedThing() {
        val list = writeTagsList()
        AppDriver.row(list.findViewById(R.id.recyclerView), "North Paddock").findViewById<View>(R.id.thing_button).performClick()
        // Both screens are rebuilt before the tag arrives, so the picked thing must outlive
        // recreation of the screens.
        val scan = AppDriver.recreate(list, AppDriver.follow())
        assertEquals(ScanActivity::class.java, scan.javaClass)
        present(scan, NfcTags.blank("04ffeeddccbbaa"))
        assertEquals("04ffeeddccbbaa", thing(101).tagUUID)
    }

    @Test
    fun aTagOfThisThingOnlyIsAlreadyAssigned() {
        val list = writeTagsList()
        // The UID already belongs to NP1, checked below as thing 104, so nothing changes and the
        // thing is not marked for sync.
        assign(list, "NP1", NfcTags.blank("04a1b2c3d4e5f6"))
        assertTrue(list.getString(R.string.tag_already_assigned) in AppDriver.texts(list))
        assertEquals(false, thing(104).isUpdateNeeded)
    }

    @Test
    fun aTagThatAnotherThingHoldsMovesOnlyWhenConfirmed() {
        val list = writeTagsList()
        // The UID belongs to thing 104, so the app asks before moving it. The sheet names the
        // current holder, and closing it leaves thing 101 without a tag. Confirming moves the UID
        // to 101, clears it from 104 and marks both things for sync.
        assign(list, "North Paddock", NfcTags.blank("04a1b2c3d4e5f6"))
        val sheet = ShadowDialog.getLatestDialog()
        assertTrue(AppDriver.texts(sheet.window!!.decorView).toString(), "\u00b7 NP1" in AppDriver.texts(sheet.window!!.decorView))
        sheet.findViewById<View>(R.id.close).performClick()
        assertEquals(null, thing(101).tagUUID)

        assign(list, "North Paddock", NfcTags.blank("04a1b2c3d4e5f6"))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm_replace).performClick()
        assertEquals("04a1b2c3d4e5f6" to true, thing(101).tagUUID to thing(101).isUpdateNeeded)
        assertTrue(thing(104).tagUUID.isNullOrEmpty() && thing(104).isUpdateNeeded)

        // The next sync sends both things.
        list.finish()
        // Finishing the list brings home back to the front for the sync; the server's things rows
        // are then keyed by id.
        AppDriver.sync(AppDriver.follow())
        assertTrue(AppDriver.syncDone())
        val sent = server.rows("things").associateBy { it["id"].asInt }
        assertEquals("04a1b2c3d4e5f6", sent[101]!!["tag_uuid"].asString)
        // A cleared tag may reach the server as JSON null or as an empty string; the assert
        // accepts both.
        assertTrue(sent[104]!!["tag_uuid"].let { it.isJsonNull || it.asString.isEmpty() })
    }

    @Test
    fun theThingScreenMenuAssignsAFreeTagToItsThing() {
        val home = AppDriver.syncedHome()
        // The blocks tab is opened by its nav item and fragment tag, and South Paddock's row then
        // opens its thing screen; the later assert checks thing 102.
        val blocks = AppDriver.tab(home, R.id.blocks_nav_bar, "BLOCKS_FRAGMENT").findViewById<RecyclerView>(R.id.recyclerView)
        AppDriver.row(blocks, "South Paddock").findViewById<View>(R.id.thing_button).performClick()
        val thing = AppDriver.follow()
        thing.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_write_tag, 0)
        val scan = AppDriver.follow()
        assertEquals(ScanActivity::class.java, scan.javaClass)
        // After the write, the scan screen closes and the thing screen is in front again.
        assertSame(thing, present(scan, NfcTags.blank("04ffeeddccbbaa")))
        assertEquals("04ffeeddccbbaa" to true, thing(102).tagUUID to thing(102).isUpdateNeeded)
    }

    private fun converter(): Activity {
        // Settings, then the tag compatibility writer button, opens the converter screen that this
        // method returns.
        AppDriver.syncedHome().findViewById<Toolbar>(R.id.map_toolbar).menu.performIdentifierAction(R.id.action_settings, 0)
        AppDriver.follow().also { assertEquals(SettingsActivity::class.java, it.javaClass) }
            .findViewById<View>(R.id.tag_compatibility_writer_button).performClick()
        return AppDriver.follow()
    }

    /**
     * Reads the text of the first NDEF Text record. The payload's first byte holds the language
     * code length in its low six bits. For "en" the length is 2, so the text starts at byte 3 and
     * runs to the end of the payload. A null message gives null.
     */
    private fun text(message: NdefMessage?) = message?.records?.first()?.let { String(it.payload, 1 + (it.payload[0].toInt() and 0x3F), it.payload.size - 1 - (it.payload[0].toInt() and 0x3F)) }

    @Test
    fun aBlankTagIsFormattedWithItsUidAsText() {
        val screen = converter()
        present(screen, NfcTags.blank("04a1b2c3d4e5f6"))
        // NfcTags.message returns what is now stored on the tag with that UID.
        val record = NfcTags.message("04a1b2c3d4e5f6").records.single()
        assertEquals("04a1b2c3d4e5f6", text(NfcTags.message("04a1b2c3d4e5f6")))
        // After the status byte, bytes 1 and 2 of the payload hold the language code.
        assertEquals("en", String(record.payload, 1, 2))
        assertTrue(screen.getString(R.string.universal_tag_converted_success) in AppDriver.texts(screen))
    }

    @Test
    fun aTagWithOtherContentIsRewrittenAndAConvertedOneIsLeft() {
        val screen = converter()
        // A writable tag holding a URI record is overwritten with a Text record of its UID.
        present(screen, NfcTags.formatted("04d2e3f4a5b6c7", NdefMessage(NdefRecord.createUri("https://example.org")), true))
        assertEquals("04d2e3f4a5b6c7", text(NfcTags.message("04d2e3f4a5b6c7")))

        // A Text record with a five-letter language code still reads as the UID.
        val converted = NdefMessage(NdefRecord.createTextRecord("en-GB", "04aabbccddeeff"))
        // With "en-GB" the low bits give 5, so text() would start at byte 6. assertSame checks
        // identity, which proves the message object was left in place and the tag was not written.
        present(screen, NfcTags.formatted("04aabbccddeeff", converted, true))
        assertSame(converted, NfcTags.message("04aabbccddeeff"))
    }

    @Test
    fun readOnlyAndLostTagsGiveTheirErrors() {
        val screen = converter()
        // A tag that cannot be written and holds no message gets the cannot-be-converted dialog.
        present(screen, NfcTags.formatted("04a1b2c3d4e5f6", null, false))
        assertTrue(AppDriver.dialogShows(screen.getString(R.string.universal_tag_error_cannot_be_converted)))

        val tag = NfcTags.blank("04d2e3f4a5b6c7")
        // The tag is removed from NfcTags before it is presented, so the write finds it gone.
        NfcTags.takeAway("04d2e3f4a5b6c7")
        present(screen, tag)
        assertTrue(AppDriver.dialogShows(screen.getString(R.string.universal_tag_error_tag_left_field)))
    }
}
