/*
 * Schedules exact wake-up alarms that later fire AlarmReceiver, and cancels them. A single
 * instance must be created from the game activity through createInstanceWithContext before any
 * static entry point is used, because they all go through Instance(). Build and explore alarms use
 * fixed keys, so a new one replaces the pending one of the same kind. Each warning gets a fresh
 * key of at least mMinKey. Warning keys are kept in mKeyList and persisted as a comma-separated
 * string in shared preferences, so clearAll can still cancel them after a restart.
 */
package com.ralvovex.experiment.ie3.alarm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.ralvovex.experiment.R;
import com.ralvovex.experiment.ie3.IEGameActivity;

import java.util.Vector;

public class LostAlarmManager {
    private static LostAlarmManager instance = null;

    /**
     * Shared by the builder in AlarmReceiver and the channel created in sendCustomNotification, so
     * posted notifications land on that channel.
     */
    static final String NOTIFICATION_CHANNEL_ID = "IslandExperiment";

    private static final int TYPE_START = 0;
    private static final int TYPE_BUILD = 1;
    private static final int TYPE_EXPLORE = 2;
    private static final int TYPE_END = 4;
    /**
     * Keys below this are the fixed type keys; warning keys start here, so the two ranges never
     * collide.
     */
    private static final int mMinKey = 1000;

    private static final String TAG = "NotificationManager";
    private static final String mTagKey = "mUnicTags";

    private IEGameActivity mParent = null;

    private Vector<Integer> mKeyList = null;
    private SharedPreferences mPref = null;

    /**
     * From Android O a notification needs its channel, so the channel is created before each post;
     * creating one that already exists keeps the user's settings for it.
     */
    static void sendCustomNotification(Notification notification, Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) return;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.app_name);
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(false);
            channel.enableVibration(false);

            nm.createNotificationChannel(channel);
        }

        // The fixed id 1 makes each notification replace the previous one in the bar rather than
        // stack.
        nm.notify(1, notification);
    }

    public static LostAlarmManager Instance() {
        return instance;
    }

    /**
     * Only the first call builds and initialises the instance; later calls, even with another
     * activity, keep the first activity as mParent.
     */
    public static void createInstanceWithContext(IEGameActivity context) {
        if (instance == null) {
            instance = LostAlarmManager_.getInstance_(context);
            instance.init(context);
        }
    }

    private void init(final IEGameActivity context) {
        mParent = context;
        mKeyList = new Vector<Integer>();

        mPref = mParent.getSharedPreferences("LostAlarmManager", Context.MODE_PRIVATE);
        // Reads back the string written by saveKeyList, such as "1000,1004"; an empty store splits
        // into one empty string, which is skipped.
        for (String key : mPref.getString(mTagKey, "").split(",")) {
            if (!key.isEmpty()) mKeyList.add(Integer.valueOf(key));
        }
    }

    public static void onScheduleBuild(String msg, int sec, String sid, String largeIcon) {
        onNotify(TYPE_BUILD, msg, sec, sid, largeIcon);
    }

    public static void onScheduleExplore(String msg, int sec, String sid, String largeIcon) {
        onNotify(TYPE_EXPLORE, msg, sec, sid, largeIcon);
    }

    public static void onScheduleWarning(String msg, int sec, String sid, String largeIcon) {
        // createNewKey adds the key to mKeyList at once, so a second warning requested before the
        // first is scheduled still gets a different key.
        onNotify(Instance().createNewKey(), msg, sec, sid, largeIcon);
    }

    private static void onNotify(int key, String msg, long sec, String sid, String largeIcon) {
        long currentTime = System.currentTimeMillis();
        // sec is widened to long before the multiply, so long delays do not overflow int; sec 90
        // gives an alarm 90000 ms from now.
        long reservationTime = currentTime + sec * 1000;
        Instance().schedule(key, msg, reservationTime, sid, largeIcon);
    }

    public static void onClearAll() {
        Instance().clearAll();
    }

    public void schedule(int key, String msg, long time, String sid, String largeIcon) {
        String dbg = "notify: " + msg + "\n" + "Time:" + time;
        Log.d(TAG, dbg);
        // A clear queued before this warning may have dropped its key: record it again and save.
        if (key >= mMinKey) {
            if (!mKeyList.contains(key)) mKeyList.add(key);
            saveKeyList();
        }
        Intent intent = new Intent(mParent, AlarmReceiver.class);
        intent.putExtra("alarm_message", msg);
        intent.putExtra("NotifName", sid);
        intent.putExtra("large_icon", largeIcon);

        // The key is the request code, so each key owns one pending broadcast. FLAG_UPDATE_CURRENT
        // puts the new extras into an existing one, and setting an alarm with the same pending
        // intent replaces its earlier time.
        PendingIntent sender = PendingIntent.getBroadcast(mParent, key, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager) mParent.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            // Before KitKat only set exists. From KitKat, setExact keeps the time from being
            // batched, and from M, setExactAndAllowWhileIdle also fires while the device is in
            // Doze.
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    am.setExact(AlarmManager.RTC_WAKEUP, time, sender);
                } else {
                    am.set(AlarmManager.RTC_WAKEUP, time, sender);
                }
            } else {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, sender);
            }
        }
    }

    public void clearAll() {
        clearBar();
        clearUnic();
        // Cancels fixed keys 0 to 3, which cover the build and explore keys, after the warning
        // keys have already been cancelled and forgotten.
        for (int i = 0; i < TYPE_END; ++i) {
            clearNotif(i);
        }
    }

    private void clearBar() {
        NotificationManager nm = (NotificationManager) mParent.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) return;

        try {
            nm.cancelAll();
        } catch (Exception e) {
            // IGNORE;;;
        }
    }

    private void clearNotif(final int key) {
        Intent intent = new Intent(mParent, AlarmReceiver.class);
        // Extras are ignored when pending intents are matched, so this bare intent with the same
        // key finds the scheduled broadcast. It is cancelled in AlarmManager and then itself.
        PendingIntent sender = PendingIntent.getBroadcast(mParent, key, intent, 0);
        if (sender != null) {
            AlarmManager am = (AlarmManager) mParent.getSystemService(Context.ALARM_SERVICE);
            if (am != null) {
                am.cancel(sender);
            }
            sender.cancel();
        }
    }

    private void clearUnic() {
        // Cancels each recorded warning key, then empties the list and saves the empty string, so
        // the next init reads no keys.
        int size = mKeyList.size();
        for (int i = 0; i < size; ++i) {
            int key = mKeyList.elementAt(i);
            clearNotif(key);
        }

        mKeyList.clear();
        saveKeyList();
    }

    /**
     * Returns one more than the largest held key, at least mMinKey; keys {1000, 1003} give 1004.
     * The key is recorded here and saved when it is scheduled.
     */
    private int createNewKey() {
        int newKey = mMinKey;
        int size = mKeyList.size();
        for (int i = 0; i < size; ++i) {
            int key = mKeyList.elementAt(i);
            if (key >= newKey) {
                newKey = key + 1;
            }
        }
        mKeyList.add(newKey);
        return newKey;
    }

    private void saveKeyList() {
        String keys = "";
        int size = mKeyList.size();
        for (int i = 0; i < size; ++i) {
            if (i != 0) {
                keys += ",";
            }
            keys += mKeyList.elementAt(i).toString();
        }
        // commit writes synchronously, so the keys are stored before the method returns.
        mPref.edit().putString(mTagKey, keys).commit();
    }
}
