/*
 * Shows the server URL, the photo optimisation toggle and the app version, and opens the tag
 * compatibility writer. A URL change goes from a text dialog through validation. If items are
 * still pending upload, a warning dialog asks for confirmation. The new URL is then saved, local
 * data is wiped through the view model, and the app restarts at login with the back stack cleared.
 * The photo toggle writes straight to the data store on each tap.
 */
package com.raltetia.sectormentor.ui.settings

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.widget.EditText
import android.widget.LinearLayout
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.google.firebase.analytics.FirebaseAnalytics
import com.raltetia.sectormentor.BuildConfig
import com.raltetia.sectormentor.R
import com.raltetia.sectormentor.databinding.ActivitySettingsBinding
import com.raltetia.sectormentor.ui.BaseActivity
import com.raltetia.sectormentor.ui.login.LoginActivity
import com.raltetia.sectormentor.ui.tag_compatibility_writer.TagCompatibilityWriterActivity
import com.raltetia.sectormentor.utils.Constants
import com.raltetia.sectormentor.utils.Utils
import timber.log.Timber
import java.util.Locale

class SettingsActivity : BaseActivity() {
    private lateinit var binding: ActivitySettingsBinding
    private val vm: SettingsViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // If no URL is stored, this falls back to the given default. The same default is used at
        // all three reads in this class, so the label, the dialog and the comparison agree.
        binding.serverUrl.text = dataStore.getServerUrl("https://app.example")
        binding.urlButton.setOnClickListener { urlButtonClicked() }

        binding.photoSwitch.isChecked = dataStore.optimisePhotos
        binding.photoButton.setOnClickListener { photoButtonClicked() }

        binding.version.text = String.format(Locale.getDefault(), getString(R.string.app_version), BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE)

        binding.tagCompatibilityWriterButton.setOnClickListener {
            startActivity(Intent(this, TagCompatibilityWriterActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        Timber.i("SettingsActivity displayed")
    }

    private fun urlButtonClicked() {
        val builder = AlertDialog.Builder(this, R.style.AlertDialogStyle)
        builder.setTitle(getString(R.string.setting_url_dialog_message))

        val lp: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        // These margins are raw pixels, not dp, so the inset changes with screen density.
        lp.setMargins(32, 0, 32, 0)
        val container = LinearLayout(this)
        val urlInput = EditText(this)
        urlInput.inputType = InputType.TYPE_CLASS_TEXT
        urlInput.setSingleLine(false)
        urlInput.gravity = Gravity.START
        urlInput.setLines(1)
        urlInput.setTextColor(ContextCompat.getColor(this, R.color.black))
        urlInput.hint = getString(R.string.settings_url_hint)
        urlInput.setHintTextColor(ContextCompat.getColor(this,R.color.grey))
        urlInput.setText(dataStore.getServerUrl("https://app.example").replace("https://", ""))

        container.addView(urlInput, lp)
        builder.setView(container)

        builder.setPositiveButton(getString(R.string.continue_text)) { _, _ -> updateServerUrl(urlInput.text.toString()) }

        builder.setNegativeButton(getString(R.string.cancel_text)) { dialog, _ -> dialog.cancel() }
        builder.show()
    }

    private fun updateServerUrl(url: String) {
        val oldUrl = dataStore.getServerUrl("https://app.example")

        val newUrl = "https://" + url
        val isValidUrl = Utils.validateURL(newUrl)
        if (!isValidUrl) {
            val invalidUrlErrorDialog = Utils.createErrorDialog(this, "", getString(R.string.invalid_url_message))
            invalidUrlErrorDialog.show()
            return
        } else if (oldUrl != newUrl) {
            showItemsPendingUploadWarningDialog(newUrl)
        }
    }

    private fun photoButtonClicked() {
        val checked = binding.photoSwitch.isChecked
        // The button flips the switch and stores the same new value, which keeps the view and the
        // data store in step.
        binding.photoSwitch.isChecked = !checked
        dataStore.optimisePhotos = !checked
        // The log uses the old state: if the switch was on before the tap, the setting is reported
        // as disabled.
        Timber.i("The optimise photos setting has been %s", if (checked) "disabled" else "enabled")
    }

    private fun showItemsPendingUploadWarningDialog(newUrl: String) {
        // Counts unsynced items in Realm, because the coming wipe discards them. With none
        // pending, the change goes ahead without asking.
        val numItemsPending = Utils.numItemsPendingUpload(realm)

        if (numItemsPending > 0) {
            val numActivitiesPendingText = String.format(getString(R.string.dialog_activities_pending_change_url), numItemsPending)

            val itemsPendingWarningDialog = Utils.createSimpleDialog(
                this,
                getString(R.string.do_you_want_to_continue),
                numActivitiesPendingText,
                getString(R.string.continue_text),
                getString(R.string.cancel_text))
            { _, _ ->
                onServerUrlUpdated(newUrl)
            }
            itemsPendingWarningDialog.show()

        } else {
            onServerUrlUpdated(newUrl)
        }
    }

    /**
     * The new URL is saved before the wipe. The wipe clears Realm and the cached data-store keys,
     * so no old-server state reaches the login screen.
     */
    private fun onServerUrlUpdated(newUrl: String) {
        dataStore.setServerUrl(newUrl)
        vm.wipeDatabase(realm, dataStore)

        val updateServerUrlFirebaseBundle = Bundle()
        updateServerUrlFirebaseBundle.putString(FirebaseAnalytics.Param.ITEM_ID, "id-update-server-url")
        updateServerUrlFirebaseBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Updated server url")
        updateServerUrlFirebaseBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "custom")
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, updateServerUrlFirebaseBundle)

        val loginIntent = Intent(this, LoginActivity::class.java)
        loginIntent.putExtra(Constants.ARG_SERVER_UPDATED, true)
        // These flags start login in a fresh task and remove all existing activities, so back
        // navigation cannot return to screens that showed old-server data.
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(loginIntent)
        finish()
    }
}
