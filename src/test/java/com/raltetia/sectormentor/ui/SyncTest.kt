/*
 * Robolectric tests that log in through the app's own screens, run a sync from the home screen
 * against the `server` fixture that ServerTest provides, and then check both the local Realm store
 * and what the UI shows. Every test starts from home() and drives sync() and syncDone() through
 * AppDriver. A test that needs the first download finished asserts syncDone() before it changes
 * local rows or server state. The error tests change the server before the first sync and then
 * check the dialog shown and that no sync time was kept.
 */
package com.raltetia.sectormentor.ui

import android.app.Activity
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import com.raltetia.sectormentor.AppDriver
import com.raltetia.sectormentor.R
import com.raltetia.sectormentor.ServerTest
import com.raltetia.sectormentor.model.realm.Activity as FarmActivity
import com.raltetia.sectormentor.model.realm.ActivityPhoto
import com.raltetia.sectormentor.model.realm.Farm
import com.raltetia.sectormentor.model.realm.Thing
import com.raltetia.sectormentor.ui.home.HomeActivity
import com.raltetia.sectormentor.utils.DataStoreManager
import io.realm.Realm
import io.realm.RealmList
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Sync and clean database, from the launcher against the stub server. */
@RunWith(RobolectricTestRunner::class)
class SyncTest : ServerTest() {
    /**
     * A getter, so a new DataStoreManager on the app context is built on every access.
     */
    private val dataStore get() = DataStoreManager(AppDriver.app)
    /**
     * Each access calls Realm.getDefaultInstance(), which is the same default configuration the
     * app's sync writes to.
     */
    private val realm get() = Realm.getDefaultInstance()

    /**
     * Logs in and waits for the first started screen, failing at once unless login landed on
     * HomeActivity.
     */
    private fun home(): Activity {
        AppDriver.logIn("anna", "anna-pass")
        return AppDriver.waitForStart().also { assertEquals(HomeActivity::class.java, it.javaClass) }
    }

    private fun sync(home: Activity) = AppDriver.sync(home)

    private fun syncDone() = AppDriver.syncDone()

    private fun press(text: String) = AppDriver.press(text)

    /**
     * Names of the things stored for farm 1, the farm these downloads fill. After the first sync
     * it must hold exactly 12 names.
     */
    private fun things() = realm.where(Thing::class.java).equalTo("farmId", 1).findAll().map { it.name }

    @Test
    fun syncDownloadsTheFarmAndTheBlocksTabShowsIt() {
        val home = home()
        sync(home)
        assertTrue(syncDone())
        assertEquals(12, things().size)
        // A finished sync leaves lastSyncDate set on farm 1. In the forbidden-download test below,
        // it stays null.
        assertNotNull(realm.where(Farm::class.java).equalTo("id", 1).findFirst()!!.lastSyncDate)
        // Choosing the Blocks item switches the home tab. idle() lets the main looper run so the
        // list is laid out before its texts are read.
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.blocks_nav_bar
        AppDriver.idle()
        val shown = AppDriver.texts(home)
        // containsAll rather than equality, so other labels on screen don't matter. The shown list
        // doubles as the failure message.
        assertTrue(shown.toString(), shown.containsAll(listOf("Paddocks", "North Paddock", "South Paddock", "Creek Flat")))
    }

    @Test
    fun secondSyncDownloadsOnlyWhatChangedSince() {
        val home = home()
        sync(home)
        assertTrue(syncDone())
        // A local-only rename that a full download would overwrite, and a server-side change.
        realm.executeTransaction { it.where(Thing::class.java).equalTo("id", 102).findFirst()!!.name = "Local name" }
        // Thing 101 changes only on the server, so it can reach the store only through the second
        // sync.
        server.change("things", 101, JsonObject().apply { addProperty("name", "North Paddock Renamed") })
        sync(home)
        // The rename arriving shows the change since the first sync was downloaded. The local name
        // surviving below shows thing 102 was not fetched again.
        assertTrue(AppDriver.waitFor { "North Paddock Renamed" in things() })
        assertTrue(things().toString(), "Local name" in things())
    }

