/*
 * Forwards app events to analytics and manages a Nanigans launch report. Its one instance is
 * created on the first createInstanceWithContext, while analytics setup and the AdWords referrer
 * run on every call. The Nanigans launch can only be tracked once a user id is stored in the
 * "Statistic" preferences. When onResume finds no id, it sets mScheduleNanigansNotif, and a later
 * onPostUser stores the id and retries the launch. sendNotification passes ids to native code on
 * the GL thread.
 */
package com.ralvovex.experiment.ie3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.nanigans.android.sdk.NanigansEventManager;
import com.ralvovex.experiment.R;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;

public class Statistic {
    private static final String TAG = "Statistic";
    private static final String mSendSignupEvent = "SIGNUPEVENTSENT";
    private static Statistic __this = null;
    private static final int sNanigansAppId = 156324;

    private IEGameActivity mParent = null;
    private double mSessionStartTime = 0;
    private SharedPreferences mPref = null;
    /**
     * Set by onNativInited; onPostUser calls that the first time it runs.
     */
    boolean isNativStart = false;

    /**
     * True while a Nanigans launch report is waiting for a stored user id.
     */
    private boolean mScheduleNanigansNotif = false;
    private Context mApplicationContext = null;

    static void createInstanceWithContext(IEGameActivity p) {
        EXGoogleAnalytics.createInstanceWithContext(p);
        registerAdWordsDeepLinking(p);
        if (__this == null) {
            __this = Statistic_.getInstance_(p);
            __this.init(p);
        }
    }

    public static Statistic Instance() {
        return __this;
    }

    public void init(IEGameActivity parent) {
        mParent = parent;
        mApplicationContext = mParent.getApplicationContext();

        mPref = mParent.getSharedPreferences("Statistic", Context.MODE_PRIVATE);

        Bundle intentArgs = mParent.getIntent().getExtras();
        if ((intentArgs != null) && intentArgs.getBoolean("isObbCorrupted")) {
            onPostEvent("ObbCorrupted", new String[0]);
        }
    }

    /**
     * value is a flat key/value list: {"a","1","b","2"} gives {a=1, b=2}. An odd length throws
     * when it reads past the end, and an empty array sends an empty map.
     */
    static void onPostEvent(String name, String[] value) {
        Map<String, String> map = new HashMap<String, String>();

        for (int i = 0; i < value.length; i += 2) {
            map.put(value[i], value[i + 1]);
        }

        EXGoogleAnalytics.Instance().trackFlurryEvent(name, map);
    }

    public static void onPostUser(String userId) {
        // Ignored until createInstanceWithContext has run.
        if (__this == null) return;

        if (!__this.isNativStart) {
            onNativInited();
        }

        {
            SharedPreferences.Editor spe = __this.mPref.edit();

            spe.putString("userId", userId);
            spe.commit();
        }

        // [Nanigans]
        __this.processUserForNanigans();
    }

    /**
     * Does nothing unless onResume earlier found no user id; the id stored just before this lets
     * tryInitNanigans succeed.
     */
    private void processUserForNanigans() {
        if (!mScheduleNanigansNotif) return;

        if (tryInitNanigans()) {
            NanigansEventManager.getInstance()
                .trackAppLaunch();
            mScheduleNanigansNotif = false;
        } else {
            mScheduleNanigansNotif = true;
        }
    }

    public static void onLogError(String message, String stackTraceLikeThrowable) {
        Log.d(TAG, "onLogError: "+ message +" : "+ stackTraceLikeThrowable);
    }

    public void onPause() {
        // Measured in whatever unit Utils.time returns; it only logs and changes no state.
        final double MIN_SESSION_TIME = 10;
        double curTime = Utils.time();

        if (curTime - mSessionStartTime <= MIN_SESSION_TIME) {
            Utils.log("!!       /-------------\\        !!");
            Utils.log("!!       |short session|        !!");
            Utils.log("!!       \\-------------/        !!");
        }
    }

    public void onResume() {
        mSessionStartTime = Utils.time();

        // Only sets the flag the first time; nothing is sent here.
        if (!Cocos2dxHelper.getBoolForKey(mSendSignupEvent, false)) {
            Cocos2dxHelper.setBoolForKey(mSendSignupEvent, true);
        }

        // [Nanigans]
        if (tryInitNanigans()) {
            NanigansEventManager.getInstance()
                .trackAppLaunch();
            mScheduleNanigansNotif = false;
        } else {
            mScheduleNanigansNotif = true;
        }
    }

    /**
     * Reports success only when a non-empty userId is stored; it then starts the Nanigans SDK and
     * sets that id.
     */
    private boolean tryInitNanigans() {
        String userId = mPref.getString("userId", "");
        if (!userId.isEmpty()) {
            NanigansEventManager.getInstance()
                .onApplicationCreate(mApplicationContext,
                                     mParent.getString(R.string.applicationId),
                                     sNanigansAppId);
            NanigansEventManager.getInstance()
                .setUserId(userId);
            return true;
        } else
            return false;
    }

    /**
     * Requires createInstanceWithContext to have run, since __this is dereferenced without a
     * check.
     */
    public static void onNativInited() {
        __this.isNativStart = true;
        TTFacebook.Instance().processUrlArg();
    }

    public void sendNotification(final String nid) {
        if (nid == null) return;
        // Runs the native call on the GL view's thread instead of the caller's thread; a null id
        // is dropped.
        mParent.mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                nativePostNotification(nid);
            }

        });
    }

    static native void nativePostNotification(String notID);

    private static void registerAdWordsDeepLinking(IEGameActivity p) {
        Intent intent = p.getIntent();
        if ((intent != null) && (intent.getData() != null))
            AdWordsConversionReporter.registerReferrer(p, p.getIntent().getData());
    }
}
