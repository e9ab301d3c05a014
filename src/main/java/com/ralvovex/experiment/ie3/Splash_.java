/*
 * Subclass that serves as the shared Splash instance and holds a context it is given. It overrides
 * hideSplash so the real hide runs on the UI thread after a delay.
 */
package com.ralvovex.experiment.ie3;

import android.content.Context;

import org.androidannotations.api.UiThreadExecutor;

public final class Splash_
    extends Splash
{
    private Context context_;

    private Splash_(Context context) {
        context_ = context;
        init_();
    }

    public static Splash_ getInstance_(Context context) {
        return new Splash_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void hideSplash() {
        // The base hide runs on the UI thread 400 ms later, so mSplashShowing stays true until
        // then.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                Splash_.super.hideSplash();
            }
        }, 400);
    }

    private void init_() {
    }

}
