/*
 * Key-value store for game data kept in SharedPreferences, in a file named by the GameServerName
 * string resource. Each write is committed and then reported to Android's BackupManager so the
 * backup service can pick it up. The static instance must be bound to a game activity through
 * createInstanceWithContext before the static invoke helpers do anything.
 */
package com.ralvovex.experiment.ie3;

import android.annotation.SuppressLint;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.ralvovex.experiment.R;

@SuppressLint("CommitPrefEdits")
public class CloudController {
	private static final String TAG = "CloudController";
	private static CloudController sInstance = null;

	private IEGameActivity mActivity = null;
	
	/**
	 * Reuses an existing instance but always rebinds it, so the most recent game activity supplies
	 * the context.
	 */
	public static void createInstanceWithContext(IEGameActivity game) {
		if (sInstance == null) {
			sInstance = new CloudController();
		}

		sInstance.init(game);
	}
	
	public static CloudController getInstance() {
		return sInstance;
	}
	
	private void init(IEGameActivity activity) {
		mActivity = activity;
	}
	
	/**
	 * Reads from the file named after the server and returns defaultValue when the key is missing.
	 */
	public String getString(String theKey, String defaultValue) {
        String serverName = mActivity.getString(R.string.GameServerName);
        SharedPreferences prefs = mActivity.getApplicationContext().getSharedPreferences(serverName,
				Context.MODE_PRIVATE);
		return prefs.getString(theKey, defaultValue);
	}

    public void setString(String theKey, String theValue) {
        String serverName = mActivity.getString(R.string.GameServerName);
        SharedPreferences prefs = mActivity.getApplicationContext().getSharedPreferences(serverName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(theKey, theValue);
        editor.commit();
        // dataChanged only tells the backup service that data has changed. The backup itself runs
        // later, under system control.
        BackupManager bm = new BackupManager(mActivity.getApplicationContext());
        bm.dataChanged();                       
    }
    
    // Invocation facilities
    public static String getStringInvoke(final String theKey, final String defaultValue) {
        final CloudController instance = getInstance();
        if (instance != null) {
        	return instance.getString(theKey, defaultValue);
        } else {
            // error
            return "";
        }
    }

	/**
	 * Writes are dropped without notice until createInstanceWithContext has run.
	 */
	public static void setStringInvoke(final String theKey, final String theValue) {
		final CloudController instance = getInstance();
		if (instance != null) {
			instance.setString(theKey, theValue);
		}
	}
}
