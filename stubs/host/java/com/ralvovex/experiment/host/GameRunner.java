/*
 * The start (stubs/host): runs the game under Robolectric, our Android host, with the log on
 * stdout. Android creates GameApplication from the manifest; the launcher intent starts
 * LaunchActivity, which starts IEGameActivity; the delayed GL resume and a few seconds of frames
 * then run until the splash is gone. Run it with README's start command; the test command skips it.
 */
package com.ralvovex.experiment.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.ralvovex.experiment.LaunchActivity;
import com.ralvovex.experiment.ie3.IEGameActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameRunner {
    @Test
    public void start() throws InterruptedException {
        ShadowLog.stream = System.out;
        Log.i("GameRunner", "application " + RuntimeEnvironment.getApplication().getClass().getName());
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Intent next = shadowOf(launch).getNextStartedActivity();
        Log.i("GameRunner", "LaunchActivity started " + next.getComponent().getShortClassName() + " with data "
                + next.getData() + " and extras " + next.getExtras() + (launch.isFinishing() ? ", and finished" : ""));
        IEGameActivity game = Robolectric.buildActivity(IEGameActivity.class, next).setup().get();
        Thread.sleep(600);
        for (int second = 0; second < 3; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        ViewGroup content = game.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ViewFlipper) {
                Log.i("GameRunner", "game running, splash views left: "
                        + ((ViewFlipper) content.getChildAt(i)).getChildCount());
            }
        }
    }
}
