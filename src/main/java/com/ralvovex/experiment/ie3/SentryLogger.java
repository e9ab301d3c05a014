/*
 * Reports errors and breadcrumbs to Sentry through one client whose context manager hands every
 * thread the same Context object. After init, setScope tags that context with session and device
 * data and resets the per-message error counts. addToLog and logJava record breadcrumbs. A
 * critical logJava message goes to postErrorJava, which counts repeats of each digit-stripped
 * message and sends an event only at counts 1, 2, 4, 8 and so on. Each event sent that way clears
 * the breadcrumbs. sErrCounter is guarded by locking that shared Context.
 */
package com.ralvovex.experiment.ie3;

import com.ralvovex.experiment.R;

import io.sentry.Sentry;
import io.sentry.SentryClient;
import io.sentry.android.AndroidSentryClientFactory;
import io.sentry.context.Context;
import io.sentry.context.ContextManager;
import io.sentry.dsn.Dsn;
import io.sentry.event.Breadcrumb;
import io.sentry.event.BreadcrumbBuilder;
import io.sentry.event.Event;
import io.sentry.event.EventBuilder;
import io.sentry.event.UserBuilder;

import java.util.HashMap;

public class SentryLogger {

    /**
     * Maps a message, with its digits and dots removed, to how many times postErrorJava has seen
     * it since the last setScope; every access locks Sentry.getContext().
     */
    static final HashMap<String, Integer> sErrCounter = new HashMap<String, Integer>();
    public static void init(IEGameActivity parent) {
        // SClientFactory replaces the default context manager, so the context that later calls tag
        // and fill is a single shared instance rather than one per thread.
        SentryClient client = Sentry.init(parent.getString(R.string.SentryDSN), new SClientFactory(parent));
        String svr_name = parent.getString(R.string.GameServerName);
        client.setEnvironment(svr_name);
        client.setRelease(DeviceData.getVersion());
        client.setServerName(svr_name);
    }

    /**
     * Every String argument must be non-null, since isEmpty is called on it; an empty value leaves
     * that tag unset. IEGameActivity.__this and its mGLView must already exist for the resolution
     * tag.
     */
    public static void setScope(String id, String session_key, String cache_url, String deploy_time, String gpu, String screen_type, int p_size) {
        // Locking the context object is what makes this consistent with postErrorJava, because
        // SContextManager returns the same object for every call.
        synchronized(Sentry.getContext()) {
            sErrCounter.clear();
        }
        Context context = Sentry.getContext();
        if (!session_key.isEmpty())
            context.addTag("session_key", session_key);
        if (!cache_url.isEmpty())
            context.addTag("cache_url", cache_url);
        if (!deploy_time.isEmpty())
            context.addTag("deploy_time", deploy_time);
        if (!gpu.isEmpty())
            context.addTag("gpu", gpu);
        if (!screen_type.isEmpty())
            context.addTag("screen_type", screen_type);
        // A pointer size of 8 bytes is tagged as the 64-bit ABI; any other value, such as 4, is
        // tagged armeabi-v7a.
        context.addTag("abi", (p_size == 8) ? "arm64-v8a" : "armeabi-v7a");
        context.addTag("user_id", id);
        context.addTag("advertising_id", AdReferralGetter.getAdvertiserId());
        context.addTag("device_id", DeviceData.getDeviceId());
        context.addTag("screen_resolution", String.format("%dx%d", IEGameActivity.__this.mGLView.getScreenWidth(), IEGameActivity.__this.mGLView.getScreenHeight()));
        context.setUser(new UserBuilder()
                                .setId(id)
                                .build());
    }

