/*
 * Adapts the description editor to the activity result API: the caller's thing id goes out as the
 * "thingID" extra, and the result code comes back as a Boolean.
 */
package com.raltetia.sectormentor.ui.thing_description

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

class LaunchThingDescriptionActivity : ActivityResultContract<ThingDescriptionActivityInputs, Boolean>() {
    override fun createIntent(context: Context, input: ThingDescriptionActivityInputs): Intent {
        return Intent(context, ThingDescriptionActivity::class.java)
            .putExtra("thingID", input.thingId)
    }
    override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
        // Only RESULT_OK maps to true; the returned intent is not read.
        return resultCode == Activity.RESULT_OK
    }
}
