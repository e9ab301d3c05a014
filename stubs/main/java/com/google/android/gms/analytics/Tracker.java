// Plain stand-in in stubs/ for Google Analytics (Play services): it sends nothing anywhere and logs what it
// receives. A sent hit is the fields set on this tracker so far, overlaid by the hit's own fields.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    private static final String TAG = "Tracker";
    private final Map<String, String> fields = new TreeMap<>();

    Tracker() {
    }

    public synchronized void set(String name, String value) {
        Log.i(TAG, "set " + name + " " + value);
        fields.put(name, value);
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new TreeMap<>(fields);
        if (params != null) {
            hit.putAll(params);
        }
        Log.i(TAG, "send " + hit);
    }
}
