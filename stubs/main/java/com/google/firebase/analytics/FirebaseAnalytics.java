// Plain stand-in in stubs/ for Firebase Analytics: it sends nothing anywhere and logs what it receives.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        Log.i(TAG, "getInstance");
        return INSTANCE;
    }

    /**
     * Unlike Firebase Analytics, logEvent checks no event or parameter names and only logs them.
     */
    @SuppressWarnings("deprecation")
    public void logEvent(String name, Bundle params) {
        Map<String, Object> values = null;
        if (params != null) {
            values = new TreeMap<>();
            for (String key : params.keySet()) {
                values.put(key, params.get(key));
            }
        }
        Log.i(TAG, "logEvent " + name + " " + values);
    }
}
