/*
 * Subclass returned by getInstance_ that moves schedule and clearAll onto the UI thread. Each
 * override posts the base implementation through UiThreadExecutor.runTask with no delay, so the
 * caller returns without doing the work itself.
 */
package com.ralvovex.experiment.ie3.alarm;

import android.content.Context;

import org.androidannotations.api.UiThreadExecutor;

public final class LostAlarmManager_
        extends LostAlarmManager {

    private Context context_;

    private LostAlarmManager_(Context context) {
        context_ = context;
        init_();
    }

    public static LostAlarmManager_ getInstance_(Context context) {
        return new LostAlarmManager_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void schedule(final int key, final String msg, final long time, final String sid, final String largeIcon) {
        // The arguments are captured as finals because the Runnable may run after this method has
        // returned.
        UiThreadExecutor.runTask(
                "", new Runnable() {
                    @Override
                    public void run() {

                       LostAlarmManager_.super.schedule(key, msg, time, sid, largeIcon);
                    }
                }, 0L
        );
    }

    @Override
    public void clearAll() {
        // Clearing goes through the same executor as scheduling, so both touch mKeyList from the
        // UI thread.
        UiThreadExecutor.runTask(
                "", new Runnable() {
                    @Override
                    public void run() {
                        LostAlarmManager_.super.clearAll();
                    }
                }, 0L
        );
    }

    private void init_() {
    }

}
