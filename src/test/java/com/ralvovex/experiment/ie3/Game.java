/*
 * Simulates process restarts and app launches for Robolectric tests. reset pauses a running GL
 * view, clears recorded native calls and the fake billing store, and nulls the singleton fields of
 * the listed classes. launch runs LaunchActivity with an intent, builds the game activity from the
 * intent it starts, and waits for GL to resume. run advances the main looper by simulated time.
 * count and log read Robolectric's captured log.
 */
package com.ralvovex.experiment.ie3;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.ralvovex.experiment.LaunchActivity;
import com.ralvovex.experiment.host.NativeGame;
import com.ralvovex.experiment.ie3.adHelper.IronSourceIntegration;
import com.ralvovex.experiment.ie3.alarm.LostAlarmManager;
import com.ralvovex.experiment.ie3.billing.InApp;
import com.ralvovex.experiment.ie3.imagePicker.AndroidImagePicker;
import com.ralvovex.experiment.ie3.zendeskIntegration.ZendeskIntegration;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Starts the game as Android would, after clearing what the process kill of an earlier test's game clears. */
class Game {
    /**
     * reset clears only the classes listed here, and only their static fields whose type the class
     * can be assigned to. A class left out of this list keeps its instance from one test to the
     * next.
     */
    static final Class<?>[] SINGLETONS = {IEGameActivity.class, Splash.class, Statistic.class,
            EXGoogleAnalytics.class, InApp.class, CloudController.class, LostAlarmManager.class, TTFacebook.class,
            IronSourceIntegration.class, AndroidImagePicker.class, ZendeskIntegration.class, AdReferralGetter.class};

    static void reset() throws IllegalAccessException {
        // Pausing the old GL view and idling the looper runs the tasks that the pause queues while
        // the old objects still exist.
        if (IEGameActivity.__this != null) {
            IEGameActivity.__this.mGLView.onPause();
            shadowOf(Looper.getMainLooper()).idle();
        }
        NativeGame.calls.clear();
        BillingClient.resetStore();
        for (Class<?> singleton : SINGLETONS) {
            for (Field field : singleton.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Final fields are skipped because reflection cannot set a static final field.
                // isAssignableFrom matches fields typed as the class itself or as a supertype such
                // as Object.
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && field.getType().isAssignableFrom(singleton)) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // sLibLoadOk is a boolean, not a singleton type, so the loop above leaves it alone and it
        // is cleared here.
        IEGameActivity.sLibLoadOk = false;
    }

    /** Launcher intent or any other: LaunchActivity starts the game, whose delayed GL resume is then queued. */
    static ActivityController<IEGameActivity> launch(Intent intent) throws Exception {
        reset();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
        // The game activity is built from the intent that LaunchActivity started, so any data and
        // extras it forwards reach the game.
        Intent next = shadowOf(launch).getNextStartedActivity();
        ActivityController<IEGameActivity> game = Robolectric.buildActivity(IEGameActivity.class, next).setup();
        glResume();
        return game;
    }

    static ActivityController<IEGameActivity> launch() throws Exception {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Waits until every resume of the game has resumed GL, which it does after 500 ms on a real Timer thread. */
    static void glResume() throws InterruptedException {
        // The loop waits until the GL view has logged one onResume line for each RESUMED line of
        // the game activity. It polls every 20 ms for at most 200 rounds, which is about 4 s.
        for (int i = 0; i < 200 && count("Cocos2dxGLSurfaceView", "onResume") < count("LifecycleMonitor", "IEGameActivity", "RESUMED"); i++) {
            Thread.sleep(20);
        }
    }

    static int count(String tag, String... parts) {
        int count = 0;
        for (String message : log(tag)) {
            boolean all = true;
            for (String part : parts) {
                // A message counts only if it contains every part. With no parts, every message of
                // the tag counts.
                all &= message.contains(part);
            }
            count += all ? 1 : 0;
        }
        return count;
    }

    static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static List<String> log(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Lines that read exactly "getInstance" are dropped, so they never affect the counts.
            if (!item.msg.equals("getInstance")) {
                messages.add(item.msg);
            }
        }
        return messages;
    }
}
