// Plain stand-in in stubs/ for the ironSource mediation SDK: it sends nothing anywhere and logs what it receives.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.util.Log;

public class IronSource {
    private static final String TAG = "IronSource";

    private IronSource() {
    }

    public static void init(Activity activity, String appKey) {
        Log.i(TAG, "init " + appKey);
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public static void setMetaData(String key, String value) {
        Log.i(TAG, "setMetaData " + key + " " + value);
    }
}
