/*
 * Robolectric tests for cloud key-value saving, the backup agent's native hooks, splash-screen
 * timing and the renderer's draw gating. Each test starts from Game.reset or Game.launch, so
 * singletons left by earlier tests are cleared. The tests then drive the main looper with
 * Game.run. They check results through NativeGame.calls, shadowed system services and log-line
 * counts from Game.count.
 */
package com.ralvovex.experiment.ie3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.os.ParcelFileDescriptor;

import com.ralvovex.experiment.host.NativeGame;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;

@RunWith(RobolectricTestRunner.class)
public class CloudSplashTest {
    @Test
    public void cloudSaveKeepsValuesInTheServerPrefsAndAsksForBackup() throws Exception {
        // Before launch, a save has no effect, and a read returns "" rather than the given default
        // "d".
        Game.reset();
        CloudController.setStringInvoke("k", "v");
        assertEquals("", CloudController.getStringInvoke("k", "d"));
        Game.launch();
        CloudController.setStringInvoke("k", "v");
        assertEquals("v", CloudController.getStringInvoke("k", "d"));
        assertEquals("d", CloudController.getStringInvoke("other", "d"));
        Context context = RuntimeEnvironment.getApplication();
        // After launch, the value is in the "Release" preferences file. The save before launch
        // made no request, so the backup manager counts exactly one dataChanged.
        assertEquals("v", context.getSharedPreferences("Release", Context.MODE_PRIVATE).getString("k", null));
        assertEquals(1, shadowOf(new BackupManager(context)).getDataChangedCount());
    }

    @Test
    public void backupAgentRunsThePrefsHelperThenTheNativeHooksOnceLoaded() throws Exception {
        Game.reset();
        SharedPrefBackupAgent agent = Robolectric.buildBackupAgent(SharedPrefBackupAgent.class).create().get();
        ParcelFileDescriptor state = ParcelFileDescriptor.open(new File(agent.getFilesDir(), "state"),
                ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE);
        // Backup and restore run once with the library marked unloaded and once marked loaded.
        // Only the loaded pass reaches native code, so each hook is recorded exactly once.
        for (boolean loaded : new boolean[] {false, true}) {
            IEGameActivity.sLibLoadOk = loaded;
            agent.onBackup(null, BackupDataOutputFactory.newInstance(), state);
            // The restored entity key starts with "prefs:". Since no "Couldn't find helper" line
            // is logged, a helper is registered under "prefs".
            agent.onRestore(BackupDataInputBuilder.newBuilder().addEntity(BackupDataEntity.create("prefs:Release", "x")).build(), 1, state);
        }
        assertEquals(Arrays.asList("nativeOnBackup", "nativeOnRestore"), NativeGame.calls);
        assertEquals(0, Game.count("BackupHelperDispatcher", "Couldn't find helper"));
    }

    @Test
    public void splashHidesAfterTheThirdTickAndShowsOnPauseAndResume() throws Exception {
        ActivityController<IEGameActivity> game = Game.launch();
        IEGameActivity activity = game.get();
        assertEquals(1, activity.mFlipper.getChildCount());
        // The looper steps 1 ms at a time until the fourth frame is drawn. The 1000-step cap makes
        // a stalled renderer fail the asserts instead of hanging the test.
        for (int i = 0; i < 1000 && Game.count("Cocos2dxRenderer", "onDrawFrame") < 4; i++) {
            Game.run(1);
        }
        // The fourth frame, tick 3, asked for the hide, which runs 400 ms later.
        Game.run(399);
        // After 399 of the 400 ms, the splash is still a child of the flipper. Two more
        // milliseconds cross the delay and remove it.
        assertEquals(1, activity.mFlipper.getChildCount());
        Game.run(2);
        assertEquals(0, activity.mFlipper.getChildCount());
        // Pausing puts the splash back at once. After resume it stays until GL has resumed and
        // enough frames have ticked.
        game.pause();
        assertEquals(1, activity.mFlipper.getChildCount());
        Game.run(1000);
        game.resume();
        Game.glResume();
        assertEquals(1, activity.mFlipper.getChildCount());
        Game.run(1000);
        assertEquals(0, activity.mFlipper.getChildCount());
    }

    @Test
    public void splashStillShowingAtTick100ClosesTheApp() throws Exception {
        IEGameActivity activity = Game.launch().get();
        // Ticks 0 through 99 leave the game running. Tick 100, with the splash still up, finishes
        // the activity with RESULT_CANCELED.
        for (int tick = 0; tick < 100; tick++) {
            Splash.__this.onHideSplash();
        }
        assertFalse(activity.isFinishing());
        Splash.__this.onHideSplash();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void rendererDrawsOnlyAfterNativeInitAndWhileResumed() throws Exception {
        IEGameActivity activity = Game.launch().get();
        // Reflection reads AdReferralGetter's private mNativeLib flag, which turns true in
        // onSurfaceCreated.
        Field nativeLib = AdReferralGetter.class.getDeclaredField("mNativeLib");
        nativeLib.setAccessible(true);
        CocosRenderer renderer = new CocosRenderer();
        // The draw before onSurfaceCreated logs nothing. Of the three later draws, the one between
        // handleOnPause and handleOnResume is also skipped, so the count ends at 2.
        renderer.onDrawFrame(null);
        assertEquals(0, Game.count("Cocos2dxRenderer", "onDrawFrame"));
        assertFalse(nativeLib.getBoolean(AdReferralGetter.__this));
        renderer.onSurfaceCreated(null, null);
        assertTrue(nativeLib.getBoolean(AdReferralGetter.__this));
        renderer.onDrawFrame(null);
        renderer.handleOnPause();
        renderer.onDrawFrame(null);
        renderer.handleOnResume();
        renderer.onDrawFrame(null);
        assertEquals(2, Game.count("Cocos2dxRenderer", "onDrawFrame"));
    }
}
