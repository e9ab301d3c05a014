/*
 * Stores each received broadcast intent as a single URI-form string in private shared preferences
 * and reads it back as a one-entry map. Each broadcast overwrites the one stored value, so only
 * the latest intent is kept. getAdSource can be called before any broadcast arrives.
 */
package com.ralvovex.experiment.ie3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Receives the install referrer and keeps the intent's raw form for DeviceData.getRawAdIntent.
 */
public class TTReferralReceiver extends BroadcastReceiver {
    private static final String sPrefFileName = "TTReferralReceiver";
    private static final String sRawIntentKey = "rawIntent";

    @Override
    public void onReceive(Context context, Intent intent) {
        // toUri(0) turns the whole intent, including its data and extras, into one string that
        // fits a preference value.
        String rawIntent = intent.toUri(0);
        Log.d("TTReferralReceiver", "onReceive " + rawIntent);
        // commit writes synchronously, so the value is on disk before onReceive returns.
        context.getSharedPreferences(sPrefFileName, Context.MODE_PRIVATE).edit()
                .putString(sRawIntentKey, rawIntent).commit();
    }

    /**
     * "rawIntent" is "" until a referrer was received.
     */
    public static Map<String, String> getAdSource(Context context) {
        Map<String, String> source = new HashMap<String, String>();
        source.put(sRawIntentKey, context.getSharedPreferences(sPrefFileName, Context.MODE_PRIVATE)
                .getString(sRawIntentKey, ""));
        return source;
    }
}
