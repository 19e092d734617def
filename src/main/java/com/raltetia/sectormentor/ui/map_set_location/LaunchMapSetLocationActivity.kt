/*
 * Typed launch contract for the set-location screen: the Int input travels as the "thingID" extra,
 * and RESULT_OK maps to true while any other result code maps to false.
 */
package com.raltetia.sectormentor.ui.map_set_location

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.activity.result.contract.ActivityResultContract

class LaunchMapSetLocationActivity : ActivityResultContract<Int, Boolean>() {
    override fun createIntent(context: Context, input: Int): Intent {
        return Intent(context, MapSetLocationActivity::class.java)
            .putExtra("thingID", input)
    }


    override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
        return resultCode == Activity.RESULT_OK
    }
}
