/*
 * Backs up and restores one SharedPreferences file through Android's backup service, registering a
 * helper for it when the agent is created. After the framework's own backup or restore work, it
 * calls into native code so the native side can take part, but only once the native library has
 * loaded.
 */
package com.ralvovex.experiment.ie3;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.SharedPreferencesBackupHelper;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.ralvovex.experiment.R;

import java.io.IOException;

public class SharedPrefBackupAgent extends BackupAgentHelper {
    static final String PREFS_BACKUP_KEY = "prefs";

    @Override
    public void onCreate() {
        super.onCreate();
        String servName = getString(R.string.GameServerName);
        Log.d("SharedPrefBackupAgent", "onCreate " + servName);
        // The preferences file backed up is the one named by the GameServerName string resource,
        // so each server build keeps its own file.
        SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this, servName);
        addHelper(PREFS_BACKUP_KEY, helper);
    }

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) throws IOException {
        // super runs the registered helper first, so the preferences data is written before the
        // native hook runs.
        super.onBackup(oldState, data, newState);
        Log.d("SharedPrefBackupAgent", "onBackup");

        // Without the loaded library, calling the native method would throw UnsatisfiedLinkError
        // inside the backup agent.
        if (IEGameActivity.sLibLoadOk)
            nativeOnBackup();
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException {
        super.onRestore(data, appVersionCode, newState);
        Log.d("SharedPrefBackupAgent", "onRestore");

        if (IEGameActivity.sLibLoadOk)
            nativeOnRestore();
    }

    private static native void nativeOnBackup();
    private static native void nativeOnRestore();
}
