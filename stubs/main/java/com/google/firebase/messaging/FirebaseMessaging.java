// Plain stand-in in stubs/ for Firebase Cloud Messaging: it sends nothing anywhere and logs what it receives.
// The token is made once per run and handed out through an already completed Task.
package com.google.firebase.messaging;

import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseMessaging {
    private static final String TAG = "FirebaseMessaging";
    private static final String TOKEN = UUID.randomUUID().toString().replace("-", "");
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        Log.i(TAG, "getInstance");
        return INSTANCE;
    }

    public Task<String> getToken() {
        Log.i(TAG, "getToken");
        return Task.forResult(TOKEN);
    }
}
