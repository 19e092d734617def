/*
 * Builds the intent that starts ActivityDetailActivity from an ActivityDetailActivityInputs, then
 * turns that activity's result code and extras into an ActivityResult for the caller. The caller
 * launches with the inputs, and parseResult runs when the detail screen finishes.
 */
package com.raltetia.sectormentor.ui.activity_detail

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.raltetia.sectormentor.utils.Constants

class LaunchActivityDetailActivity : ActivityResultContract<ActivityDetailActivityInputs, LaunchActivityDetailActivity.ActivityResult>() {

    override fun createIntent(context: Context, input: ActivityDetailActivityInputs): Intent {
        return Intent(context, ActivityDetailActivity::class.java).apply {
            putExtra(Constants.ARG_THING_ID_LIST, input.thingIdList)
            putExtra(Constants.ARG_ACTIVITY_TYPE_ID, input.activityTypeId)
            putExtra(Constants.ARG_SNACKBAR_MESSAGE, input.snackbarMessage)

            // if we are launching an existing activity for edits then we have extra data here
            if (input.activityId != null) {
                // The activity id extra is only added when one is given, so the detail screen can
                // tell an edit from a new entry by whether the extra is present.
                putExtra(Constants.ARG_ACTIVITY_ID, input.activityId)
            }
        }
    }

    override fun parseResult(resultCode: Int, intent: Intent?): ActivityResult {

        return when (resultCode) {
            // An OK result must carry a data intent or the !! throws; missing extras default to
            // false and an empty message.
            RESULT_OK -> {
                // pass back whether the user wants to add another
                ActivityResult(
                    success = true,
                    addAnother = intent!!.getBooleanExtra(Constants.ARG_ADD_ANOTHER, false),
                    snackbarMessage = intent.getStringExtra(Constants.ARG_SNACKBAR_MESSAGE) ?: ""
                )
            }
            // A cancel and any other result code both give the same failed result.
            RESULT_CANCELED -> ActivityResult(success = false, addAnother = false, snackbarMessage = "")
            else -> ActivityResult(success = false, addAnother = false, snackbarMessage = "")
        }
    }

    data class ActivityResult(val success: Boolean, val addAnother: Boolean, val snackbarMessage: String)
}
