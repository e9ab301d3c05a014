/*
 * Stand-in (stubs/host) for the game's native library, libchibiisland, which can't run here.
 * Robolectric shadows, listed under shadows= in robolectric.properties, answer every native method
 * that the project's classes declare: each call is recorded in calls, as "name arg arg...", and
 * logged under the tag "NativeGame", so a run shows what reached the game.
 */
package com.ralvovex.experiment.host;

import android.util.Log;

import com.ralvovex.experiment.ie3.IEGameActivity;
import com.ralvovex.experiment.ie3.SharedPrefBackupAgent;
import com.ralvovex.experiment.ie3.Statistic;
import com.ralvovex.experiment.ie3.billing.InApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextWrapper;

public class NativeGame {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    static void record(String name, Object... args) {
        StringBuilder call = new StringBuilder(name);
        for (Object arg : args) {
            call.append(' ').append(arg instanceof String[] ? Arrays.toString((String[]) arg)
                    : arg instanceof double[] ? Arrays.toString((double[]) arg) : String.valueOf(arg));
        }
        calls.add(call.toString());
        Log.i("NativeGame", call.toString());
    }

    @Implements(IEGameActivity.class)
    public static class GameActivityNatives extends ShadowActivity {
        @Implementation
        protected static void nativeSetScale(float scale, boolean isTablet) {
            record("nativeSetScale", scale, isTablet);
        }

        @Implementation
        protected static void nativeOnTextEntered(String text) {
            record("nativeOnTextEntered", text);
        }
    }

    @Implements(className = "com.ralvovex.experiment.ie3.GCMIntentService")
    public static class PushNatives {
        @Implementation
        protected static void nativePostNewPushId(String pushId) {
            record("nativePostNewPushId", pushId);
        }
    }

    @Implements(Statistic.class)
    public static class StatisticNatives {
        @Implementation
        protected static void nativePostNotification(String notID) {
            record("nativePostNotification", notID);
        }
    }

    @Implements(InApp.class)
    public static class InAppNatives {
        @Implementation
        protected static void nativeOnGotTransaction(boolean isSuccess, String sku, String json, String signature) {
            record("nativeOnGotTransaction", isSuccess, sku, json, signature);
        }

        @Implementation
        protected static String nativeGetKey() {
            record("nativeGetKey");
            // Always returns an empty string instead of a key from the native library; the call is
            // still recorded.
            return "";
        }

        @Implementation
        protected static void nativeOnGotGodsData(String[] vec, double[] detailsPrice, String currency) {
            record("nativeOnGotGodsData", vec, detailsPrice, currency);
        }
    }

    @Implements(SharedPrefBackupAgent.class)
    public static class BackupNatives extends ShadowContextWrapper {
        @Implementation
        protected static void nativeOnBackup() {
            record("nativeOnBackup");
        }

        @Implementation
        protected static void nativeOnRestore() {
            record("nativeOnRestore");
        }
    }
}
