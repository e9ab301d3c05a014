package com.ralvovex.experiment.ie3;

import android.app.AlertDialog;
import android.util.Log;

public class Utils {
    private static final String TAG = "IEGameActivity";

    /**
     * Now in seconds, with the milliseconds as fraction.
     */
    public static double time() {
        return System.currentTimeMillis() / 1000.0;
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    /**
     * level is one of android.util.Log's priorities, e.g. Log.INFO.
     */
    public static void logCL(int level, String tag, String message) {
        Log.println(level, tag, message);
    }

    /**
     * Shows an alert with an OK button over the running game activity, on its UI thread.
     */
    public static void showMessageBox(final String title, final String message) {
        final IEGameActivity activity = IEGameActivity.__this;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                        .setPositiveButton("OK", null).show();
            }
        });
    }
}
