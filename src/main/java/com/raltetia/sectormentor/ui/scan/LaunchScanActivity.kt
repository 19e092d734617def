/*
 * Activity-result contract for ScanActivity: the Int input goes out as the "scanMode" extra, and
 * an OK result returns the "tagUUID" extra while any other result returns an empty string.
 */
package com.raltetia.sectormentor.ui.scan

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.activity.result.contract.ActivityResultContract

class LaunchScanActivity : ActivityResultContract<Int, String>() {

    override fun createIntent(context: Context, input: Int) =
        Intent(context, ScanActivity::class.java).putExtra("scanMode", input)

    override fun parseResult(resultCode: Int, intent: Intent?): String {
        return if (resultCode == Activity.RESULT_OK) {
            intent?.getStringExtra("tagUUID")!!
        } else ""
    }
}
