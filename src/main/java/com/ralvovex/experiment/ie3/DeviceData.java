/*
 * Static queries about the device and the app environment. Each query gets its context from
 * IEGameActivity.getContext(). Values come back as strings or ints, and the connectivity checks
 * report 1 or 0 instead of booleans.
 */
package com.ralvovex.experiment.ie3;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DeviceData {
    private static Context AppContext() {
        return IEGameActivity.getContext();
    }


    /**
     * Returns an empty string when the package lookup fails, after reporting the error to
     * Crashlytics.
     */
    public static String getVersion() {
        String version = "";
        try {
            version = AppContext().getPackageManager().getPackageInfo(AppContext().getPackageName(),0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);

        }
        return version;
    }

    /**
     * Reads ANDROID_ID from secure settings; getAndroidID returns this same value.
     */
    public static String getDeviceId() {
        return Settings.Secure.getString(AppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }


    /**
     * Returns the character code of the default locale's decimal separator, for example 46 for a
     * period or 44 for a comma.
     */
    public  static int getDecimalDelimiterCode(){
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        return otherSymbols.getDecimalSeparator();
    }

    /**
     * Returns only the language code, such as "en", without the country.
     */
    public static String getSystemLocale(){
        Locale current = Locale.getDefault();
        return current.getLanguage();
    }

    public static String getOsVersion(){
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getDeviceModel(){
        return android.os.Build.MODEL;
    }


    public static String getAndroidID() {
        return getDeviceId();
    }

    /**
     * Returns the rawIntent entry from the ad source data that TTReferralReceiver returns for this
     * context.
     */
    public static String getRawAdIntent() {
        return TTReferralReceiver.getAdSource(AppContext()).get("rawIntent");
    }

    /**
     * A network that is still connecting counts as online. Returns 0 when the connectivity service
     * or the active network is missing.
     */
    public static int isOnline() {
        ConnectivityManager connectivity = (ConnectivityManager) AppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null)
            return 0;

        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info != null && info.isConnectedOrConnecting()) {
            return 1;
        }
        return 0;
    }

    /**
     * Checks Wi-Fi only: 1 when a Wi-Fi network is connected, else 0, also without Wi-Fi hardware.
     */
    public static int getIsWiFi() {
        ConnectivityManager connManager = (ConnectivityManager) AppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager == null)
            return 0;

        NetworkInfo isWiFi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return isWiFi != null && isWiFi.isConnected() ? 1 : 0;
    }

}
