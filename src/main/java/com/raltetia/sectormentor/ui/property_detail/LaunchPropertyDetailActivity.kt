/*
 * Maps PropertyDetailActivityInputs to an Intent that opens PropertyDetailActivity with the three
 * ids as extras, and maps that activity's result code and returned intent to an ActivityResult.
 */
package com.raltetia.sectormentor.ui.property_detail

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

class LaunchPropertyDetailActivity : ActivityResultContract<PropertyDetailActivityInputs, LaunchPropertyDetailActivity.ActivityResult>() {
    override fun createIntent(context: Context, input: PropertyDetailActivityInputs): Intent {
        val intent = Intent(context, PropertyDetailActivity::class.java)
        // The key spelling "thingID" must match the keys PropertyDetailActivity reads in onCreate.
        intent.putExtra("thingID", input.thingId)
        intent.putExtra("propertyTypeId", input.propertyTypeId)
        intent.putExtra("propertyId", input.propertyId)
        return intent
    }

    override fun parseResult(resultCode: Int, intent: Intent?): ActivityResult {
        var result = ActivityResult(false, "")
        // Only RESULT_OK counts as success, and a missing intent or extra gives an empty message;
        // any other code, such as RESULT_CANCELED from a back press, yields (false, "").
        if (resultCode == Activity.RESULT_OK) result = ActivityResult(true, intent?.getStringExtra("snackbarMessage") ?: "")
        return result
    }

    data class ActivityResult(
        val success: Boolean,
        val snackbarMessage: String
    )
}
