// Plain stand-in in stubs/ for the Facebook SDK: it sends nothing anywhere and logs what it receives.
package com.facebook;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Calls here are only logged; getApplicationSignature hashes the package name, whereas the
 * Facebook SDK hashes the app's signing certificate.
 */
public final class FacebookSdk {
    private static final String TAG = "FacebookSdk";

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        Log.i(TAG, "sdkInitialize");
    }

    public static String getApplicationSignature(Context context) {
        Log.i(TAG, "getApplicationSignature");
        try {
            byte[] hash = MessageDigest.getInstance("SHA-1")
                    .digest(context.getPackageName().getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(hash, Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    public static void setDataProcessingOptions(String[] options) {
        Log.i(TAG, "setDataProcessingOptions " + Arrays.toString(options));
    }

    public static void setDataProcessingOptions(String[] options, int country, int state) {
        Log.i(TAG, "setDataProcessingOptions " + Arrays.toString(options) + " " + country + " " + state);
    }
}
