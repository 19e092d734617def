/*
 * Runs the sign-in screen: it checks that the user and password fields are filled, passes them to
 * LoginViewModel, and turns each outcome into navigation or a dialog. onCreate sets this activity
 * as the view model's listener and gives it a new LoginInteractor before it wires the text
 * watchers, the button clicks and the keyboard's done action. The public methods onLoginSuccess,
 * the two showError overloads, showLoadingDialog, dismissLoadingDialog and showUnsyncedDataDialog
 * are the outcome handlers. On success the user is reported to Crashlytics and Analytics and farm
 * selection opens. On failure a failed LOGIN event is logged and an error dialog is shown.
 */
package com.raltetia.sectormentor.ui.login

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatEditText
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.raltetia.sectormentor.R
import com.raltetia.sectormentor.databinding.ActivityLoginBinding
import com.raltetia.sectormentor.model.realm.Farm
import com.raltetia.sectormentor.ui.BaseActivity
import com.raltetia.sectormentor.ui.select_farm.SelectFarmActivity
import com.raltetia.sectormentor.ui.settings.SettingsActivity
import com.raltetia.sectormentor.utils.Constants
import com.raltetia.sectormentor.utils.Utils
import com.raltetia.sectormentor.widgets.ToggleClearButtonWatcher
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Locale
import timber.log.Timber

class LoginActivity : BaseActivity() {
    private lateinit var binding: ActivityLoginBinding
    private val vm by viewModels<LoginViewModel>()
    /**
     * Holds the dialog from showLoadingDialog so that dismissLoadingDialog can close it. It is
     * null until the first show, so an early dismiss does nothing. Each show replaces the
     * reference.
     */
    private var loadingDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Both fields are set before any click handler exists, so vm.login never runs without a
        // listener or an interactor.
        vm.listener = this
        vm.interactor = LoginInteractor()

        // If server is updated then show the appropriate message
        val extras = intent.extras
        if (extras != null) {
            // Only the presence of the key is checked; its value is never read.
            if (extras.containsKey(Constants.ARG_SERVER_UPDATED)) {
                Utils.showSuccessSnackbar(
                    this,
                    binding.relativeLayout,
                    getString(R.string.server_updated)
                )
            }
        }

        binding.logo.setImageDrawable(
            AppCompatResources.getDrawable(this, R.drawable.sectormentor)
        )

