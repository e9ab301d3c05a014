/*
 * Robolectric tests of local notifications scheduled through LostAlarmManager, and of deep-link
 * refs. The tests read scheduled alarms and posted notifications from shadowed system services,
 * and they fire an alarm by sending its PendingIntent. They also follow the notification's content
 * intent through LaunchActivity into the game, either running or cold-started, and check what
 * reaches native code.
 */
package com.ralvovex.experiment.ie3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ralvovex.experiment.LaunchActivity;
import com.ralvovex.experiment.R;
import com.ralvovex.experiment.host.NativeGame;
import com.ralvovex.experiment.ie3.alarm.LostAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    ActivityController<IEGameActivity> game;
    AlarmManager alarms;
    NotificationManager notifications;

    @Before
    public void start() throws Exception {
        game = Game.launch();
        alarms = (AlarmManager) game.get().getSystemService(Context.ALARM_SERVICE);
        notifications = (NotificationManager) game.get().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Collects the request code of every scheduled alarm, after checking that each one is
     * RTC_WAKEUP. The codes are sorted so the asserts can compare them to fixed lists.
     */
    List<Integer> alarmKeys() {
        List<Integer> keys = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            keys.add(shadowOf(alarm.operation).getRequestCode());
        }
        Collections.sort(keys);
        return keys;
    }

    /**
     * Schedules a build notification 60 s ahead and fires the alarm with request code 1. It then
     * returns the first notification posted.
     */
    Notification fire(String largeIcon) throws Exception {
        LostAlarmManager.onScheduleBuild("Built!", 60, "build_done", largeIcon);
        Game.run(10);
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == 1) {
                // The 60 s delay becomes 60000 ms. The 1000 ms tolerance covers the time that
                // passes between scheduling and this check.
                assertTrue(Math.abs(alarm.getTriggerAtMs() - System.currentTimeMillis() - 60000) < 1000);
                alarm.operation.send();
            }
        }
        Game.run(10);
        return shadowOf(notifications).getAllNotifications().get(0);
    }

    @Test
    public void typedAlarmsReplaceWarningsQueueAndAllAreCleared() throws Exception {
        // Five schedules leave four alarms, with keys 1, 2, 1000 and 1001. The two warnings take
        // consecutive keys starting at 1000.
        LostAlarmManager.onScheduleBuild("a", 60, "build", "");
        LostAlarmManager.onScheduleBuild("b", 90, "build", "");
        LostAlarmManager.onScheduleExplore("c", 30, "explore", "");
        LostAlarmManager.onScheduleWarning("d", 10, "warning", "");
        LostAlarmManager.onScheduleWarning("e", 20, "warning", "");
        Game.run(10);
        assertEquals(Arrays.asList(1, 2, 1000, 1001), alarmKeys());
        fire("");
        assertEquals(1, shadowOf(notifications).size());

        // Clearing cancels every alarm, removes posted notifications and stores mUnicTags as "".
        LostAlarmManager.onClearAll();
        Game.run(10);
        assertEquals(Collections.emptyList(), alarmKeys());
        assertEquals(0, shadowOf(notifications).size());
        assertEquals("", game.get().getSharedPreferences("LostAlarmManager", Context.MODE_PRIVATE).getString("mUnicTags", null));

        // A warning scheduled after the clear is no longer among the alarms after a pause, a
        // resume and the GL resume.
        LostAlarmManager.onScheduleWarning("f", 20, "warning", "");
        game.pause().resume();
        Game.glResume();
        Game.run(10);
        assertEquals(Collections.emptyList(), alarmKeys());

        // Warnings scheduled while a clear is queued keep their keys, also across a restart.
        LostAlarmManager.onClearAll();
        // Both warnings end up with keys 1000 and 1001.
        LostAlarmManager.onScheduleWarning("g", 20, "warning", "");
        Game.run(10);
        LostAlarmManager.onScheduleWarning("h", 30, "warning", "");
        Game.run(10);
        assertEquals(Arrays.asList(1000, 1001), alarmKeys());
        // A fresh launch, which resets the singletons first, ends with no alarms scheduled.
        Game.launch();
        Game.run(10);
        assertEquals(Collections.emptyList(), alarmKeys());
    }

    @Test
    public void firedAlarmPostsANotificationThatOpensTheGame() throws Exception {
        // The title is the app name and the message fills both the text and the big text. The
        // notification uses the fixed small icon on the IslandExperiment channel. A large icon
        // appears only when a drawable name is passed.
        Notification notification = fire("");
        Context context = game.get();
        assertEquals(context.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Built!", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Built!", notification.extras.getString(Notification.EXTRA_BIG_TEXT));
        assertEquals(R.drawable.ic_stat_onesignal_default, notification.getSmallIcon().getResId());
        assertEquals("IslandExperiment", notification.getChannelId());
        assertNull(notification.getLargeIcon());
        assertNotNull(fire("ic_stat_onesignal_default").getLargeIcon());

        // The content intent targets LaunchActivity with the action local_notification.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LaunchActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("local_notification", open.getAction());

        // The game runs: LaunchActivity brings it to the front with the new intent.
        NativeGame.calls.clear();
        // With the game running, the forwarded intent arrives through newIntent. After the GL
        // resume, native code receives the notification's tag, build_done, exactly once.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, open).setup().get();
        game.newIntent(shadowOf(launch).getNextStartedActivity());
        Game.glResume();
        Game.run(10);
        assertEquals(Arrays.asList("nativePostNotification build_done"), NativeGame.calls);

        // The game does not run: LaunchActivity starts it.
        Game.launch(open);
        // After a cold start, index 1 holds the notification call. Index 0 is the launch's first
        // native call, the scale.
        Game.run(10);
        assertEquals(Arrays.asList("nativePostNotification build_done"), NativeGame.calls.subList(1, 2));
    }

    @Test
    public void deepLinkRefReachesTheGameOnlyFromItsHost() throws Exception {
        // A ref from the links.example host is posted to native code as the second call. The same
        // link on another host adds nothing after the first call.
        Game.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.example/deeplink?ref=R7")));
        Game.run(10);
        assertEquals("nativePostNotification R7", NativeGame.calls.get(1));
        Game.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://other.example/deeplink?ref=R7")));
        Game.run(10);
        assertEquals(1, NativeGame.calls.size());
    }
}
