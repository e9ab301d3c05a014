/*
 * Keeps one shared instance, created on the first registration and pointed at the latest game
 * activity on every later call.
 */
package com.ralvovex.experiment.ie3.zendeskIntegration;

import com.ralvovex.experiment.ie3.IEGameActivity;

public class ZendeskIntegration {
    private static ZendeskIntegration sInstance = null;

    private IEGameActivity mActivity = null;

    public static void createInstanceWithContext(IEGameActivity activity) {
        if (sInstance == null) {
            sInstance = new ZendeskIntegration();
        }
        sInstance.mActivity = activity;
    }
}
