/*
 * Application subclass that sets up the Facebook SDK and its app event logging when the process
 * starts. It also brings the launch activity to the front, resolving that class by name at
 * runtime.
 */
package com.ralvovex.experiment;

import android.content.Intent;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class GameApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        FacebookSdk.sdkInitialize(getApplicationContext());
        Log.d("AppLog","key:" + FacebookSdk.getApplicationSignature(this) + "=");

        AppEventsLogger.activateApp(this);



    }

    /**
     * Loads the launch activity by its fully qualified name. If the class cannot be found, the
     * exception is recorded to Crashlytics and null is returned.
     */
    static Class<?> launchActivityClass() {
        Class<?> aClass = null;
        try {
            aClass = Class.forName("com.ralvovex.experiment.LaunchActivity");
        } catch (ClassNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        };
        return aClass;
    }
    static final String PREF_NAME = "IEAppPrefs";

    public void notificationOpened() {
        Intent i = new Intent(getApplicationContext(), launchActivityClass());
        // NEW_TASK is needed because the activity is started from the application context rather
        // than from an activity. REORDER_TO_FRONT moves an existing instance forward instead of
        // stacking a new one.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(i);
    }
}
