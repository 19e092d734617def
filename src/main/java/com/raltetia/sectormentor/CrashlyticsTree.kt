/*
 * Sends Timber messages of INFO priority and above to Crashlytics as log lines.
 */
package com.raltetia.sectormentor

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import timber.log.Timber

class CrashlyticsTree : Timber.Tree() {
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        if (priority >= Log.INFO) {
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.log(message)
            if (priority >= Log.ERROR || t != null) {
                // A WARN call without a throwable is only logged, while an ERROR call without one
                // is recorded as a synthetic Exception built from the message.
                crashlytics.recordException(t ?: Exception(message))
            }
        }
    }
}
