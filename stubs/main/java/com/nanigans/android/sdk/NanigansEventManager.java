// Plain stand-in in stubs/ for the Nanigans SDK: it sends nothing anywhere and logs what it receives.
package com.nanigans.android.sdk;

import android.content.Context;
import android.util.Log;

public class NanigansEventManager {
    private static final String TAG = "NanigansEventManager";
    private static final NanigansEventManager INSTANCE = new NanigansEventManager();

    private NanigansEventManager() {
    }

    public static NanigansEventManager getInstance() {
        Log.i(TAG, "getInstance");
        return INSTANCE;
    }

    public void onApplicationCreate(Context context, String fbAppId, int nanAppId) {
        Log.i(TAG, "onApplicationCreate " + fbAppId + " " + nanAppId);
    }

    public void setUserId(String userId) {
        Log.i(TAG, "setUserId " + userId);
    }

    public void trackAppLaunch() {
        Log.i(TAG, "trackAppLaunch");
    }
}
