/*
 * Prints one line per frame with the watermark's place, screen size, on-screen rectangle and
 * alpha, over fifteen frames a simulated second apart and one frame after a switch to landscape.
 * It calls the renderer callbacks itself with null GL arguments, which those callbacks do not
 * read, and moves getRenderTime through ShadowSystemClock.
 */
package eu.cyrerix.cyrerix;

import com.jme3.math.Vector3f;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

/**
 Starts ARActivity, plays the GL thread for 14 s of frames, rotates the device once and prints the watermark
 */
@RunWith(RobolectricTestRunner.class)
public class ARWatermarkExample
{
    @Test
    public void run()
    {
        ActivityController<ARActivity> controller = Robolectric.buildActivity(ARActivity.class).setup();
        ARRenderer renderer = ARRenderer.getInstance();
        // Makes the watermark the loop reads, with the same 320 × 470 surface as the tests.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 320, 470);
        // Seconds 0 to 14 inclusive, which covers the 10 to 13 s fade the test checks.
        for (int second = 0; second <= 14; second++)
        {
            renderer.onDrawFrame(null);
            print(second + " s", renderer.getWatermark());
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        }
        // Applies the landscape qualifier; the next frame shows the new layout.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        renderer.onDrawFrame(null);
        print("rotated", renderer.getWatermark());
    }

    private static void print(String when, ARWatermark watermark)
    {
        // The model matrix maps the texture's origin to the lower-left corner and (width, height,
        // 0) to the upper-right, both in screen pixels.
        Vector3f bottomLeft = watermark.mModelMatrix.mult(new Vector3f());
        Vector3f topRight = watermark.mModelMatrix.mult(new Vector3f(watermark.getTexture().getWidth(), watermark.getTexture().getHeight(), 0));
        System.out.printf("%-8s %-11s screen %dx%d, rectangle (%.0f, %.0f)-(%.0f, %.0f), alpha %.2f%n", when, watermark.mWatermarkScreenPosition,
                watermark.mScreenDimensions.x, watermark.mScreenDimensions.y, bottomLeft.x, bottomLeft.y, topRight.x, topRight.y, watermark.getMaterial().getAlpha());
    }
}
