/*
 * Passes a new push id to native code on the GL thread, and drops it when no game activity
 * instance exists.
 */
package com.ralvovex.experiment.ie3;

class GCMIntentService {
    static void onPostNewPushId(final String pushId){
        if (IEGameActivity.__this == null) {
            return;
        }

        IEGameActivity.__this.mGLView.queueEvent (new Runnable() {
            @Override
            public void run() {
                nativePostNewPushId(pushId);
            }
        });
    }

    static native void nativePostNewPushId(String pushId);
}
