// Plain stand-in in stubs/ for Firebase Crashlytics: it sends nothing anywhere and logs what it receives.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        Log.i(TAG, "getInstance");
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        Log.i(TAG, "recordException " + throwable);
    }
}
