// Stand-in for firebase-crashlytics' FirebaseCrashlytics: the real one needs the maker's Firebase
// project keys and its service (see PROJECT.md). It reports to Logcat instead, tag "Crashlytics":
// breadcrumb logs at INFO, recorded exceptions at ERROR with their stack trace, the user id at
// INFO; nothing is reported while collection is switched off.
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    /**
     * This flag lives in memory only and is true again on each run; the real setting persists
     * across runs.
     */
    private volatile boolean collectionEnabled = true;

    private FirebaseCrashlytics() {}

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void log(String message) {
        if (collectionEnabled) Log.i(TAG, String.valueOf(message));
    }

    public void recordException(Throwable throwable) {
        if (throwable == null) {
            Log.w(TAG, "A null value was passed to recordException. Ignoring.");
        } else if (collectionEnabled) {
            Log.e(TAG, "Non-fatal exception recorded", throwable);
        }
    }

    public void setUserId(String identifier) {
        if (collectionEnabled) Log.i(TAG, "User id: " + identifier);
    }
}
