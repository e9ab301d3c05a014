/*
 * Main game activity: it hosts the Cocos2d-x GL view and bridges Android services to native game
 * code. onCreate loads the native library, stores itself in the static __this that the static
 * bridge methods use, and creates the service singletons. Pause and resume forward lifecycle
 * events to those services; resume restarts GL after a short timer. Static helpers called from
 * native code open URLs, read display cutout insets, vibrate, use the clipboard, and show a dialog
 * or the full-screen editor. The editor's result is stored in onActivityResult and sent to native
 * code on the next resume.
 */
package com.ralvovex.experiment.ie3;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ralvovex.experiment.ie3.adHelper.IronSourceIntegration;
import com.ralvovex.experiment.ie3.alarm.LostAlarmManager;
import com.ralvovex.experiment.ie3.billing.InApp;
import com.ralvovex.experiment.ie3.imagePicker.AndroidImagePicker;
import com.ralvovex.experiment.ie3.zendeskIntegration.ZendeskIntegration;

import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditBox;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class IEGameActivity extends Cocos2dxActivity {
    /**
     * Native library loaded in onCreate; the native methods declared here and in the other classes
     * can be called only after that load.
     */
    public static final String sLibraryName = "chibiisland";
    static private final String sFBAppId =
        "com.facebook.katana";

    static private final String sFBGroupId =
        "FB_GROUP_ID_PLACEHOLDER";
    	static private final String sFBGroupURL =
    			"https://social.example/gamepage/";
    /**
     * The running instance, set after the library loads and cleared in onDestroy; the static
     * bridge methods reach the activity through it, and only some of them check it for null first.
     */
    static public IEGameActivity __this;
    static public boolean sLibLoadOk = false;
    
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Ratio of the screen's horizontal dpi to 150, passed to native code as its scale; an xdpi of
     * 300 gives 2.0.
     */
    static private float mContentScale = 1;
    /**
     * Screen size in pixels, captured once in onCreate; onResume compares the two to force
     * landscape when the activity started in portrait.
     */
    static  public float mWidth = 0;
    static public  float mHeight = 0;
    public Cocos2dxGLSurfaceView mGLView = null;
    private Timer mResumeTimer;
    static private Context context;

    public static native void nativeSetScale(float scale, boolean isTablet);
    public static native void nativeOnTextEntered(String text);

    /**
     * Request code that matches the full-screen editor's result in onActivityResult.
     */
    static final private int sFullscreenTextInputRequestCode = 42531;
    static private String mInputTextToSend;
    /**
     * Pending text handoff: onActivityResult fills mInputTextToSend and sets this flag, and
     * trySendInputTextToGame sends the text once and clears both.
     */
    static private boolean mInputTextSendNeeded = false;

		ViewFlipper mFlipper = null;

		protected void onCreate(Bundle savedInstanceState) {
				Log.d("IEGameActivity", "______________________");
				Log.d("IEGameActivity", "onCreate ");
				Log.d("IEGameActivity", "______________________");

				// If an instance is already recorded, the process kills itself here, before any
				// further setup.
				if (__this != null) {
						android.util.Log.d("chibi island", "IEGameActivity::onCreate launch second instance ");
						int pid = android.os.Process.myPid();
						android.os.Process.killProcess(pid);
				}

        context = getApplicationContext();
        SentryLogger.init(IEGameActivity.this);

        Log.d("IEGameActivity", String.format("LOAD NATIVE LIBRARY %s", sLibraryName));
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        double tLoadStart = Utils.time();
				// The library is loaded and __this is set before super.onCreate runs.
				System.loadLibrary(sLibraryName);
				Log.d("IEGameActivity", String.format("lib load time %8f",  (Utils.time() - tLoadStart)));
        sLibLoadOk = true;
        __this = this;
				System.setProperty("org.apache.commons.logging.simplelog.log.httpclient.wire.header", "debug");
				System.setProperty("org.apache.commons.logging.simplelog.log.httpclient.wire", "debug");
				onChangeUIListener();
				mWidth = getResources().getDisplayMetrics().widthPixels;
        mHeight =getResources().getDisplayMetrics().heightPixels;
        super.onCreate(savedInstanceState);
        AdReferralGetter.refreshContext(this,false);

        AppsFlyerLib.getInstance().sendPushNotificationData(this);
        // The shared GL surface used by queueEvent callers, including GCMIntentService and
        // trySendInputTextToGame.
        mGLView = Cocos2dxGLSurfaceView.getInstance();
        mContentScale = getResources().getDisplayMetrics().xdpi / 150;
        Utils.log("getDisplayMetrics().density = " + mContentScale);
				nativeSetScale(mContentScale, false);

			// The ViewFlipper is added over the existing content as a full-size layer and kept in
			// mFlipper.
			addContentView(mFlipper =new ViewFlipper(this), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
       		initServices();
		}
	void setFlagFullscreen(){
		// The immersive flags below need KitKat, so on older versions the method does nothing.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			return; //No Fullscreen below kitkat
		}
    try {
      this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
          | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
          | View.SYSTEM_UI_FLAG_FULLSCREEN);

      // From Android P on, the layout also extends into short-edge display cutouts; the getNotch
      // helpers report the insets that native code must keep clear.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
      }
    } catch(Exception ex) {
      // A failure is reported to Crashlytics and otherwise ignored, leaving the system bars as
      // they were.
      FirebaseCrashlytics.getInstance().recordException(ex);
      ex.printStackTrace();
    }
	}
	public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // The flags are applied again whenever the window regains focus, because another window can
    // bring the bars back.
    if (hasFocus) {
        setFlagFullscreen();
    }
	}
	/**
	 * Register a listener for changes in the system's UI visibility
	 */
	public void onChangeUIListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                /**
                 * @param visibility the new flags that are active
                 */
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // Whenever the fullscreen flag is cleared and the bars reappear, they are
                    // hidden again, so the game keeps the whole screen.
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        setFlagFullscreen();
                    }
                }
            });

            setFlagFullscreen();
        }
    }

    /**
     * Creates the singletons in this order, with InApp after Statistic; the current intent is
     * processed last, after Statistic exists.
     */
    void initServices(){

        Splash.createInstanceWithContext(this).showSplash();
          	CookieSyncManager.createInstance(this);
          	Statistic.createInstanceWithContext(this);
          	InApp.createInstanceWithContext(this);//after Statistic
				CloudController.createInstanceWithContext(this);
        LostAlarmManager.createInstanceWithContext(this);
				TTFacebook.createInstanceWithContext(this);
				IronSourceIntegration.createInstanceWithContext(this);
				AndroidImagePicker.createInstanceWithContext(this);
        ZendeskIntegration.createInstanceWithContext(this);
        processCurrentIntent();
			}

      /**
       * Both ids are ignored; only the FCM token is refreshed, through the registration service.
       */
      public void idsAvailable(String playerId, String registrationId) {
        // fcm uses its own id.
        IERegistrationIntentService.refreshToken(getApplicationContext());
		}

	/**
	 * Builds the activity's content: a frame holding the Cocos2d-x edit box, with the GL surface
	 * added after it using 8-bit RGBA, 16-bit depth and 8-bit stencil. The edit box is also
	 * attached to the GL view.
	 */
	@Override
    public void init(){
		ViewGroup.LayoutParams framelayout_params =
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		FrameLayout framelayout = new FrameLayout(this);
		framelayout.setLayoutParams(framelayout_params);
		
		
		ViewGroup.LayoutParams edittext_layout_params =
		new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		Cocos2dxEditBox edittext = new Cocos2dxEditBox(this);
		edittext.setLayoutParams(edittext_layout_params);
		
		framelayout.addView(edittext);
		
		mGLSurfaceView = this.onCreateView();
		mGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16,  8/*stencil bits*/);
		framelayout.addView(mGLSurfaceView);
        
		mGLSurfaceView.setCocos2dxRenderer(new CocosRenderer());
		mGLSurfaceView.setCocos2dxEditText(edittext);
		
		setContentView(framelayout); 
	}


	@Override
	public void onNewIntent(Intent intent){
    	super.onNewIntent(intent);
    	// setIntent makes processCurrentIntent read this new intent instead of the one that
    	// launched the activity.
    	setIntent(intent);
    	processCurrentIntent();
	}

    /**
     * Sends the NotifName extra to Statistic and, for a deep link whose host and path both match
     * exactly, its ref query parameter. Any exception while reading the link is swallowed.
     */
    public void processCurrentIntent() {
		Intent intent = getIntent();
		if (intent == null) {
				Utils.log("processNewIntent empty");
				return;
		}

		Bundle bundle = intent.getExtras();
		if (bundle != null) {
				String msg = bundle.getString("NotifName");
				if (Statistic.Instance()!=null)
						Statistic.Instance().sendNotification(msg);
		}

		Utils.log("processNewIntent");
		if (Statistic.Instance()!=null)
		{
    	Uri data = intent.getData();
    	if (data != null) {
        try {
            String host = data.getHost();
            String path = data.getPath();
            if (host!=null && path!=null)
            if (host.equals("links.example") && path.equals("/deeplink"))
            {
            	String refId = data.getQueryParameter("ref");
            	Statistic.Instance().sendNotification(refId);
            }
            
        } catch (Exception e) {
        }
    	}
		}
	}
	
	/**
	 * Every result is passed to Facebook and to the image picker. Only an OK result with the
	 * editor's request code stores text, and that text waits for the resume timer instead of going
	 * to native code here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		TTFacebook.onActivityResult(requestCode, resultCode, data);

		if (AndroidImagePicker.Instance() != null) {
				AndroidImagePicker.Instance().onActivityResult(requestCode, resultCode, data);
		}

		if (requestCode == sFullscreenTextInputRequestCode && resultCode == RESULT_OK) {
			mInputTextToSend = data.getStringExtra(FullscreenTextInputActivity.sInputTextExtra);
			mInputTextSendNeeded = true;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
    public void startActivityForResult(Intent intent, int requestCode){
        Log.e("com.ralvovex.experiment","startActivityForResult()");
        super.startActivityForResult(intent,requestCode);
        
    }
	
	
	
	/**
	 * Pauses GL and cancels the resume timer, so a timer task that has not yet run can neither
	 * resume GL nor send text while the activity is paused.
	 */
	@Override
    protected void onPause() {
    	super.onPause();
    	mGLView.onPause();
		mResumeTimer.cancel();
		Statistic.Instance().onPause();
		EXGoogleAnalytics.Instance().onStop();
		Splash.singleton().showSplash();
		IronSourceIntegration.Instance().onPause();

    if (getIntent()!=null)//  for reset deeplink action after using
      getIntent().setAction(null);
    }

    @Override
    protected void onResume() {
    	super.onResume();
			Splash.singleton().showSplash();
			// A portrait start, for example 1080 wide and 2340 high, switches to sensor landscape.
			if (mWidth<mHeight)
				setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);


      LostAlarmManager.Instance().clearAll();
      mGLView.setFocusable(true);
      mGLView.requestFocus();
      Statistic.Instance().onResume();
			EXGoogleAnalytics.Instance().onStart();
      TTFacebook.onResume();
      IronSourceIntegration.Instance().onResume();

			if (InApp.getInstance()!=null)
      	InApp.getInstance().onResumeHandler();
			// Waits 500 ms on a Timer thread before resuming GL and sending pending text. The text
			// itself reaches native code through queueEvent on the GL thread. onPause cancels the timer.
			(mResumeTimer = new Timer()).schedule(new TimerTask () { @Override public void run () {
					mGLView.onResume();
					trySendInputTextToGame();
				}} , 500);
    }


  /**
   * Application context captured in onCreate; null before the first onCreate.
   */
  public static Context getContext(){
      return context;
  }

    @Override
    protected void onDestroy() {
    	// Clears __this, then ends the process only when the InApp singleton exists.
    	super.onDestroy();
    		__this = null;
    		if (InApp.getInstance()!=null){
  	    	InApp.getInstance().onDestroy();
          int pid = android.os.Process.myPid();
          android.os.Process.killProcess(pid);
    		}
    }
    
    public static float getContentScale() {
    	return mContentScale;
    }

		public static void closeApp() {
			android.util.Log.d("com.ralvovex.experiment","closeApp from java");
			__this.setResult(RESULT_CANCELED);
			__this.finish();
		}
		/**
		 * Returns 1 when a VIEW intent was started, and 0 for an empty URL or any exception, such
		 * as no app being able to handle it.
		 */
		public static int openUrl(String url){
			if (!url.isEmpty()) {
				try {

					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					__this.startActivity(intent);
					return 1;
				}
				catch(Exception e)
				{
					return 0;
				}
			}
			return 0;
		}
	/**
	 * Safe inset in pixels at the left edge; 0 before Android P, with no running instance, or when
	 * the display has no cutout. The three helpers below work the same way for the other edges.
	 */
	public static int getLeftNotch() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && __this != null) {
			DisplayCutout displayCutout = __this.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
			if (displayCutout != null) {
				return displayCutout.getSafeInsetLeft();
			}
		}

		return 0;
	}

	public static int getRightNotch() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && __this != null) {
			DisplayCutout displayCutout = __this.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
			if (displayCutout != null) {
				return displayCutout.getSafeInsetRight();
			}
		}

		return 0;
	}

	public static int getTopNotch() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && __this != null) {
			DisplayCutout displayCutout = __this.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
			if (displayCutout != null) {
				return displayCutout.getSafeInsetTop();
			}
		}

		return 0;
	}

	public static int getBottomNotch() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && __this != null) {
			DisplayCutout displayCutout = __this.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
			if (displayCutout != null) {
				return displayCutout.getSafeInsetBottom();
			}
		}

		return 0;
	}

	/**
	 * Uses a one-shot effect at default amplitude on Android O and later, and the older
	 * duration-only call before that; does nothing without an instance or a vibrator.
	 */
	public static void vibrate(int durationMs) {
		if (__this == null) {
			return;
		}
		Vibrator vibrator = (Vibrator) __this.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator == null) {
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			vibrator.vibrate(VibrationEffect.createOneShot(durationMs, VibrationEffect.DEFAULT_AMPLITUDE));
		} else {
			vibrator.vibrate(durationMs);
		}
	}

	/**
	 * Passes the CCPA flag to both the Facebook and IronSource integrations, but only while an
	 * instance exists.
	 */
	public static void disableCcpa(boolean disable) {
		if (__this != null) {
			TTFacebook.disableCcpa(disable);
			IronSourceIntegration.setCcpaDisabled(disable);
		}
	}

	public static void logFirebaseAnalyticsEvent(String eventName) {
		if (__this != null && __this.mFirebaseAnalytics != null) {
				__this.mFirebaseAnalytics.logEvent(eventName, null);
		}
	}

	/**
	 * Runs on the resume timer thread. It copies the pending text and clears the state first, then
	 * queues the native call on the GL thread with the copied value.
	 */
	private void trySendInputTextToGame() {
		if (mInputTextSendNeeded) {
			final String textToSend = mInputTextToSend;
			mInputTextSendNeeded = false;
			mInputTextToSend = "";
			__this.mGLView.queueEvent(new Runnable() {
				@Override
				public void run() {
					nativeOnTextEntered(textToSend);
				}
			});
		}
	}

	static public void openFBGroup() {
			openUrl(sFBGroupURL);
	}

	/**
	 * Keeps the screen on until unlockSuspend clears the same window flag.
	 */
	void loskSuspend() {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	void unlockSuspend() {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Expects the title, message and starting user id at indexes 0, 1 and 2. The dialog can be
	 * closed only with OK, whose text goes on the GL thread to the same native callback that the
	 * full-screen editor uses.
	 */
	static public void showInputUserIdDialog(final String[] strings) {
		__this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final String title = strings[0];
				final String message = strings[1];
				final String userId = strings[2];
				final EditText inputText = new EditText(__this);
				inputText.setText(userId);
				new AlertDialog.Builder(__this).setCancelable(false).setTitle(title).setMessage(message).setView(inputText)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
										final String openId = inputText.getText().toString();
										__this.runOnGLThread(new Runnable() {
												@Override
												public void run() {
														nativeOnTextEntered(openId);
												}
										});
								}
						})
						.show();

		}});

	}

	/**
	 * Starts the editor from the UI thread; its text comes back through onActivityResult and
	 * reaches native code after the next resume.
	 */
	public static void showFullscreenTextInput(String initialText, String doneButtonLocale) {
		__this.runOnUiThread(
			new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(__this, FullscreenTextInputActivity.class);
					intent.putExtra(FullscreenTextInputActivity.sInputTextExtra, initialText);
					intent.putExtra(FullscreenTextInputActivity.sDoneButtonLocaleExtra, doneButtonLocale);
					IEGameActivity.__this.startActivityForResult(intent, sFullscreenTextInputRequestCode);
				}
			}
		);
	}

	/**
	 * Logs only the text's length, then puts the text on the clipboard as plain text under a fixed
	 * label, on the UI thread.
	 */
	public static void copyTextToClipboard(String copiedText) {
		Utils.log("copyTextToClipboard \n" + copiedText.length() + "\n");
		__this.runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
						if (clipboard == null) return;

						String label = "ie_log";

						ClipData clipData = ClipData.newPlainText(label, copiedText);

						clipboard.setPrimaryClip(clipData);
					}
				}
		);
	}

	/**
	 * A looper is prepared, and quit afterwards, only on a thread that has none. Any exception
	 * leaves the result empty. An empty clipboard or non-plain-text content also returns "".
	 */
	public static String pasteTextFromClipboard() {
		Utils.log("pasteTextFromClipboard \n");
		String pastedText = "";
		try {
			 boolean preparedLooper = Looper.myLooper() == null;
			 if (preparedLooper) Looper.prepare();

			 ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			 if (clipboard != null) {
				 try {
					if (!(clipboard.hasPrimaryClip())) {
						Utils.log("!(clipboard.hasPrimaryClip()) \n");
					}
					else if (!(clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))) {
						Utils.log("!MIMETYPE_TEXT_PLAIN \n");
					}
					else {
						Utils.log("clipboard.getPrimaryClip() \n");
						ClipData clipData = clipboard.getPrimaryClip();
						// Only the first item of the clip is read; an item without text throws
						// into the inner catch and leaves the result empty.
						ClipData.Item item = clipData.getItemAt(0);

						pastedText = item.getText().toString();
					}
				 }
				 catch (Exception exc) {
				 }
			}
			if (preparedLooper) Looper.myLooper().quit();
		}
		catch (Exception e) {
		}

		return pastedText;
	}
}
