/*
 * Cocos2d-x renderer that draws nothing while paused. It hides the splash screen after frames
 * drawn once native initialisation is complete. When the surface is created, it rebinds
 * AdReferralGetter to the current game activity with the native flag set.
 */
package com.ralvovex.experiment.ie3;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.cocos2dx.lib.Cocos2dxRenderer;

final class CocosRenderer extends Cocos2dxRenderer
{
    private boolean mEnableRender = true;

    @Override
    public void onDrawFrame(GL10 gl)
    {
        if (!mEnableRender)
            return;
        if (mNativeInitCompleted) {
            super.onDrawFrame(gl);
            // Runs after every frame drawn once native initialisation has completed, not only
            // after the first one.
            Splash.__this.onHideSplash();
        }
    }

    @Override
    public void handleOnPause()
    {
        super.handleOnPause();
        mEnableRender = false;
    }

    @Override
    public void handleOnResume()
    {
        // Rendering is re-enabled before the parent resumes. On pause, the flag is cleared only
        // after the parent has paused.
        mEnableRender = true;
        super.handleOnResume();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        super.onSurfaceCreated(gl, config);
        AdReferralGetter.refreshContext(IEGameActivity.__this, true);
    }

}
