package com.raltetia.sectormentor.ui.map_set_activity_location

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

class LaunchMapSetActivityLocationActivity : ActivityResultContract<MapSetActivityLocationActivityInputs, DoubleArray>() {
    // This converts the MapSetActivityLocationActivityInputs argument into an Intent that launches the MapSetActivityLocationActivity
    override fun createIntent(context: Context, input: MapSetActivityLocationActivityInputs): Intent {
        // Intent to view MapSetActivityLocationActivity
        val intent = Intent(context, MapSetActivityLocationActivity::class.java)
        // Put inputs into intent extras
        intent.putExtra("thingID", input.thingId)
        // These extra keys must match the ones MapSetActivityLocationActivity reads in onCreate.
        intent.putExtra("activityLocation", input.activityLocation)

        return intent
    }

    // This converts the result code and result data Intent into the output of LaunchMapSetActivityLocationActivity
    // In this case the result is the "activityLocation" extra (latitude, longitude) of the result Intent,
    // or an empty array if the activity did not return RESULT_OK
    override fun parseResult(resultCode: Int, intent: Intent?): DoubleArray {
        return if (resultCode == Activity.RESULT_OK) {
            // RESULT_OK is only set together with an "activityLocation" extra of [latitude,
            // longitude].
            intent?.getDoubleArrayExtra("activityLocation")!!
        }
        else {
            // The result is never null; an empty array means no location came back.
            doubleArrayOf()
        }
    }
}
