/*
 * Drives the login screen through AppDriver against the stub server that ServerTest provides, and
 * checks which screen follows and what DataStoreManager keeps. Each test first logs in or
 * launches, then reads the outcome from the activity AppDriver reports next. The asserts depend on
 * that order: act first, then wait for or follow the new screen.
 */
package com.raltetia.sectormentor.ui

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import com.raltetia.sectormentor.AppDriver
import com.raltetia.sectormentor.R
import com.raltetia.sectormentor.ServerTest
import com.raltetia.sectormentor.ui.home.HomeActivity
import com.raltetia.sectormentor.ui.login.LoginActivity
import com.raltetia.sectormentor.ui.select_farm.SelectFarmActivity
import com.raltetia.sectormentor.utils.DataStoreManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Logging in against the stub server, choosing a farm, logging out. */
@RunWith(RobolectricTestRunner::class)
class LoginTest : ServerTest() {
    /**
     * A new DataStoreManager is built on each read, so every assert reads what is stored at that
     * moment rather than a value the test held on to.
     */
    private val dataStore get() = DataStoreManager(AppDriver.app)

    @Test
    fun userWithOneFarmGoesStraightHome() {
        // anna has a single farm, so the farm selection screen is skipped and her farm, id 1,
        // becomes the active one.
        AppDriver.logIn("anna", "anna-pass")
        assertEquals(HomeActivity::class.java, AppDriver.waitForStart().javaClass)
        assertEquals(1, dataStore.nullableActiveFarmId)
    }

    @Test
    fun userWithSeveralFarmsChoosesOneThenLaterStartsAtHome() {
        AppDriver.logIn("ben", "ben-pass")
        val select = AppDriver.waitForStart()
        assertEquals(SelectFarmActivity::class.java, select.javaClass)
        assertTrue(AppDriver.texts(select).containsAll(listOf("River Station", "Dry Creek")))

        // Taps the laid-out row whose only text is "Dry Creek"; first throws, failing the test,
        // when no row matches.
        val list = select.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.select_farm_recycler_view)
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { AppDriver.texts(it) == listOf("Dry Creek") }.performClick()
        assertEquals(HomeActivity::class.java, AppDriver.follow().javaClass)
        assertEquals(3, dataStore.nullableActiveFarmId)

        // A second launch goes straight to home because the chosen farm, id 3, is now stored.
        assertEquals(HomeActivity::class.java, AppDriver.launch().javaClass)
    }

    @Test
    fun emptyFieldsShowTheRequiredFieldError() {
        // With both fields empty the login screen stays in front, and each TextInputLayout carries
        // the required-field error.
        val login = AppDriver.logIn("", "")
        val required = login.getString(R.string.required_field)
        assertEquals(required, login.findViewById<TextInputLayout>(R.id.text_input_layout_user).error)
        assertEquals(required, login.findViewById<TextInputLayout>(R.id.text_input_layout_password).error)
    }

    @Test
    fun wrongPasswordGivesTheInvalidCredentialsDialog() {
        val login = AppDriver.logIn("anna", "wrong")
        assertTrue(AppDriver.dialogShows(login.getString(R.string.error_invalid_credentials)))
        assertEquals(LoginActivity::class.java, AppDriver.follow().javaClass)
    }

    @Test
    fun unreachableServerGivesTheNoInternetDialog() {
        // A host under the reserved .invalid domain never resolves, so the request fails with no
        // response and the app reports no connection.
        dataStore.setServerUrl("https://no-such-host.invalid")
        val login = AppDriver.logIn("anna", "anna-pass")
        assertTrue(AppDriver.dialogShows(login.getString(R.string.error_no_internet_connected)))
    }

    @Test
    fun forgotPasswordOpensTheResetPageInABrowser() {
        val login = AppDriver.launch()
        login.findViewById<android.view.View>(R.id.forgot_password).performClick()
        val sent = shadowOf(AppDriver.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, sent.action)
        // Only the scheme of the opened address is checked.
        assertTrue(sent.dataString!!.startsWith("https://"))
    }
}
