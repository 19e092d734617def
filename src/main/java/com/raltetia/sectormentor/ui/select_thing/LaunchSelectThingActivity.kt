/*
 * Wraps launching the selection screen as an activity-result contract. The input's activity type
 * id is sent as an intent extra. On return, the result code and an optional snackbar message
 * become an ActivityResult.
 */
package com.raltetia.sectormentor.ui.select_thing

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.raltetia.sectormentor.utils.Constants
import java.io.Serializable

class LaunchSelectThingActivity : ActivityResultContract<SelectThingActivityInputs, LaunchSelectThingActivity.ActivityResult>() {

    data class ActivityResult(
        val success: Boolean,
        val snackbarMessage: String,
    ) : Serializable

    override fun createIntent(context: Context, input: SelectThingActivityInputs): Intent {
        val intent = Intent(context, SelectThingActivity::class.java)
        intent.putExtra(Constants.ARG_ACTIVITY_TYPE_ID, input.activityTypeId)
        return intent
    }

    override fun parseResult(resultCode: Int, intent: Intent?): ActivityResult {
        val success: Boolean = resultCode == Activity.RESULT_OK
        // A missing intent or a missing extra gives an empty message, so callers always receive a
        // non-null string.
        val message: String = intent?.getStringExtra(Constants.ARG_SNACKBAR_MESSAGE) ?: ""
        return ActivityResult(success, message)
    }
}
