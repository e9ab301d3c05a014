/*
 * Checks that a non-launcher intent passed through LaunchActivity reaches the game with its data
 * and extras intact. It also checks that the first native call sets the content scale, and that
 * the splash is gone and the library loaded after one second of looper time.
 */
package com.ralvovex.experiment.ie3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.ralvovex.experiment.host.NativeGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launcherStartsTheGameWhichHidesTheSplashAfterFrames() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://other.example/x")).putExtra("k", "v");
        IEGameActivity game = Game.launch(intent).get();

        assertEquals(Uri.parse("https://other.example/x"), game.getIntent().getData());
        assertEquals("v", game.getIntent().getStringExtra("k"));
        float scale = game.getResources().getDisplayMetrics().xdpi / 150;
        // The expected text uses Java's float-to-string form of xdpi / 150, followed by false.
        assertEquals("nativeSetScale " + scale + " false", NativeGame.calls.get(0));
        assertEquals(1, game.mFlipper.getChildCount());
        Game.run(1000);
        assertEquals(0, game.mFlipper.getChildCount());
        assertTrue(IEGameActivity.sLibLoadOk);
    }
}
