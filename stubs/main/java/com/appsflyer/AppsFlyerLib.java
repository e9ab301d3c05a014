// Plain stand-in in stubs/ for the AppsFlyer SDK: it sends nothing anywhere and logs what it receives.
// The UID is made once and kept in this stand-in's own SharedPreferences of the given context.
package com.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final String PREFS = "AppsFlyerLib";
    private static final String KEY_UID = "uid";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        Log.i(TAG, "getInstance");
        return INSTANCE;
    }

    public void sendPushNotificationData(Activity activity) {
        Log.i(TAG, "sendPushNotificationData");
    }

    /**
     * Unlike the real SDK, which calls the conversion listener back with attribution data, this
     * stub only logs the listener and never calls it.
     */
    public AppsFlyerLib init(String devKey, Object conversionListener, Context context) {
        Log.i(TAG, "init " + devKey + " " + conversionListener);
        return this;
    }

    public void setDebugLog(boolean enabled) {
        Log.i(TAG, "setDebugLog " + enabled);
    }

    public void start(Context context) {
        Log.i(TAG, "start");
    }

    public synchronized String getAppsFlyerUID(Context context) {
        Log.i(TAG, "getAppsFlyerUID");
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uid = prefs.getString(KEY_UID, null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_UID, uid).commit();
        }
        return uid;
    }

    /**
     * The id is only logged; it is not attached to later events, as it is in the real SDK.
     */
    public void setCustomerUserId(String customerUserId) {
        Log.i(TAG, "setCustomerUserId " + customerUserId);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> values) {
        Log.i(TAG, "logEvent " + eventName + " " + (values == null ? null : new TreeMap<>(values)));
    }
}
