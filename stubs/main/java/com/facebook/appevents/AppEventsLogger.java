// Plain stand-in in stubs/ for the Facebook SDK: it sends nothing anywhere and logs what it receives.
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
        Log.i(TAG, "activateApp");
    }

    public static void setPushNotificationsRegistrationId(String registrationId) {
        Log.i(TAG, "setPushNotificationsRegistrationId " + registrationId);
    }
}
