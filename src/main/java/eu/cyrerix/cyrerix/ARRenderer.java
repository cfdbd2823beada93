/*
 * Single renderer that the activity, the view and the material all reach through getInstance. It
 * keeps the current activity, the watermark and the model-view and projection matrices that
 * ARTextureMaterial multiplies on every draw. onSurfaceCreated must run before onDrawFrame, since
 * the frame uses the watermark it makes, and each frame clears colour and depth before the
 * watermark renders.
 */
package eu.cyrerix.cyrerix;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import com.jme3.math.Matrix4f;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 The renderer of the ARView: shows the trial Watermark over each frame
 */
class ARRenderer implements GLSurfaceView.Renderer
{
    private static ARRenderer sInstance;
    private ARActivity mActivity;
    private ARWatermark mWatermark;
    private Matrix4f mModelViewMatrix, mProjectionMatrix;

    static ARRenderer getInstance()
    {
        // Created on first call and then reused, so state set for one activity stays visible to
        // the next caller.
        if (sInstance == null)
        {
            sInstance = new ARRenderer();
        }
        return sInstance;
    }

    ARActivity getActivity()
    {
        return mActivity;
    }

    void setActivity(ARActivity activity)
    {
        mActivity = activity;
    }

    ARWatermark getWatermark()
    {
        return mWatermark;
    }

    /**
     @return The time in milliseconds
     */
    long getRenderTime()
    {
        // Uptime clock, which Robolectric's ShadowSystemClock advances in the tests.
        return SystemClock.uptimeMillis();
    }

    Matrix4f getModelViewMatrix()
    {
        return mModelViewMatrix;
    }

    void setModelViewMatrix(Matrix4f modelViewMatrix)
    {
        // Keeps the reference, not a copy, and the material reads it on each draw.
        mModelViewMatrix = modelViewMatrix;
    }

    Matrix4f getProjectionMatrix()
    {
        return mProjectionMatrix;
    }

    void setProjectionMatrix(Matrix4f projectionMatrix)
    {
        mProjectionMatrix = projectionMatrix;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        // Each surface creation gets a fresh watermark and drops the previous one.
        mWatermark = new ARWatermark();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        // Uses the whole surface; the GL width and height are the only values taken from the
        // callback arguments.
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl)
    {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        mWatermark.renderWatermark();
    }
}
