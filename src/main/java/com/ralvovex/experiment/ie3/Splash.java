/*
 * Builds a full-screen logo overlay and places it in the activity's view flipper, then removes it
 * once repeated ticks of onHideSplash have run. The shared instance is the Splash_ subclass, so
 * hiding goes through its delayed UI-thread version. mSplashShowing keeps show and hide from
 * repeating their view changes. mTimerStep counts the ticks since the last showSplash, and if too
 * many pass with the splash still showing, the app is closed.
 */
package com.ralvovex.experiment.ie3;

import android.net.Uri;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Modal splash overlay shown over the game view.
 */
public class Splash {
    private static String TAG = "SplashJava";

    private boolean mSplashShowing = false;
    private boolean mIsFirstStart = true;
    private IEGameActivity mParent = null;
    private int mTimerStep = 0;
    private FrameLayout mMainFrameLayout = null;

    public static volatile Splash __this = null;

    /**
     * Unlike createInstanceWithContext, this rebinds to the current activity and runs init on
     * every call, rebuilding the overlay views each time.
     */
    public static Splash singleton() {
        if (__this == null) {
            __this = Splash_.getInstance_(IEGameActivity.__this);
        }

        __this.mParent = IEGameActivity.__this;
        __this.init();

        return __this;
    }

    static Splash createInstanceWithContext(IEGameActivity instance) {
        if (__this == null) {
            __this = Splash_.getInstance_(instance);
            __this.mParent = instance;
            __this.init();
        }

        return __this;
    }

    public void init() {
        mMainFrameLayout = new FrameLayout(mParent);

        // first logo view
        Log.d(TAG, "init enter");
        ImageView logo = new ImageView(mParent);
        logo.setImageURI(Uri.parse("android.resource://"+mParent.getApplication().getPackageName()+"/raw/logo_cb"));
        logo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);


        ImageView background = new ImageView(mParent);
        background.setImageURI(Uri.parse("android.resource://"+mParent.getApplication().getPackageName()+"/raw/logo_bg_cb"));
        background.setScaleType(ImageView.ScaleType.FIT_XY);

        Log.d(TAG, "init exit");
        // Adding the background first puts it underneath, so the logo is drawn over it.
        mMainFrameLayout.addView(background);
        mMainFrameLayout.addView(logo);
    }

    /**
     * showSplash adds the splash view to the parent's flipper
     */
    void showSplash() {
        mTimerStep = 0;
        Log.d(TAG, "showSplash enter");
        if (!mSplashShowing) {
            Log.d(TAG, "!mSplashShowing");
            // Prevents adding a layout that already has a parent, which Android rejects with an
            // exception.
            if (mMainFrameLayout.getParent() == null) {
                mParent.mFlipper.addView(mMainFrameLayout);
            }
            mSplashShowing = true;
        }
        Log.d(TAG, "showSplash exit");
    }

    /**
     * hideSplash removes the splash view from the parent's flipper
     */
    public void hideSplash() {
        Log.d(TAG, "hideSplash enter");
        if (mSplashShowing) {
            Log.d(TAG, "hideSplash mSplashShowing");

            // Clears every child of the flipper, not just the splash layout.
            mParent.mFlipper.removeAllViews();
            mSplashShowing = false;
        }
        Log.d(TAG, "hideSplash exit");
    }

    /**
     * Meant to be called repeatedly; only the first call sleeps 500 ms on the calling thread.
     * Ticks 0 to 2 only count. Ticks 3 to 11 request a hide; because the hide is delayed, several
     * may be queued. Ticks 12 to 99 wait. The 101st tick while still showing closes the app.
     */
    void onHideSplash() {
        if (mSplashShowing)
            try {
                Log.d(TAG, "onHideSplash mSplashShowing");
                if (mIsFirstStart) {
                    Thread.sleep(500);
                }
                mIsFirstStart = false;
                if (mTimerStep < 12) {
                    Log.d(TAG, "onHideSplash after sleep");
                    if (mTimerStep > 2) {
                        hideSplash();
                    }
                    mTimerStep++;
                } else if (mTimerStep < 100) {
                    Log.d(TAG, "wait");
                    mTimerStep++;
                } else {
                    Log.d(TAG, "can't hide Splash, close application");
                    IEGameActivity.closeApp();
                    hideSplash();
                }
            } catch (InterruptedException e) {
                Log.d(TAG, "onHideSplash ebok");
                e.printStackTrace();
            };
    }
}
