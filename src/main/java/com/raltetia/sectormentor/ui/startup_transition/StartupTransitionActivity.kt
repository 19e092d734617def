/*
 * Picks the first screen after launch while the splash screen stays up. A stored User leads to
 * showHome, which tags crash and analytics reports and then routes by active farm, and no User
 * leads to login. Every branch finishes this activity, so it never stays in the back stack.
 */
package com.raltetia.sectormentor.ui.startup_transition

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.core.app.ActivityCompat
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.raltetia.sectormentor.model.realm.User
import com.raltetia.sectormentor.ui.BaseActivity
import com.raltetia.sectormentor.ui.home.HomeActivity
import com.raltetia.sectormentor.ui.login.LoginActivity
import com.raltetia.sectormentor.ui.select_farm.SelectFarmActivity
import com.raltetia.sectormentor.utils.Utils
import timber.log.Timber

class StartupTransitionActivity : BaseActivity() {

    private val vm by viewModels<StartupTransitionViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen must be installed before super.onCreate, which is why this call comes
        // first.
        val splashScreen = installSplashScreen()
        super.onCreate(savedInstanceState)

        // The condition never becomes false and no content view is set, so the splash stays up
        // until the started screen replaces this activity.
        splashScreen.setKeepOnScreenCondition { true }

        vm.getUser(realm)?.let {
            showHome(it)
        } ?: showLogin()
    }

    private fun showLogin() {
        val intent = Intent(this, LoginActivity::class.java)
        startActivity(intent)
        finish()
    }

    private fun showHome(user: User) {
        FirebaseCrashlytics.getInstance().setUserId(user.username)
        mFirebaseAnalytics.setUserId(user.username)
        // The value is sent as the text "true" or "false", for example "true" for a username
        // ending in "_admin".
        mFirebaseAnalytics.setUserProperty("is_admin", user.username.endsWith("_admin").toString())

        if (dataStore.nullableActiveFarmId == null) {
            Timber.i("User did not select a farm after logging in, redirecting them to select one")
            val intent = Intent(this, SelectFarmActivity::class.java)
            startActivity(intent)
            finish()
        } else {
            // An active farm id is stored here, so the matching Farm must exist in Realm for Home
            // to open.
            val farm = vm.getActiveFarm(realm, dataStore.activeFarmId)
            if (farm != null) {
                Timber.i("${user.username} already logged in. Launching Home.")
                val intent = Intent(this, HomeActivity::class.java)
                startActivity(intent)
                finish()
            } else {
                Timber.e(
                    "${user.username} already logged in, but active farm ${dataStore.activeFarmId} is not in " +
                        "the database. We don't know how this can happen, so we're monitoring he issue."
                )
                // The user is logged out through Utils.logoutUser, and this activity is then
                // relaunched in a new task with the old task cleared, so routing runs again
                // against the state the logout leaves.
                Utils.logoutUser(realm, dataStore)

                val intent = Intent(this, StartupTransitionActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                ActivityCompat.finishAffinity(this)
            }
        }
    }
}
