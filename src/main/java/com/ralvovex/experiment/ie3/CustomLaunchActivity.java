/*
 * Base launch screen that shows a full-screen logo, starts the attribution helpers and then hands
 * off to the game activity that a subclass names in mGameActivityClass. onCreate creates the
 * AdReferralGetter singleton, passes push data to AppsFlyer, shows the logo and installs an
 * immersive-mode listener. The fullscreen flags are applied again whenever the window gains focus
 * or the status bar shows.
 */
package com.ralvovex.experiment.ie3;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ralvovex.experiment.R;

@SuppressWarnings("unused")
public class CustomLaunchActivity extends Activity {
    /**
     * Must be set by a subclass before startGameActivity runs, since it is the target class of the
     * forwarding Intent.
     */
    protected Class<? extends Activity> mGameActivityClass;
    /**
     * Copies the current intent's data URI and all of its extras into the target. Does nothing
     * when there is no current intent.
     */
    protected void copyIntentData(Intent targetIntent) {
        Intent i = getIntent();
        if (i == null)
            return;

        targetIntent.setData(i.getData());
        targetIntent.putExtras(i);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        android.util.Log.d("LaunchActivity", "______________________");
        android.util.Log.d("LaunchActivity", "onCreate ");
        android.util.Log.d("LaunchActivity", "______________________");
        // Creating the singleton here starts AppsFlyer and the advertising ID lookup before the
        // game activity exists.
        AdReferralGetter.getInstance(this);

        AppsFlyerLib.getInstance().sendPushNotificationData(this);


        createPrimaryContent();


        onChangeUIListener();
    }

    /**
     * Forwards the extras (an empty Bundle when there are none) and the data URI if one is
     * present. It then calls finish, so the launch screen does not stay in the back stack.
     */
    protected void startGameActivity() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            extras = new Bundle();
        }

        Intent intent = new Intent(getApplicationContext(), mGameActivityClass);
        intent.putExtras(extras);
        if (getIntent().getData() != null) {
            intent.setData(getIntent().getData());
        }

        startActivity(intent);
        finish();
    }

        void setFlagFullscreen() {
            // Immersive sticky mode needs API 19, so older devices keep the default window.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                return;
            }

            try {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // On API 28 and above, the content also extends into the display cutout on the
                    // short edges.
                    getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;

                }
            }catch(Exception e) {
                // A failure is recorded and logged, and the window keeps its previous flags.
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.d("ApplicationDemo", "Error fullscreen: " + e.getMessage());
            }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Applied again each time the window gains focus, for example after returning from another
        // app.
        if (hasFocus) {
            setFlagFullscreen();
        }
    }
        public void onChangeUIListener() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Reacts when the FULLSCREEN bit has been cleared, meaning the status bar
                        // is showing, and hides the bars again.
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            setFlagFullscreen();
                        }
                    }
                });
                // Applied once right away, without waiting for a visibility change.
                setFlagFullscreen();
            }
        }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Stores the new intent so that later getIntent calls, including the one in
        // copyIntentData, return it instead of the launching intent.
        setIntent(intent);
    }

    private void createPrimaryContent() {
        RelativeLayout view = new RelativeLayout(this);

        view.setGravity(Gravity.START);
        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT));

        // The logo is loaded from a raw resource and set as the background of a layout that fills
        // the screen.
        view.setBackgroundDrawable(getResources().getDrawable(R.raw.logo_cb));
        setContentView(view);
    }
}