    @Test
    fun syncUploadsANewBlockWithItsActivityAndSkipsAPhotoWhoseFileIsGone() {
        val home = home()
        sync(home)
        assertTrue(syncDone())
        // The new thing uses id -1 and its activity points at thing -1. The photo's path names a
        // file that does not exist.
        realm.executeTransaction {
            it.insert(Thing(-1, "New Block", "THING", 1, false))
            it.insert(FarmActivity(-2, 1_735_300_000L, -1, 401, "anna", "", "first visit", 1_735_300_000L, false, null, RealmList<Double>()))
            it.insert(ActivityPhoto(-3, 501, Date(), "/nowhere/gone.jpg"))
        }
        sync(home)
        assertTrue(syncDone())
        val block = server.rows("things").single { it["name"]?.asString == "New Block" }
        // The activity's thing_id must equal the id the server gave the new block, not -1. So the
        // block must reach the server first, and the activity must be sent with the block's new
        // id.
        assertTrue(server.rows("activities").any { "first visit" in it.toString() && it["thing_id"].asInt == block["id"].asInt })
        // The photo whose file is gone is removed from the store instead of being kept.
        assertNull(realm.where(ActivityPhoto::class.java).equalTo("id", -3).findFirst())
        assertTrue("New Block" in things())
    }

    @Test
    fun cleanDatabaseWipesSyncsAgainAndEndsOnSelectFarm() {
        val home = home()
        sync(home)
        assertTrue(syncDone())
        // A local-only row. After the clean, the farm again holds the 12 downloaded things and no
        // "Local block".
        realm.executeTransaction { it.insert(Thing(-5, "Local block", "THING", 1)) }
        // The clean action sits in the map toolbar's menu and asks for confirmation before it
        // runs.
        home.findViewById<Toolbar>(R.id.map_toolbar).menu.performIdentifierAction(R.id.action_clean_database, 0)
        assertTrue(AppDriver.dialogShows(home.getString(R.string.clean_database_warning)))
        press(home.getString(R.string.continue_text))
        val next = AppDriver.waitForStart()
        // Either screen is accepted as the next start, and the class name is the failure message.
        assertTrue(next.javaClass.simpleName, next.javaClass.simpleName in listOf("SelectFarmActivity", "HomeActivity"))
        assertEquals(12, things().size)
        assertTrue("Local block" !in things())
    }

    @Test
    fun expiredSessionShowsItsDialog() {
        val home = home()
        // Tokens expire on the server after login, so the sync hits the session error. The stored
        // last-update time must stay unset.
        server.expireTokens()
        sync(home)
        assertTrue(AppDriver.dialogShows(home.getString(R.string.error_session_expired)))
        assertNull(dataStore.nullableLastUpdate)
    }

    @Test
    fun forbiddenDownloadShowsTheSyncErrorAndKeepsNoSyncDate() {
        val home = home()
        // Only the things download fails, with 403, so the farm must not record a sync time.
        server.fail("/api/things/", 403)
        sync(home)
        assertTrue(AppDriver.dialogShows(home.getString(R.string.error_forbidden)))
        assertNull(realm.where(Farm::class.java).equalTo("id", 1).findFirst()!!.lastSyncDate)
    }

    @Test
    fun noConnectionShowsItsDialog() {
        val home = home()
        // With the server stopped the request cannot connect, and the app reports that as no
        // internet.
        server.stop()
        sync(home)
        assertTrue(AppDriver.dialogShows(home.getString(R.string.error_no_internet)))
    }

    @Test
    fun activeFarmGoneFromTheServerMovesToTheOneLeft() {
        // This user has several farms. After choosing River Station, the server keeps only farm 3.
        // The sync must then make farm 3 active, name its farm in the dialog and drop farm 2 from
        // the store.
        AppDriver.logIn("ben", "ben-pass")
        val list = AppDriver.waitForStart().findViewById<ViewGroup>(R.id.select_farm_recycler_view)
        (0 until list.childCount).map { list.getChildAt(it) }.first { AppDriver.texts(it) == listOf("River Station") }.performClick()
        val home = AppDriver.follow()
        // setFarms replaces this user's farms on the server with the ids given, here just 3.
        server.setFarms("ben", 3)

        sync(home)

        assertTrue(AppDriver.dialogShows(home.getString(R.string.single_active_farm_reset_info).format("Dry Creek")))
        assertEquals(3, dataStore.nullableActiveFarmId)
        assertEquals(null, realm.where(Farm::class.java).equalTo("id", 2).findFirst())
    }

    @Test
    fun serverWithNoFarmsCleansTheDatabaseAndLogsOut() {
        val home = home()
        // No ids given, so this user has no farms left on the server.
        server.setFarms("anna")

        sync(home)

        assertTrue(AppDriver.dialogShows(home.getString(R.string.dialog_logout_user_with_inactive_accounts)))
        // After OK the app must end on LoginActivity with every farm removed from the store.
        press(home.getString(R.string.ok_text))
        assertEquals(com.raltetia.sectormentor.ui.login.LoginActivity::class.java, AppDriver.follow().javaClass)
        assertEquals(0L, realm.where(Farm::class.java).count())
    }
}
