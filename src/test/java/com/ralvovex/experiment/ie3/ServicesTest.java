/*
 * Robolectric tests of how the game activity reaches its outside services: analytics, attribution,
 * error reporting, push tokens, privacy opt-outs and device data. Each test drives the game
 * through the Game helper. It then checks the lines logged under a tag, read back with Game.log
 * and Game.count, and the native calls collected in NativeGame.calls. Many checks read these lists
 * by index, so they depend on how many lines earlier steps have logged and in what order.
 */
package com.ralvovex.experiment.ie3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.ralvovex.experiment.GameApplication;
import com.ralvovex.experiment.LaunchActivity;
import com.ralvovex.experiment.host.NativeGame;

import io.sentry.Sentry;
import io.sentry.SentryClient;
import io.sentry.event.Breadcrumb;
import io.sentry.event.Event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    /**
     * Wraps the link in a VIEW intent so the game starts as if it was opened from that link. The
     * controller is returned so that a test can pause and resume the activity.
     */
    static ActivityController<IEGameActivity> launch(String uri) throws Exception {
        return Game.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    @Test
    public void analyticsHits() throws Exception {
        launch("https://other.example/x");
        // The link is on another host and has no utm parameters, so the first screenview is
        // expected to name medium referral and the host as source.
        assertEquals("send {hitType=screenview, utm_medium=referral, utm_source=other.example}", Game.log("Tracker").get(0));
        launch("https://links.example/deeplink?utm_source=s&utm_campaign=c&x=1");
        // The check reads index 1, so exactly one line must come before the full link in that log.
        assertEquals("registerReferrer https://links.example/deeplink?utm_source=s&utm_campaign=c&x=1",
                Game.log("AdWordsConversionReporter").get(1));
        // ANDROID_ID is set before the transaction because the transaction ID checked below must
        // begin with this value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        // The flat array is read as key, value pairs, which become k1=v1 and k2=v2 in hit 3.
        Statistic.onPostEvent("ev", new String[] {"k1", "v1", "k2", "v2"});
        EXGoogleAnalytics.Instance().postTransaction("gems", 0.99);
        IEGameActivity.logFirebaseAnalyticsEvent("tutorial");
        List<String> hits = Game.log("Tracker");
        // The second screenview takes its campaign and source from the utm parameters; the extra
        // x=1 does not appear.
        assertEquals("send {hitType=screenview, utm_campaign=c, utm_source=s}", hits.get(1));
        assertEquals("send {Flurry Event=ev, k1=v1, k2=v2}", hits.get(3));
        // Captures the transactionId value up to the next comma or closing brace, so the exact
        // hits can be rebuilt below.
        String id = hits.get(4).replaceAll(".*transactionId=([^,}]*).*", "$1");
        // For example, a1b2 followed by 1712.345678 matches; either a dot or a comma is accepted
        // before the six final digits.
        assertTrue(id.matches("a1b2[0-9]+[.,][0-9]{6}"));
        // The transaction hit is expected to still carry Flurry Event=ev from the event posted
        // above.
        assertEquals("send {Flurry Event=ev, affiliation=In-app Store, currencyCode=USD, hitType=transaction, revenue=0.99, "
                + "transactionId=" + id + "}", hits.get(4));
        // The item hit must share the transaction's ID, with quantity 1 and the same price.
        assertEquals("send {Flurry Event=ev, category=Transaction, currencyCode=USD, hitType=item, name=Transaction, price=0.99, "
                + "quantity=1, sku=gems, transactionId=" + id + "}", hits.get(5));
        // A Firebase event logged with only a name is expected to log its parameters as null.
        assertEquals("logEvent tutorial null", Game.log("FirebaseAnalytics").get(0));
    }

    @Test
    public void userAndSession() throws Exception {
        ActivityController<IEGameActivity> game = launch("https://any.example/?ref=R9");
        // The signup flag is expected to be stored as soon as the launch ends, before any frames
        // run.
        assertTrue(Cocos2dxHelper.getBoolForKey("SIGNUPEVENTSENT", false));
        // Nanigans logs nothing until queued work runs.
        assertEquals(Collections.emptyList(), Game.log("NanigansEventManager"));
        Statistic.onPostUser("u1");
        Game.run(10);
        // Index 0 is skipped; the only later native call expected is the ref value R9 from the
        // link, posted as a notification.
        assertEquals(Arrays.asList("nativePostNotification R9"), NativeGame.calls.subList(1, NativeGame.calls.size()));
        // The order matters: creation, then the user id posted above, then the launch.
        assertEquals(Arrays.asList("onApplicationCreate 000000000000000 156324", "setUserId u1", "trackAppLaunch"),
                Game.log("NanigansEventManager"));
        game.pause();
        // Pausing right after the launch is expected to log the short-session marker.
        assertTrue(Game.log("IEGameActivity").contains("!!       |short session|        !!"));
        game.resume();
        Game.glResume();
        // Resuming the activity and the GL view adds a second trackAppLaunch.
        assertEquals(2, Game.count("NanigansEventManager", "trackAppLaunch"));
        Statistic.onLogError("bad", "trace");
        assertEquals(Arrays.asList("onLogError: bad : trace"), Game.log("Statistic"));
    }

    @Test
    public void attribution() throws Exception {
        // Resets first so that the AppsFlyer id starts out empty for this test.
        Game.reset();
        assertEquals("", AdReferralGetter.getAppsFlyerId());
        Game.launch();
        // containsAll ignores order and extra lines; it only requires that init and start appear.
        assertTrue(Game.log("AppsFlyerLib").containsAll(Arrays.asList("init appsflyer-dev-key null", "start")));
        // Polls up to 100 × 10 ms, about one second, because the advertiser id may still be empty
        // when launch returns.
        for (int i = 0; i < 100 && AdReferralGetter.getAdvertiserId().isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertEquals("AdvertiserId = " + AdReferralGetter.getAdvertiserId(), Game.log("AdReferralGetter").get(0));
        String uid = AdReferralGetter.getAppsFlyerId();
        Game.launch();
        // A second launch must not fetch the advertising id again, and it keeps the same non-empty
        // AppsFlyer id.
        assertEquals(1, Game.count("AdvertisingIdClient", "getAdvertisingIdInfo"));
        assertEquals(uid, AdReferralGetter.getAppsFlyerId());
        assertFalse(uid.isEmpty());
        AdReferralGetter.logFirstPurchase("p1", "c1");
        AdReferralGetter.logTutorialCompleted("c2");
        List<String> log = Game.log("AppsFlyerLib");
        // Each call is expected to set the customer user id before logging its event; the tutorial
        // event has no parameters, so it logs null.
        assertEquals(Arrays.asList("setCustomerUserId c1", "logEvent first_purchase {product_id=p1}",
                "setCustomerUserId c2", "logEvent tutorial_completed null"), log.subList(log.size() - 4, log.size()));
    }

    @Test
    public void errorReporting() throws Exception {
        IEGameActivity game = Game.launch().get();
        SentryClient client = Sentry.getStoredClient();
        assertEquals(Arrays.asList("Release", "Release", "4.0519"),
                Arrays.asList(client.getEnvironment(), client.getServerName(), client.getRelease()));
        final List<Event> events = new ArrayList<>();
        // add returns true, and true && false is false, so each event is recorded here and none is
        // sent.
        client.addShouldSendEventCallback(event -> events.add(event) && false);

        // The last argument 8 is expected to give abi arm64-v8a, and 4 gives armeabi-v7a further
        // below.
        SentryLogger.setScope("u1", "sk", "", "", "gpu1", "", 8);
        Map<String, String> tags = Sentry.getContext().getTags();
        // The keys are sorted through a TreeSet so the check does not depend on the map's order.
        assertEquals("[abi, advertising_id, device_id, gpu, screen_resolution, session_key, user_id]",
                new java.util.TreeSet<>(tags.keySet()).toString());
        assertEquals("arm64-v8a", tags.get("abi"));
        assertEquals(game.mGLView.getWidth() + "x" + game.mGLView.getHeight(), tags.get("screen_resolution"));
        assertEquals("u1", Sentry.getContext().getUser().getId());
        SentryLogger.setScope("u1", "", "", "", "", "", 4);
        assertEquals("armeabi-v7a", Sentry.getContext().getTags().get("abi"));

        SentryLogger.addToLog(2, "warned");
        SentryLogger.errorEvent("boom", "", 0);
        // The level-2 line is expected to become a WARNING breadcrumb on the next error event.
        assertEquals(Breadcrumb.Level.WARNING, events.get(0).getBreadcrumbs().get(0).getLevel());
        assertEquals(Event.Level.ERROR, events.get(0).getLevel());
        assertEquals("x1", events.get(0).getTags().get("error_level"));
        SentryLogger.errorEvent("boom", "x3", 1);
        // No breadcrumbs are expected to be left in the context after the second error event.
        assertEquals(Collections.emptyList(), Sentry.getContext().getBreadcrumbs());

        // Level 3 is expected to add no event, since the total below counts only the two error
        // events and the lag events.
        SentryLogger.logJava(3, "ignored");
        for (int i = 0; i < 5; i++) {
            SentryLogger.logJava(7, "lag " + i + ".5ms");
        }
        // The five lag messages differ only in their numbers, yet they add just three events (2 +
        // 3 = 5).
        assertEquals(5, events.size());
        // The numbers are stripped from the message, so "lag 4.5ms" is reported as "lag ms".
        assertEquals("lag ms", events.get(4).getMessage());
        // The three repeats carry error_level 1, 2 and 4.
        assertEquals(Arrays.asList("1", "2", "4"), Arrays.asList(events.get(2).getTags().get("error_level"),
                events.get(3).getTags().get("error_level"), events.get(4).getTags().get("error_level")));
        SentryLogger.logJava(5, "w");
        List<Breadcrumb> breadcrumbs = Sentry.getContext().getBreadcrumbs();
        // Level 5 is expected to become a WARNING breadcrumb at the end of the list.
        assertEquals(Breadcrumb.Level.WARNING, breadcrumbs.get(breadcrumbs.size() - 1).getLevel());
    }

    @Test
    public void pushToken() throws Exception {
        IEGameActivity game = Game.launch().get();
        game.idsAvailable("player", "registration");
        // Robolectric records started services without running them, so the test takes the started
        // intent and runs the service by hand.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(IERegistrationIntentService.class, start).create().get().onHandleIntent(start);
        Game.run(10);
        List<String> facebook = Game.log("AppEventsLogger");
        // The registration id reaches Facebook as 32 hex digits.
        assertTrue(facebook.get(facebook.size() - 1).matches("setPushNotificationsRegistrationId [0-9a-f]{32}"));
        GCMIntentService.onPostNewPushId("push-1");
        Game.run(10);
        assertEquals("nativePostNewPushId push-1", NativeGame.calls.get(NativeGame.calls.size() - 1));

        ((GameApplication) RuntimeEnvironment.getApplication()).notificationOpened();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), open.getComponent().getClassName());
        // NEW_TASK is required because the activity is started from the application context, not
        // from an activity.
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        Game.reset();
        GCMIntentService.onPostNewPushId("push-2");
        Game.run(10);
        // After reset no native call at all is expected, including one for the new push id.
        assertEquals(Collections.emptyList(), NativeGame.calls);
    }

    @Test
    public void ccpaOnlyWhileTheGameLives() throws Exception {
        Game.launch();
        IEGameActivity.disableCcpa(true);
        IEGameActivity.disableCcpa(false);
        Game.reset();
        IEGameActivity.disableCcpa(true);
        // Indices 2 and 3 are read, so two earlier lines must be in each log. Passing true gives
        // empty options and passing false gives LDU.
        assertEquals(Arrays.asList("setDataProcessingOptions []", "setDataProcessingOptions [LDU] 0 0"), Game.log("FacebookSdk").subList(2, 4));
        assertEquals(Arrays.asList("setMetaData do_not_sell false", "setMetaData do_not_sell true"), Game.log("IronSource").subList(2, 4));
        // A size of 4 shows that the call made after reset added nothing.
        assertEquals(4, Game.log("IronSource").size());
    }

    @Test
    public void deviceData() throws Exception {
        Game.launch();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        // The device id is expected to equal the ANDROID_ID just set. The delimiter code is turned
        // back into a char, and online and Wi-Fi are read as 1 and 0.
        assertEquals(Arrays.asList("4.0519", "a1b2", "a1b2", ".", "en", Build.VERSION.RELEASE, Build.MODEL, "1", "0", ""),
                Arrays.asList(DeviceData.getVersion(), DeviceData.getDeviceId(), DeviceData.getAndroidID(),
                        String.valueOf((char) DeviceData.getDecimalDelimiterCode()), DeviceData.getSystemLocale(),
                        DeviceData.getOsVersion(), DeviceData.getDeviceModel(), "" + DeviceData.isOnline(),
                        "" + DeviceData.getIsWiFi(), DeviceData.getRawAdIntent()));
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        // With the Wi-Fi network info removed, getIsWiFi still gives 0.
        assertEquals(0, DeviceData.getIsWiFi());
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=x");
        RuntimeEnvironment.getApplication().sendBroadcast(referrer);
        Game.run(10);
        // After the queued work runs, the install referrer broadcast is kept as the intent's URI
        // form.
        assertEquals(referrer.toUri(0), DeviceData.getRawAdIntent());
    }
}
