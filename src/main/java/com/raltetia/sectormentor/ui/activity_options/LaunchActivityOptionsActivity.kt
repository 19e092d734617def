/*
 * Adapts the options screen to the activity result API: inputs become intent extras, and the
 * result becomes the chosen option value.
 */
package com.raltetia.sectormentor.ui.activity_options

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.raltetia.sectormentor.utils.Constants

class LaunchActivityOptionsActivity : ActivityResultContract<ActivityOptionsActivityInputs, String>() {
    override fun createIntent(context: Context, input: ActivityOptionsActivityInputs): Intent {
        return Intent(context, ActivityOptionsActivity::class.java).apply {
            putExtra(Constants.ARG_ACTIVITY_TYPE_ID, input.activityTypeId)
            putExtra(Constants.ARG_OPTION_VALUE, input.selectedOptionValue)
        }
    }

    override fun parseResult(resultCode: Int, intent: Intent?): String {
        // Any result other than RESULT_OK, such as a cancel, yields an empty string rather than
        // null.
        return if (resultCode == Activity.RESULT_OK) {
            intent?.getStringExtra(Constants.ARG_OPTION_VALUE)!!
        } else ""
    }
}
