/*
 * Contract that opens SelectActivityTypeActivity without using its input and turns the returned
 * result code and intent into an ActivityResult holding a success flag and snackbar message.
 */
package com.raltetia.sectormentor.ui.select_activity_type

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.raltetia.sectormentor.utils.Constants
import java.io.Serializable

class LaunchSelectActivityTypeActivity  :
    ActivityResultContract<SelectActivityTypeActivityInputs, LaunchSelectActivityTypeActivity.ActivityResult>() {

    data class ActivityResult (
        val success: Boolean,
        val snackbarMessage: String
    ) : Serializable

    override fun createIntent(context : Context, input: SelectActivityTypeActivityInputs) : Intent {
        return Intent(context, SelectActivityTypeActivity::class.java)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): ActivityResult {
        var snackbarMessage : String = ""
        if (resultCode == Activity.RESULT_OK) {
            // The snackbar extra is read only on RESULT_OK; a null intent or a missing extra gives
            // an empty string.
            snackbarMessage = intent?.getStringExtra(Constants.ARG_SNACKBAR_MESSAGE)?:""
            return ActivityResult(
                success = true,
                snackbarMessage = snackbarMessage
            )
        }
        // Any other code, including RESULT_CANCELED, gives success false and an empty message.
        return ActivityResult(
            success = false,
            snackbarMessage = ""
        )
    }
}