        // The clear-button watcher and the validation watcher are registered separately.
        // Validation runs on every edit, so deleting the last character shows the required-field
        // error at once.
        binding.editTextUser.addTextChangedListener(ToggleClearButtonWatcher(binding.btnClearTxtUser))
        binding.editTextUser.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                validate(binding.editTextUser)
            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        binding.editTextPassword.addTextChangedListener(ToggleClearButtonWatcher(binding.btnClearTxtPassword))
        binding.editTextPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                validate(binding.editTextPassword)
            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        // Pressing done on the password keyboard takes the same path as tapping the login button.
        // Returning false leaves the action unconsumed, so the editor's default handling still
        // runs.
        binding.editTextPassword.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                binding.buttonLogin.performClick()
            }
            false
        }

        binding.buttonLogin.setOnClickListener {
            login()
        }

        binding.settings.setOnClickListener {
            setting()
        }

        binding.forgotPassword.setOnClickListener {
            forgotPasswordClicked()
        }

        binding.btnClearTxtUser.setOnClickListener {
            clearUser()
        }

        binding.btnClearTxtPassword.setOnClickListener {
            clearPassword()
        }
    }

    override fun onResume() {
        super.onResume()
        Timber.i("LoginActivity displayed")
    }

    /**
     * Sets or clears the error on the matching input layout and returns whether the field is
     * non-empty. Any other field returns true with no change. Only the raw text's emptiness is
     * checked, so a value of only spaces counts as filled.
     */
    fun validate(textField: AppCompatEditText): Boolean {
        if (textField == binding.editTextUser) {
            if (textField.text.toString().isEmpty()) {
                binding.textInputLayoutUser.error = getString(R.string.required_field)
                return false
            } else {
                binding.textInputLayoutUser.error = null
                return true
            }
        } else if (textField == binding.editTextPassword) {
            if (textField.text.toString().isEmpty()) {
                binding.textInputLayoutPassword.error = getString(R.string.required_field)
                return false
            } else {
                binding.textInputLayoutPassword.error = null
            }
        }
        return true
    }

    fun login() {
        // Both fields are validated before the results are combined, so both errors appear
        // together. Writing the check as a single && expression would skip the password check
        // whenever the user field is empty.
        val isValidUser = validate(binding.editTextUser)
        val isValidPassword = validate(binding.editTextPassword)
        if (isValidUser && isValidPassword) {
            val user = binding.editTextUser.text.toString()
            vm.login(
                this,
                realm,
                user,
                binding.editTextPassword.text.toString()
            )
        }
    }

    fun setting() {
        val intent = Intent(this, SettingsActivity::class.java)
        startActivity(intent)
    }

    private fun forgotPasswordClicked() {
        val intent = Intent(Intent.ACTION_VIEW)
        // Hands the reset page to whichever app handles ACTION_VIEW for this URI.
        intent.data = Uri.parse("https://sm.company.example/accounts/password-reset/")
        startActivity(intent)
    }

    private fun clearUser() {
        // setText("") fires the watchers, so clearing a field also shows its required-field error.
        binding.editTextUser.setText("")
    }

    private fun clearPassword() {
        binding.editTextPassword.setText("")
    }

    fun onLoginSuccess() {
        // Reads the field's current text as the user id for Crashlytics and Analytics.
        val user = binding.editTextUser.text.toString()
        FirebaseCrashlytics.getInstance().setUserId(user)
        // The property is the string "true" when the name ends in "_admin", for example
        // "bob_admin", and "false" otherwise.
        mFirebaseAnalytics.setUserProperty("is_admin", user.endsWith("_admin").toString())
        mFirebaseAnalytics.setUserId(user)

        val params = Bundle()
        // Success and failure share the LOGIN event. This path sends SUCCESS 1, and both showError
        // overloads send 0.
        params.putLong(FirebaseAnalytics.Param.SUCCESS, 1)
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, params)
        Timber.i("%s logged in", binding.editTextUser.text.toString())
        val intent = Intent(this, SelectFarmActivity::class.java)
        startActivity(intent)
        // finish removes the login screen, so pressing back from farm selection does not return
        // here.
        finish()
    }


    fun showError(errorCode: Int) {
        val params = Bundle()
        params.putLong(FirebaseAnalytics.Param.SUCCESS, 0)
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, params)
        Timber.w("Login failed for username=%s", binding.editTextUser.text.toString())
        var errorMessage = getString(R.string.error_unknown_login)
        // Maps the code to a message: 400 and 401 give invalid credentials, 403 gives forbidden,
        // and any other code, for example 500, keeps the unknown-login message.
        when (errorCode) {
            400,
            401 -> errorMessage = getString(R.string.error_invalid_credentials)
            403 -> errorMessage = getString(R.string.error_forbidden)
        }
        val errorDialog = Utils.createErrorDialog(
            this,
            getString(R.string.login_error_title),
            errorMessage
        )
        errorDialog.show()
    }

    fun showError(exception: Throwable) {
        var errorMessage = getString(R.string.error_unknown_login)
        // A timeout or an unknown host is shown as no internet connection; any other throwable
        // keeps the unknown-login message. Unlike the code-based overload, this dialog has an
        // empty title.
        when(exception) {
            is SocketTimeoutException,
            is UnknownHostException -> errorMessage = getString(R.string.error_no_internet_connected)
        }
        val params = Bundle()
        params.putLong(FirebaseAnalytics.Param.SUCCESS, 0)
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, params)
        Timber.w("Login failed for username=%s", binding.editTextUser.text.toString())
        val errorDialog = Utils.createErrorDialog(
            this,
            "",
            errorMessage
        )
        errorDialog.show()
    }

    fun showLoadingDialog() {
        // The view is inflated with no parent because the dialog attaches it. The safe call leaves
        // the layout's own text if the message view is absent.
        val view = LayoutInflater.from(this).inflate(R.layout.loading_dialog, null)
        val message = view.findViewById<TextView>(R.id.loadingMessage)
        message?.text = getString(R.string.progress_dialog_logging_in_message)
        loadingDialog = AlertDialog.Builder(this)
            .setView(view)
            .setCancelable(false)
            .create()
        loadingDialog?.show()
    }

    fun dismissLoadingDialog() {
        loadingDialog?.dismiss()
    }

    fun showUnsyncedDataDialog(
        numItemsPendingUpload: Long,
        lastUsername: String,
        userFarms: List<Farm?>,
        otherAccountFarms: List<Farm>
    ) {
        // Fills the resource's placeholders in order, pending count then previous username, and
        // formats the count with the default locale.
        val displayMessage = String.format(
            Locale.getDefault(),
            getString(R.string.dialog_activities_pending),
            numItemsPendingUpload,
            lastUsername
        )
        // The loading dialog is closed first so that it does not stay over this prompt.
        dismissLoadingDialog()
        // The realm is captured once so that both button lambdas act on the same instance.
        val localRealm = realm
        val dialog = Utils.createDialog(
            this,
            "",
            displayMessage,
            getString(R.string.dialog_activities_pending_cancel_logging_in),
            getString(R.string.dialog_activities_pending_continue_logging_in),
            { dialog: DialogInterface, id: Int ->
                binding.editTextUser.text!!.clear()
                // Cancel clears both fields and returns focus to the user field before logging out
                // with the captured realm and dataStore.
                binding.editTextPassword.text!!.clear()
                binding.editTextUser.requestFocus()
                // the user canceled, so we should log out
                Utils.logoutUser(localRealm, dataStore)
                dialog.dismiss()
            },
            { dialog: DialogInterface, id: Int ->
                vm.resetAppForNewUser(localRealm, otherAccountFarms)
                dialog.dismiss()
                vm.saveFarms(localRealm, userFarms)
            }
        )

        dialog.show()
    }
}
