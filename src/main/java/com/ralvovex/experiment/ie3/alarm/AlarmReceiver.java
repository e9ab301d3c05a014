/*
 * Turns a fired alarm broadcast into a visible notification. onReceive reads a message, a name and
 * an optional drawable name from the intent extras. It builds a notification whose tap opens the
 * activity found by launchActivityClass, posts it through LostAlarmManager.sendCustomNotification
 * and also shows a short toast. Any exception is reported to Crashlytics and swallowed, so a bad
 * broadcast does not crash the app.
 */
package com.ralvovex.experiment.ie3.alarm;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ralvovex.experiment.R;

public class AlarmReceiver extends BroadcastReceiver {

    static final String TAG = "lost.AlarmReceiver";

    /**
     * Resolves the launch activity by name at run time; if the class cannot be loaded, the failure
     * is recorded and null is returned.
     */
    protected Class<?> launchActivityClass() {
        Class<?> aClass = null;
        try {
            aClass = Class.forName("com.ralvovex.experiment.LaunchActivity");
        } catch (ClassNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return aClass;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // With no extras, all three strings stay empty; the keys match the extras put by
            // LostAlarmManager.schedule.
            Bundle bundle = intent.getExtras();

            String sid = "";
            if (bundle != null) sid = bundle.getString("NotifName");
            String msg = "";
            if (bundle != null) msg = bundle.getString("alarm_message");
            String largeIcon = "";
            if (bundle != null) largeIcon = bundle.getString("large_icon");

            Intent resultIntent = new Intent(context, launchActivityClass());
            resultIntent.setAction("local_notification");
            resultIntent.putExtra("NotifName", sid);

            // Every notification shares request code 0. With FLAG_UPDATE_CURRENT, each new one
            // overwrites the extras of the pending intent held by earlier ones, so tapping any of
            // them delivers the latest name.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );

            String title = context.getResources().getString(R.string.app_name);

            int largeIconID = 0;
            if (largeIcon.isEmpty() == false) {
                // getIdentifier returns 0 when no drawable has that name, and the
                // greater-than-zero check below then leaves the large icon unset.
                largeIconID = context.getResources().getIdentifier(largeIcon, "drawable", context.getPackageName());
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, LostAlarmManager.NOTIFICATION_CHANNEL_ID)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(resultPendingIntent)
                    .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                    .setContentText(msg)
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(msg));

            if (largeIconID > 0) {
                Bitmap largeIconBit = BitmapFactory.decodeResource(context.getResources(), largeIconID);
                builder.setLargeIcon(largeIconBit);
            }

            Notification notif = builder.build();

            LostAlarmManager.sendCustomNotification(notif, context);

            // The toast repeats the title and message on screen while the notification is posted
            // to the bar.
            Toast.makeText(context, title + "\n" + msg, Toast.LENGTH_SHORT).show();

            String dbg = sid + "\n" + msg + "\n" + resultIntent.getExtras();
            Log.d(TAG, dbg);
            if (resultIntent.getExtras() != null) {
                dbg = resultIntent.getExtras().toString();
                Log.d(TAG, dbg);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }
}
