// Plain stand-in in stubs/ for the AdWords conversion tracking SDK: it sends nothing anywhere and logs what it receives.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

public class AdWordsConversionReporter {
    private static final String TAG = "AdWordsConversionReporter";

    private AdWordsConversionReporter() {
    }

    public static boolean registerReferrer(Context context, Uri uri) {
        Log.i(TAG, "registerReferrer " + uri);
        return uri != null;
    }
}
