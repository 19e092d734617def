package com.raltetia.sectormentor.ui

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.google.android.material.switchmaterial.SwitchMaterial
import com.raltetia.sectormentor.AppDriver
import com.raltetia.sectormentor.R
import com.raltetia.sectormentor.ServerTest
import com.raltetia.sectormentor.model.realm.Farm
import com.raltetia.sectormentor.model.realm.Thing
import com.raltetia.sectormentor.ui.home.HomeActivity
import com.raltetia.sectormentor.ui.login.LoginActivity
import com.raltetia.sectormentor.ui.settings.SettingsActivity
import com.raltetia.sectormentor.ui.tag_compatibility_writer.TagCompatibilityWriterActivity
import com.raltetia.sectormentor.utils.DataStoreManager
import io.realm.Realm
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import server.StubServer
import java.io.File

/** Settings, from the login screen's icon and the home menu, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest : ServerTest() {
    /**
     * Port 0 lets the system pick a free port for the second server.
     */
    private val other = StubServer(0).start()
    /**
     * A new manager is made on every access, so each read sees the values stored at that moment.
     */
    private val dataStore get() = DataStoreManager(AppDriver.app)

    @After
    fun stopOther() = other.stop()

    private fun settingsFromHome(): Activity {
        AppDriver.logIn("anna", "anna-pass")
        // After the login, the home screen must be the activity that starts.
        val home = AppDriver.waitForStart().also { assertEquals(HomeActivity::class.java, it.javaClass) }
        home.findViewById<Toolbar>(R.id.map_toolbar).menu.performIdentifierAction(R.id.action_settings, 0)
        return AppDriver.follow().also { assertEquals(SettingsActivity::class.java, it.javaClass) }
    }

    /** Opens the URL dialog, types [address] and presses Continue; returns what is in front. */
    private fun typeUrl(settings: Activity, address: String): Activity {
        settings.findViewById<View>(R.id.url_button).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val input = findEditText(dialog.window!!.decorView)!!
        // The dialog is prefilled with the current address minus its scheme; every call here
        // happens while the stored URL is still the first server's.
        assertEquals(server.url().removePrefix("https://"), input.text.toString())
        input.setText(address)
        // The positive button is Continue; follow then returns whatever is in front, which is
        // still settings when nothing was started.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        return AppDriver.follow()
    }

    /**
     * Searches depth-first and returns the first EditText found, or null when the tree has none.
     */
    private fun findEditText(view: View): EditText? = when (view) {
        is EditText -> view
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findEditText(view.getChildAt(it)) }
        else -> null
    }

    private fun realm() = Realm.getDefaultInstance()

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun changedUrlIsStoredWithHttpsWipesDataAndLoginSaysServerUpdated() {
        val login = AppDriver.launch()
        login.findViewById<View>(R.id.settings).performClick()
        val settings = AppDriver.follow()
        assertTrue(AppDriver.texts(settings).containsAll(listOf(server.url(), "1.71 (85)")))
        AppDriver.screenshot(settings, File("target/settings.png"))
        // A Farm row is added so that the wipe on a URL change can be seen.
        realm().use { r -> r.executeTransaction { it.insert(Farm(7, "Old Farm", "soils", null, null, null, null, null)) } }

        val next = typeUrl(settings, other.url().removePrefix("https://"))
        assertEquals(LoginActivity::class.java, next.javaClass)
        assertEquals(other.url(), dataStore.getServerUrl(""))
        // Every Farm row is gone after the change.
        assertEquals(0L, realm().use { it.where(Farm::class.java).count() })
        // The login screen's message may appear later, so this polls for it.
        assertTrue(AppDriver.waitFor { next.getString(R.string.server_updated) in AppDriver.texts(next) })
    }

    @Test
    fun unchangedUrlDoesNothingAndAnInvalidOneGivesTheErrorDialog() {
        val settings = AppDriver.launch().also { it.findViewById<View>(R.id.settings).performClick() }.let { AppDriver.follow() }
        // The same address starts nothing, and settings stays in front.
        assertEquals(settings, typeUrl(settings, server.url().removePrefix("https://")))
        // The URL dialog is closed, and no further dialog was opened.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        typeUrl(settings, "not a server")
        assertTrue(AppDriver.dialogShows(settings.getString(R.string.invalid_url_message)))
        // An invalid address leaves the stored URL as it was.
        assertEquals(server.url(), dataStore.getServerUrl(""))
    }

    @Test
    fun pendingUploadsAreWarnedAboutFirst() {
        val settings = settingsFromHome()
        // A local thing with a negative id counts as one item waiting to be uploaded.
        realm().use { r -> r.executeTransaction { it.insert(Thing(-1, "New block", Thing.THING_TYPE, 1, false)) } }

        assertEquals(settings, typeUrl(settings, other.url().removePrefix("https://")))
        // The warning text is formatted with the pending count, here 1.
        val warning = settings.getString(R.string.dialog_activities_pending_change_url).format(1)
        assertTrue(AppDriver.dialogShows(warning))
        // Nothing changes until the warning is confirmed.
        assertEquals(server.url(), dataStore.getServerUrl(""))

        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(LoginActivity::class.java, AppDriver.follow().javaClass)
        assertEquals(other.url(), dataStore.getServerUrl(""))
        // After confirming, the URL is changed and all Thing rows are wiped, including the unsent
        // one.
        assertEquals(0L, realm().use { it.where(Thing::class.java).count() })
    }

    @Test
    fun optimisePhotosSwitchFlipsAndIsStored() {
        val settings = settingsFromHome()
        val switch = settings.findViewById<SwitchMaterial>(R.id.photo_switch)
        assertFalse(switch.isChecked)
        // Tapping the row, not the switch itself, flips the switch and stores the new value.
        settings.findViewById<View>(R.id.photo_button).performClick()
        assertTrue(switch.isChecked)
        assertTrue(dataStore.optimisePhotos)
        settings.findViewById<View>(R.id.photo_button).performClick()
        assertFalse(dataStore.optimisePhotos)

        settings.findViewById<View>(R.id.tag_compatibility_writer_button).performClick()
        // The compatibility writer button starts its own activity.
        assertEquals(TagCompatibilityWriterActivity::class.java.name, shadowOf(AppDriver.app).nextStartedActivity.component!!.className)
    }
}
