/*
 * Plain stand-in (stubs/) for Cocos2d-x's GL view. It starts no EGL thread: its GL thread is a
 * handler on the main looper, which runs the queued events and, while resumed, draws a frame
 * every 16 ms. The renderer's surface is created on the first resume.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private static final String TAG = "Cocos2dxGLSurfaceView";
    private static Cocos2dxGLSurfaceView sInstance;

    private final Handler mGLThread = new Handler(Looper.getMainLooper());
    private Cocos2dxRenderer mRenderer;
    private boolean mSurfaceCreated = false;
    private boolean mResumed = false;

    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            if (mResumed) {
                mRenderer.onDrawFrame(null);
                mGLThread.postDelayed(this, 16);
            }
        }
    };

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        sInstance = this;
    }

    public static Cocos2dxGLSurfaceView getInstance() {
        return sInstance;
    }

    public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
        mRenderer = renderer;
    }

    public void setCocos2dxEditText(Cocos2dxEditBox editText) {
        // No native text input behind this stand-in, so the edit box is not needed.
    }

    public int getScreenWidth() {
        return getWidth();
    }

    public int getScreenHeight() {
        return getHeight();
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (!mSurfaceCreated) {
                    mSurfaceCreated = true;
                    mRenderer.onSurfaceCreated(null, null);
                }
                mRenderer.handleOnResume();
                if (!mResumed) {
                    mResumed = true;
                    mGLThread.post(mFrame);
                }
            }
        });
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
        queueEvent(new Runnable() {
            @Override
            public void run() {
                mRenderer.handleOnPause();
                mResumed = false;
                mGLThread.removeCallbacks(mFrame);
            }
        });
    }

    @Override
    public void queueEvent(Runnable event) {
        mGLThread.post(event);
    }
}
