/*
 * Robolectric tests of the game activity's static entry points: fullscreen text input, the user-id
 * dialog, the clipboard, links, notch insets, vibration, the keep-screen-on flag, content scale
 * and closing the app. Before each test a game is launched and the recorded native calls are
 * cleared. As a result, NativeGame.calls holds only what the test itself triggers.
 */
package com.ralvovex.experiment.ie3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ralvovex.experiment.host.NativeGame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    ActivityController<IEGameActivity> game;

    @Before
    public void start() throws Exception {
        game = Game.launch();
        NativeGame.calls.clear();
    }

    /**
     * Opens the fullscreen input with an initial text and appends "+". It then ends the input with
     * the OK button (how 0), the IME done action (1) or the back key (any other value), and each
     * path must finish with RESULT_OK. The game is paused before the result arrives, so any
     * delivery to native code has to wait for a later resume.
     */
    String input(String initial, int how) {
        IEGameActivity.showFullscreenTextInput(initial, "OK!");
        ShadowActivity.IntentForResult request = shadowOf(game.get()).getNextStartedActivityForResult();
        FullscreenTextInputActivity input = Robolectric.buildActivity(FullscreenTextInputActivity.class, request.intent).setup().get();
        ArrayList<View> views = new ArrayList<>();
        // The first search finds the edit field holding the initial text, at index 0. The second
        // finds the button labelled "OK!", at index 1.
        input.getWindow().getDecorView().findViewsWithText(views, initial, View.FIND_VIEWS_WITH_TEXT);
        input.getWindow().getDecorView().findViewsWithText(views, "OK!", View.FIND_VIEWS_WITH_TEXT);
        EditText text = (EditText) views.get(0);
        text.append("+");
        if (how == 0) {
            views.get(1).performClick();
        } else if (how == 1) {
            text.onEditorAction(EditorInfo.IME_ACTION_DONE);
        } else {
            text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        assertTrue(input.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
        game.pause();
        // receiveResult matches the pending request by its intent. The method returns the text
        // extra that the input activity put in its result.
        shadowOf(game.get()).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(input).getResultIntent());
        return shadowOf(input).getResultIntent().getStringExtra(FullscreenTextInputActivity.sInputTextExtra);
    }

    @Test
    public void fullscreenInputReachesTheGameOnceAfterTheGLResume() throws Exception {
        assertEquals("a+", input("a", 0));
        assertEquals("b+", input("b", 1));
        assertEquals("c+", input("c", 2));
        // Three results arrived while paused. A resume alone delivers nothing. Two full resume
        // cycles then deliver only the last text, "c+", and only once.
        game.resume();
        assertEquals(Arrays.asList(), NativeGame.calls);
        Game.glResume();
        game.pause().resume();
        Game.glResume();
        Game.run(10);
        assertEquals(Arrays.asList("nativeOnTextEntered c+"), NativeGame.calls);
    }

    @Test
    public void userIdDialogSendsTheEditedId() {
        // The array holds the title, the message and the initial id, in that order. The dialog
        // cannot be cancelled.
        IEGameActivity.showInputUserIdDialog(new String[] {"Title", "Message", "id-1"});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("Title", shadowOf(dialog).getTitle().toString());
        EditText field = (EditText) shadowOf(dialog).getView();
        assertEquals("id-1", field.getText().toString());
        field.setText("id-2");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper is advanced before the check. The edited id, not the initial one, is
        // delivered as a single text-entered call.
        Game.run(10);
        assertEquals(Arrays.asList("nativeOnTextEntered id-2"), NativeGame.calls);
    }

    String pasteOnANewThread() throws Exception {
        // Both pastes run on a new thread that has no looper. The result "copiedcopied" shows that
        // pasting works off the main thread and does not consume the clip.
        FutureTask<String> twice = new FutureTask<>(() -> IEGameActivity.pasteTextFromClipboard() + IEGameActivity.pasteTextFromClipboard());
        new Thread(twice).start();
        return twice.get();
    }

    @Test
    public void clipboardCopiesAndPastesPlainTextFromAnyThread() throws Exception {
        // An empty clipboard pastes as "". A clip that holds an intent instead of text also pastes
        // as "".
        assertEquals("", IEGameActivity.pasteTextFromClipboard());
        IEGameActivity.copyTextToClipboard("copied");
        assertEquals("copied", IEGameActivity.pasteTextFromClipboard());
        assertEquals("copied", IEGameActivity.pasteTextFromClipboard());
        assertEquals("copiedcopied", pasteOnANewThread());
        ClipboardManager clipboard = (ClipboardManager) game.get().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newIntent("intent", new Intent("x")));
        assertEquals("", IEGameActivity.pasteTextFromClipboard());
    }

    @Test
    public void linksAndDeviceCalls() {
        // openUrl returns 1 after starting a VIEW intent for the URL and 0 for an empty string.
        assertEquals(1, IEGameActivity.openUrl("https://example.com/a"));
        Intent view = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.com/a"), view.getData());
        assertEquals(0, IEGameActivity.openUrl(""));
        // openFBGroup starts a VIEW intent for a fixed page URL.
        IEGameActivity.openFBGroup();
        assertEquals(Uri.parse("https://social.example/gamepage/"), shadowOf(game.get()).getNextStartedActivity().getData());

        // All four notch insets are 0 on the test device, so their sum is 0.
        assertEquals(0, IEGameActivity.getLeftNotch() + IEGameActivity.getRightNotch()
                + IEGameActivity.getTopNotch() + IEGameActivity.getBottomNotch());
        // The vibrator records the requested duration in milliseconds.
        IEGameActivity.vibrate(120);
        assertEquals(120, shadowOf((android.os.Vibrator) game.get().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // loskSuspend sets FLAG_KEEP_SCREEN_ON on the window and unlockSuspend clears it.
        game.get().loskSuspend();
        assertTrue((game.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        game.get().unlockSuspend();
        assertEquals(0, game.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Content scale is the horizontal dpi divided by 150. For example, 240 dpi gives 1.6.
        assertEquals(game.get().getResources().getDisplayMetrics().xdpi / 150, IEGameActivity.getContentScale(), 0);
        // closeApp finishes the game activity with RESULT_CANCELED.
        IEGameActivity.closeApp();
        assertTrue(game.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(game.get()).getResultCode());
    }
}
