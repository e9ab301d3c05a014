/*
 * Plain stand-in (stubs/) for the Java side of the Cocos2d-x engine, which is not rebuilt here:
 * just enough of the activity for the game's own classes to run.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    protected Cocos2dxGLSurfaceView mGLSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.init(this);
        init();
    }

    public void init() {
        mGLSurfaceView = onCreateView();
        mGLSurfaceView.setCocos2dxRenderer(new Cocos2dxRenderer());
        setContentView(mGLSurfaceView);
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    public void runOnGLThread(Runnable runnable) {
        mGLSurfaceView.queueEvent(runnable);
    }
}
