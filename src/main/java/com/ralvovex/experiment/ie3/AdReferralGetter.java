/*
 * Collects attribution identifiers: it starts the AppsFlyer SDK and fetches the Google advertising
 * ID, caching that ID in a private SharedPreferences file. One instance lives in the static __this
 * field. The constructor initialises AppsFlyer and then launches the ID lookup. The static getters
 * and event loggers reach the application context through context(), which reads that instance.
 * refreshContext later rebinds the instance to the running game activity and records whether the
 * native library was initialised.
 */
package com.ralvovex.experiment.ie3;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ralvovex.experiment.BuildConfig;
import com.ralvovex.experiment.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * @class AdReferralGetter
 * @brief Getting AdvertiserId and AppsFlyerUID
 */
public class AdReferralGetter {
    private IEGameActivity mGameActivity = null;
    private Context mApplicationContext = null;

    public static AdReferralGetter __this = null;
    private boolean mNativeLib = false;
    private final static String keyAdvertiserId = "keyAdvertiserId";
    private final static String sPrefFileName = "AdRefererGetterPref";



    /**
     * initAdx must run first. It publishes this instance and sets the context that loadStr and the
     * worker thread read; without it the cache lookup would return an empty string and the thread
     * would have no context.
     */
    private AdReferralGetter(Activity activity) {
        initAdx(activity);
        getAdvertiserIdThread();
    }

    /**
     * Creates the instance lazily on the first call. Later calls ignore their activity argument,
     * so the context stays the first caller's until refreshContext replaces it.
     */
    public static AdReferralGetter getInstance(Activity activity) {
        if (__this == null) {
            __this = new AdReferralGetter(activity);
        }
        return __this;
    }

    /**
     * Creates the instance if needed, then overwrites its game activity, application context and
     * native-library flag with those of the given activity.
     */
    static void refreshContext(IEGameActivity activity, boolean isInit) {
        AdReferralGetter instance = getInstance(activity);
        instance.mGameActivity = activity;
        instance.mApplicationContext = activity.getApplicationContext();
        instance.mNativeLib = isInit;
    }



    private void initAdx(Activity activity) {

        // Assigned here, before the constructor returns to getInstance, so that context() already
        // works while getAdvertiserIdThread runs.
        __this = this;
        mApplicationContext = activity.getApplicationContext();

        // AppsFlyer
        String appsflyerAppKey = activity.getString(R.string.AppsflyerAppKey);
        // The AppsFlyer key comes from a string resource. Debug logging follows BuildConfig.DEBUG,
        // which is false in this release build.
        AppsFlyerLib.getInstance().init(appsflyerAppKey, null, activity);
        AppsFlyerLib.getInstance().setDebugLog(BuildConfig.DEBUG);
        AppsFlyerLib.getInstance().start(activity);

    }



    //
    // *** Obtaining Advertiser Id
    private void getAdvertiserIdThread() {
        // A non-empty cached value skips the lookup, so once an ID has been stored no further
        // thread is started.
        if (loadStr(keyAdvertiserId).length() != 0) {
            return;
        }


       // The advertising ID call blocks and must not run on the main thread, hence the worker
       // thread. Its result is only persisted, never returned to the caller.
       Thread thread = new Thread(new Runnable() {
           @Override
           public void run() {
               try {
                   AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mApplicationContext);
                   // An empty ID is not cached, so a later construction tries the lookup again.
                   if (adInfo != null && adInfo.getId().length() > 0) {
                       log("AdvertiserId = " + adInfo.getId());
                       saveStr(keyAdvertiserId, adInfo.getId());
                   }
               } catch (IllegalStateException | GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException | IOException e) {
                   // A failure is reported to Crashlytics and leaves the cache empty, so the next
                   // construction retries the lookup.
                   FirebaseCrashlytics.getInstance().recordException(e);
                   e.printStackTrace();

               }
           }
       });

        thread.start();
    }

    @SuppressWarnings("unused")
    public static String getAdvertiserId() {
        return loadStr(keyAdvertiserId);
    }

    @SuppressWarnings("unused")
    public static String getAppsFlyerId() {
        // Returns an empty string when no instance has been created yet.
        if (context() != null) {
            return AppsFlyerLib.getInstance().getAppsFlyerUID(context());
        }
        return "";
    }

    /**
     * Reads the same preference file that saveStr writes. A missing key and a missing instance
     * both yield an empty string.
     */
    private static String loadStr(String key) {
        Context context = AdReferralGetter.context();
        if (context == null) return "";
        SharedPreferences pref = context.getSharedPreferences(sPrefFileName, Context.MODE_PRIVATE);
        return pref.getString(key, "");
    }

    private static void saveStr(String key, String value) {
        Context context = AdReferralGetter.context();
        if (context == null) return;
        SharedPreferences pref = context.getSharedPreferences(sPrefFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        // commit writes synchronously; when called from the lookup, this happens on the worker
        // thread.
        editor.commit();
    }

    // ****************************
    // *** Appsflyer Section Starts

    @SuppressWarnings("unused")
    public static void logFirstPurchase(String productId, String customerId) {
        // Sets the AppsFlyer customer user id before logging, so the event is attributed to that
        // customer. The product id is the only event value.
        AppsFlyerLib.getInstance().setCustomerUserId(customerId);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("product_id", productId);
        AppsFlyerLib.getInstance().logEvent(context(), "first_purchase", map);
    }

    @SuppressWarnings("unused")
    public static void logTutorialCompleted(String customerId) {
        AppsFlyerLib.getInstance().setCustomerUserId(customerId);
        AppsFlyerLib.getInstance().logEvent(context(), "tutorial_completed", null);
    }

    // *** Appsflyer Section Ends
    // ***************************

    static void log(String message) {
        Log.d("AdReferralGetter", message);
    }

    /**
     * Returns the application context held by the singleton, or null before any instance exists.
     */
    static Context context() {
        if (__this != null) {
            return __this.mApplicationContext;
        } else {
            return null;
        }
    }
}
