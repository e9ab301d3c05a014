package com.ralvovex.experiment.ie3;

import android.content.Intent;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

/**
 * The game's Facebook glue. The instance is created once and rebound to the given activity on
 * every call.
 */
public class TTFacebook {
    private static TTFacebook sInstance = null;
    private static final CallbackManager sCallbackManager = CallbackManager.Factory.create();

    private IEGameActivity mActivity = null;

    static void createInstanceWithContext(IEGameActivity activity) {
        if (sInstance == null) {
            sInstance = new TTFacebook();
        }
        sInstance.mActivity = activity;
    }

    public static TTFacebook Instance() {
        return sInstance;
    }

    static void onActivityResult(int requestCode, int resultCode, Intent data) {
        sCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    static void onResume() {
        AppEventsLogger.activateApp(sInstance.mActivity.getApplication());
    }

    /**
     * While CCPA applies, Facebook gets limited data use ("LDU"); once disabled, no options.
     */
    static void disableCcpa(boolean disable) {
        if (disable) {
            FacebookSdk.setDataProcessingOptions(new String[] {});
        } else {
            FacebookSdk.setDataProcessingOptions(new String[] {"LDU"}, 0, 0);
        }
    }

    /**
     * Hands the ref parameter of the URL that launched the game to native code, as
     * processCurrentIntent does; sendNotification ignores a missing one.
     */
    void processUrlArg() {
        Uri data = mActivity.getIntent().getData();
        if (data != null) {
            Statistic.Instance().sendNotification(data.getQueryParameter("ref"));
        }
    }
}
