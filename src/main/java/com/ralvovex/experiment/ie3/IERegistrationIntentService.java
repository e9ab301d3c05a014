/*
 * Fetches the FCM registration token and passes it to the Facebook app events logger. refreshToken
 * tries to start this IntentService, whose onHandleIntent calls updateToken on the service's
 * worker thread. If starting the service throws, updateToken runs directly on the calling thread
 * instead. updateToken requests the token asynchronously and only logs a warning when the fetch
 * fails.
 */
package com.ralvovex.experiment.ie3;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

public class IERegistrationIntentService extends IntentService {
    private static final String TAG = "RegIntentService";

    public IERegistrationIntentService() {
        super(TAG);
    }

    static public void refreshToken(Context context) {
        try {
            context.startService(new Intent(context, IERegistrationIntentService.class));
        }
        catch (Exception e) {
            updateToken();
        }
    }
    /**
     * Returns at once; the token arrives later in the completion listener, and a failed task is
     * only logged.
     */
    static void updateToken(){
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            if (!task.isSuccessful()) {
                                Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                                return;
                            }
                            // Get new FCM registration token
                            String token = task.getResult();
                            AppEventsLogger.setPushNotificationsRegistrationId(token);
                        }
                    });
    }
    @Override
    public void onHandleIntent(Intent intent) {
        updateToken();
    }
}
