/*
 * Entry activity that forwards the incoming intent's data and extras to IEGameActivity. When the
 * game's native library reports a successful load, the intent is handed over with
 * REORDER_TO_FRONT. Otherwise onCreate falls back to startGameActivity, which also finishes this
 * activity.
 */
package com.ralvovex.experiment;

import android.content.Intent;
import android.os.Bundle;

import com.ralvovex.experiment.ie3.CustomLaunchActivity;
import com.ralvovex.experiment.ie3.IEGameActivity;

public class LaunchActivity extends CustomLaunchActivity {

    /**
     * Returns true only when the forward was started. Any exception, including one thrown by
     * startActivity, is swallowed and reported as false.
     */
    boolean processIntent() {
        try {
            if (IEGameActivity.sLibLoadOk) {
                Intent i = new Intent(getApplicationContext(), IEGameActivity.class);
                copyIntentData(i);
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(i);
                return true;
            }
        } catch (Exception e) {}
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The parent's onNewIntent has already called setIntent, so copyIntentData reads the new
        // intent rather than the launching one.
        processIntent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that the target class is in place whenever
        // startGameActivity builds its Intent.
        mGameActivityClass = IEGameActivity.class;
        super.onCreate(savedInstanceState);

        if (!processIntent()) {
            startGameActivity();
        }
    }
}
