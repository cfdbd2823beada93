/*
 * Hosts the AR scene by handing itself to the shared ARRenderer and then making a new ARView its
 * whole content; the native library loads once, when the class is first initialised.
 */
package eu.cyrerix.cyrerix;

import android.app.Activity;
import android.os.Bundle;

/**
 The activity an app extends or starts to show the AR view
 */
public class ARActivity extends Activity
{
    static
    {
        System.loadLibrary("cyrerix");
    }

    private ARView mARView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Set before the view is built, so the renderer's getActivity already returns this
        // activity by the time the view and its renderer exist.
        ARRenderer.getInstance().setActivity(this);
        mARView = new ARView(this);
        setContentView(mARView);
    }

    ARView getARView()
    {
        return mARView;
    }
}
