package com.ralvovex.experiment.ie3.imagePicker;

import android.content.Intent;

import com.ralvovex.experiment.ie3.IEGameActivity;

public class AndroidImagePicker {
    private static AndroidImagePicker sInstance = null;

    private IEGameActivity mActivity = null;

    public static void createInstanceWithContext(IEGameActivity activity) {
        if (sInstance == null) {
            sInstance = new AndroidImagePicker();
        }
        sInstance.mActivity = activity;
    }

    public static AndroidImagePicker Instance() {
        return sInstance;
    }

    /**
     * Nothing in this build starts a pick, so no result is ever meant for the picker.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
