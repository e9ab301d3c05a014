// Plain stand-in in stubs/ for the Facebook SDK: it sends nothing anywhere and logs what it receives.
package com.facebook;

import android.content.Intent;
import android.util.Log;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        private static final String TAG = "CallbackManager";

        public static CallbackManager create() {
            Log.i(TAG, "create");
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode + " " + data);
                    return false;
                }
            };
        }
    }
}
