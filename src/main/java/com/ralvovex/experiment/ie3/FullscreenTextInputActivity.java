/*
 * Shows a full-screen editor and returns the edited text to the caller. onCreate builds the layout
 * in code: a weighted, scrolling text field on the left and a centred done button on the right,
 * both seeded from the two intent extras. Several paths end in tryFinishTextInput: the done
 * button, the IME done action, the back key (through onBackPressed, the key listener and the inner
 * edit text's pre-IME hook) and onPause. tryFinishTextInput hides the keyboard, puts the current
 * text under sInputTextExtra with RESULT_OK and finishes. A flag lets its body run only once, so
 * later triggers during teardown do nothing.
 */
package com.ralvovex.experiment.ie3;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Activity to get user input via full screen text input.
 * Usage: start activity with sInputTextExtra and sDoneButtonLocaleExtra extras
 * and wait for your onActivityResult.
 */
public class FullscreenTextInputActivity extends Activity {
	/**
	 * Extra key used both ways: the caller passes the starting text under it, and the result
	 * intent returns the edited text under the same key.
	 */
	public static final String sInputTextExtra = "sInputTextExtra";
	/**
	 * Extra key for the done button's label, which is shown exactly as the caller passed it.
	 */
	public static final String sDoneButtonLocaleExtra = "sDoneButtonLocaleExtra";
	/**
	 * Raw pixels, not scaled by density; the text column gets it on every side but the right, and
	 * the button column gets it on all four sides.
	 */
	private static final int sPadding = 10;
	private EditTextWithBackDispatch mEditText;
	/**
	 * Set by the first call of tryFinishTextInput, so the result is set and finish runs once even
	 * when back, done and onPause fire one after another.
	 */
	private boolean mIsFinishing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.getWindow().getDecorView()
				.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}

		LinearLayout baseLayout = new LinearLayout(this);
		baseLayout.setOrientation(LinearLayout.HORIZONTAL);
		baseLayout.setBackgroundColor(Color.WHITE);

		LinearLayout textFieldLinearLayout = new LinearLayout(this);
		textFieldLinearLayout.setOrientation(LinearLayout.VERTICAL);
		textFieldLinearLayout.setPadding(sPadding,sPadding,0,sPadding);
		LinearLayout.LayoutParams textFieldParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// Zero width with weight 1 makes the text column take all the horizontal space left after
		// the button column has measured itself.
		textFieldParams.width = 0;
		textFieldParams.weight = 1;
		baseLayout.addView(textFieldLinearLayout, textFieldParams);

		ScrollView scrollView = new ScrollView(this);
		textFieldLinearLayout.addView(scrollView);

		mEditText = new EditTextWithBackDispatch(this);
		// Keeps the soft keyboard from switching to its own full-screen extract editor in
		// landscape, so this activity's field stays the one being edited.
		mEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		mEditText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		mEditText.setTextColor(Color.BLACK);
		mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		scrollView.addView(mEditText);

		LinearLayout buttonLinearLayout = new LinearLayout(this);
		buttonLinearLayout.setOrientation(LinearLayout.VERTICAL);
		buttonLinearLayout.setPadding(sPadding, sPadding, sPadding, sPadding);
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonParams.gravity = Gravity.CENTER;
		buttonLinearLayout.setGravity(Gravity.CENTER    );
		baseLayout.addView(buttonLinearLayout, buttonParams);

		Button doneButton = new Button(this);
		doneButton.setText(getIntent().getStringExtra(sDoneButtonLocaleExtra));
		doneButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				tryFinishTextInput();
			}
		});
		buttonLinearLayout.addView(doneButton);

		String initialText = getIntent().getStringExtra(sInputTextExtra);
		mEditText.setText(initialText);
		// Puts the cursor after the last character of the starting text.
		mEditText.setSelection(mEditText.getText().length());

		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					tryFinishTextInput();
					return true;
				}
				return false;
			}
		});

		mEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acting only on ACTION_UP lets the down event pass; returning true consumes the
				// up event.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					tryFinishTextInput();
					return true;
				}
				return false;
			}
		});

		setContentView(baseLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Focus is requested on every resume so the field is again the keyboard's target when the
		// activity comes back.
		mEditText.setFocusable(true);
		mEditText.setFocusableInTouchMode(true);
		mEditText.requestFocus();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen this way also commits the current text as an OK result instead of
		// dropping it.
		tryFinishTextInput();
	}

	@Override
	public void onBackPressed() {
		// Back returns the text as a result instead of cancelling.
		tryFinishTextInput();
	}

	void tryFinishTextInput() {
		if (mIsFinishing) {
			return;
		}
		mIsFinishing = true;

		// The keyboard is hidden before finish so it does not stay on screen over the calling
		// activity.
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		}

		Intent intent = new Intent();
		String result = mEditText.getText().toString();
		intent.putExtra(sInputTextExtra, result);
		setResult(RESULT_OK, intent);

		finish();
	}

	private class EditTextWithBackDispatch extends AppCompatEditText {
		public EditTextWithBackDispatch(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public EditTextWithBackDispatch(Context context) {
			super(context);
		}

		public EditTextWithBackDispatch(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		@Override
		public boolean onKeyPreIme(int keyCode, KeyEvent event) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				dispatchKeyEvent(event);
				return false;
			}
			return super.onKeyPreIme(keyCode, event);
		}
	};
}