    public static void addToLog(int level, String msg) {
        Breadcrumb.Level bc_level;

        // Codes 1 to 4 run from INFO up to CRITICAL; 0, negatives and anything above 4 fall back
        // to DEBUG.
        switch (level) {
        case 1:
            bc_level = Breadcrumb.Level.INFO;
            break;
        case 2:
            bc_level = Breadcrumb.Level.WARNING;
            break;
        case 3:
            bc_level = Breadcrumb.Level.ERROR;
            break;
        case 4:
            bc_level = Breadcrumb.Level.CRITICAL;
            break;
        default:
            bc_level = Breadcrumb.Level.DEBUG;
            break;
        }

        Sentry.getContext().recordBreadcrumb(
            new BreadcrumbBuilder()
                .setLevel(bc_level)
                .setCategory("ie3")
                .setMessage(msg)
                .build()
        );
    }

    /**
     * An empty error_level is tagged as "x1". Any nonzero clear_bc drops the recorded breadcrumbs
     * after the capture, so the next event starts with a fresh trail.
     */
    public static void errorEvent(String msg, String error_level, int clear_bc) {
        Sentry
            .capture(new EventBuilder()
                     .withMessage(msg)
                     .withTransaction("")
                     .withLevel(Event.Level.ERROR)
                     .withTag("error_level",
                              error_level.isEmpty() ? "x1" : error_level));
        if (clear_bc != 0)
            Sentry.getContext().clearBreadcrumbs();
    }

    public static void logJava(int level, String msg) {
        // This scale is offset from addToLog's: 4 to 7 map to INFO through CRITICAL, below 4 is
        // dropped, and above 7 keeps the INFO default.
        if (level < 4)
            return;

        Breadcrumb.Level bc_level = Breadcrumb.Level.INFO;
        switch (level) {
        case 4: bc_level = Breadcrumb.Level.INFO; break;
        case 5: bc_level = Breadcrumb.Level.WARNING; break;
        case 6: bc_level = Breadcrumb.Level.ERROR; break;
        case 7: bc_level = Breadcrumb.Level.CRITICAL; break;
        default: ;
        }

        Sentry.getContext().recordBreadcrumb(
            new BreadcrumbBuilder()
                .setLevel(bc_level)
                .setCategory("ie3")
                .setMessage(msg)
                .build()
        );

        if (bc_level == Breadcrumb.Level.CRITICAL) {
            postErrorJava(msg);
        }
    }

    public static void postErrorJava(String msg) {
        // Stripping digits and dots groups messages that differ only in numbers: "load 3.5s" and
        // "load 12s" both become "load s" and share one count.
        msg = msg.replaceAll("[\\d.]", "");

        final int counter;
        synchronized(Sentry.getContext()) {
            int counter_local = sErrCounter.containsKey(msg) ? sErrCounter.get(msg) : 0;
            sErrCounter.put(msg, ++counter_local);
            counter = counter_local;
        }

        // Sends on counts 1, 2, 4, 8…, so a message that repeats 10 times produces 4 events, each
        // tagged with its count.
        if (isPow2(counter)) {
            errorEvent(msg, String.valueOf(counter), 1);
        }
    }

    static class SClientFactory extends AndroidSentryClientFactory {
        SClientFactory( android.content.Context ctx) {
            super(ctx);
        }

        @Override
        protected ContextManager getContextManager(Dsn dsn) {
            return new SContextManager();
        }
    }

    static class SContextManager implements ContextManager {
        /**
         * The 500 is the breadcrumb limit passed to the Sentry Context constructor; older
         * breadcrumbs are dropped beyond it.
         */
        private final Context context = new Context(500);
        @Override
        public Context getContext() {
            return context;
        }

        @Override
        public void clear() {
            context.clear();
        }

    }

    /**
     * Doubles y from 1 until it meets or passes x. For x = 6, y goes 2, 4, 8 and the result is
     * false. For x of 0 or below the loop never runs, so the result is false.
     */
    protected static boolean isPow2(int x) {
        if (1 == x)
            return true;

        int y = 1;
        while (y < x) {
            y <<= 1;
            if (y == x)
                return true;
        }
        return false;
    }
}
