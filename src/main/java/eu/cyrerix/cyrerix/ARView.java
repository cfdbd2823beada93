/*
 * Sets up a GLES 2.0 surface drawn by the shared renderer and passes configuration changes on to
 * registered listeners.
 */
package eu.cyrerix.cyrerix;

import android.content.Context;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 The GLES 2.0 view the AR scene is drawn in; tells its device listeners when the device rotates
 */
class ARView extends GLSurfaceView
{
    /**
     * Called in registration order, and a listener added twice is called twice.
     */
    private final List<ARDeviceUpdatesListener> mDeviceListeners = new ArrayList<>();

    ARView(Context context)
    {
        super(context);
        // Must precede setRenderer, because GLSurfaceView fixes the client version when the
        // renderer is set.
        setEGLContextClientVersion(2);
        setRenderer(ARRenderer.getInstance());
    }

    void addDeviceListener(ARDeviceUpdatesListener listener)
    {
        mDeviceListeners.add(listener);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig)
    {
        // The base handling runs first, then every listener is told, on the same thread.
        super.onConfigurationChanged(newConfig);
        for (ARDeviceUpdatesListener listener : mDeviceListeners)
        {
            listener.didChangeOrientation();
        }
    }
}
