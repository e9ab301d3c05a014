/*
 * Plain stand-in (stubs/) for Cocos2d-x's renderer: no native engine behind it, so it draws
 * nothing and logs each call; native init completes when the surface is created.
 */
package org.cocos2dx.lib;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Cocos2dxRenderer implements GLSurfaceView.Renderer {
    private static final String TAG = "Cocos2dxRenderer";
    protected boolean mNativeInitCompleted = false;

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.i(TAG, "onSurfaceCreated");
        mNativeInitCompleted = true;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        Log.v(TAG, "onDrawFrame");
    }

    public void handleOnPause() {
        Log.i(TAG, "handleOnPause");
    }

    public void handleOnResume() {
        Log.i(TAG, "handleOnResume");
    }
}
