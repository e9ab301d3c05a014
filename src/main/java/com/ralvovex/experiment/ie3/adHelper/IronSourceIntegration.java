/*
 * Forwards pause and resume to the IronSource SDK for the game activity that registered last.
 * createInstanceWithContext must run first: before it, Instance() returns null, and onPause and
 * onResume have no activity to pass.
 */
package com.ralvovex.experiment.ie3.adHelper;

import com.ironsource.mediationsdk.IronSource;
import com.ralvovex.experiment.R;
import com.ralvovex.experiment.ie3.IEGameActivity;

/**
 * IronSource is initialised once, with the first activity; the instance follows the current one.
 */
public class IronSourceIntegration {
    private static IronSourceIntegration sInstance = null;

    private IEGameActivity mActivity = null;

    public static void createInstanceWithContext(IEGameActivity activity) {
        if (sInstance == null) {
            sInstance = new IronSourceIntegration();
            IronSource.init(activity, activity.getString(R.string.IronSourceAppKey));
        }
        sInstance.mActivity = activity;
    }

    public static IronSourceIntegration Instance() {
        return sInstance;
    }

    public void onPause() {
        IronSource.onPause(mActivity);
    }

    public void onResume() {
        IronSource.onResume(mActivity);
    }

    public static void setCcpaDisabled(boolean disabled) {
        // The value sent is the inverse of the flag: true sends "false" and false sends "true".
        IronSource.setMetaData("do_not_sell", disabled ? "false" : "true");
    }
}
