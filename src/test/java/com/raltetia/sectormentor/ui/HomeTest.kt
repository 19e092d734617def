/*
 * Logs in through the app and checks the home screen that follows while no sync has yet run. Each
 * test starts from home(), which logs in and asserts that HomeActivity is the screen that starts.
 * dataStore reads back what the screens wrote, which covers the guide's dismissal and the username
 * kept after logout. The tests use the bottom navigation, the getting-started guide and the logout
 * menu action.
 */
package com.raltetia.sectormentor.ui

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.raltetia.sectormentor.AppDriver
import com.raltetia.sectormentor.R
import com.raltetia.sectormentor.ServerTest
import com.raltetia.sectormentor.ui.home.HomeActivity
import com.raltetia.sectormentor.ui.login.LoginActivity
import com.raltetia.sectormentor.utils.DataStoreManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Home after logging in (before the first sync, log out). */
@RunWith(RobolectricTestRunner::class)
class HomeTest : ServerTest() {
    /**
     * A getter, so every access builds a new DataStoreManager over the app context instead of
     * holding one for the whole test.
     */
    private val dataStore get() = DataStoreManager(AppDriver.app)

    /**
     * If login lands on any screen other than HomeActivity, the assertion fails before the test's
     * own checks run.
     */
    private fun home(): Activity {
        AppDriver.logIn("anna", "anna-pass")
        return AppDriver.waitForStart().also { assertEquals(HomeActivity::class.java, it.javaClass) }
    }

    @Test
    fun tabsAskForAFirstSync() {
        val home = home()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.sync_to_setup_app_text).visibility)
        val navigation = home.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        // Before any sync, selecting the Blocks tab is refused: a no-data dialog shows and the
        // selection goes back to the map tab.
        navigation.selectedItemId = R.id.blocks_nav_bar
        assertTrue(AppDriver.dialogShows(home.getString(R.string.no_data_message)))
        assertEquals(R.id.map_nav_bar, navigation.selectedItemId)
    }

    @Test
    fun helpGuideShowsAfterASyncAndCanBeDismissed() {
        home()
        // Storing a last-update value and then relaunching makes Home start as it does after a
        // sync, which is the state that shows the guide.
        dataStore.setLastUpdate(1_735_689_600)
        val home = AppDriver.launch()
        val guide = home.findViewById<View>(R.id.getting_started_guide)
        assertEquals(View.VISIBLE, guide.visibility)
        home.findViewById<View>(R.id.getting_started_dismiss_button).performClick()
        assertEquals(View.GONE, guide.visibility)
        // The dismissal must reach the data store, not just hide the view.
        assertFalse(dataStore.showHelpGuide)
    }

    @Test
    fun logOutReturnsToLoginKeepingTheLastUsername() {
        val home = home()
        home.findViewById<Toolbar>(R.id.map_toolbar).menu.performIdentifierAction(R.id.action_logout, 0)
        assertEquals(LoginActivity::class.java, AppDriver.follow().javaClass)
        // Logging out leaves the last username in the data store.
        assertEquals("anna", dataStore.nullableLastUsername)
    }
}
