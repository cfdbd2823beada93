/*
 * Robolectric checks of the watermark's layout and fade. Each test starts the activity, calls the
 * renderer's surface callbacks for a 320 × 470 surface and keeps the renderer's fresh watermark.
 * Layout checks read the scale and translation out of the model matrix and the renderer's
 * matrices, the fade check advances the clock between frames, and two checks call the layout
 * helpers directly.
 */
package eu.cyrerix.cyrerix;

import static org.junit.Assert.assertEquals;

import android.content.res.Configuration;
import android.graphics.Point;

import com.jme3.math.Matrix4f;
import com.jme3.math.Vector3f;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

/**
 The watermark's jobs as ARActivity runs them, with the test playing the GL thread, then its layout rules
 */
@RunWith(RobolectricTestRunner.class)
public class ARWatermarkTest
{
    private ActivityController<ARActivity> mController;
    private ARRenderer mRenderer;
    private ARWatermark mWatermark;

    @Before
    public void startActivity()
    {
        mController = Robolectric.buildActivity(ARActivity.class).setup();
        mRenderer = ARRenderer.getInstance();
        // Called after setup so getWatermark below returns the watermark made for this test.
        mRenderer.onSurfaceCreated(null, null);
        mRenderer.onSurfaceChanged(null, 320, 470);
        mWatermark = mRenderer.getWatermark();
    }

    @Test
    public void showsHalfWidthWatermarkAtItsPlaceBelowTheStatusBar()
    {
        mRenderer.onDrawFrame(null);
        Matrix4f model = mWatermark.mModelMatrix;
        int place = mWatermark.mWatermarkScreenPosition.ordinal();
        // m00 is the x scale, so scale × texture width is the drawn width, half of 320.
        assertEquals(160, model.m00 * mWatermark.getTexture().getWidth(), 0.01f);
        // Expected x per place ordinal, with padding 0.05 × 320 = 16: centred at (320 − 160) / 2 =
        // 80, otherwise 16 or 320 − 160 − 16 = 144.
        assertEquals(new float[] { 80, 16, 144, 16, 144 }[place], model.m03, 0.01f);
        // Expected y over 446 usable rows for a 40-row watermark: centred at (446 − 40) / 2 = 203,
        // otherwise 16 or 446 − 40 − 16 = 390.
        assertEquals(new float[] { 203, 16, 16, 390, 390 }[place], model.m13, 0.01f);
        assertEquals(model, mRenderer.getModelViewMatrix());
        // The projection maps the 320 × 446 area, 24 rows less than the surface, onto clip space
        // from −1 to 1.
        Vector3f bottomLeft = mRenderer.getProjectionMatrix().mult(new Vector3f(0, 0, 0));
        Vector3f topRight = mRenderer.getProjectionMatrix().mult(new Vector3f(320, 446, 0));
        assertEquals(-1, bottomLeft.x, 1e-5f);
        assertEquals(-1, bottomLeft.y, 1e-5f);
        assertEquals(1, topRight.x, 1e-5f);
        assertEquals(1, topRight.y, 1e-5f);
    }

    @Test
    public void fadesOutFromTenToThirteenSecondsAndStaysOut()
    {
        // The clock moves before each frame. At 9.999 s the starting 0.5 still holds, 11.5 s is
        // halfway through the 10 to 13 s fade and gives 0.25, and 13.001 s and later stay at 0.
        assertAlphaAfter(9_999, 0.5f);
        assertAlphaAfter(1_501, 0.25f);
        assertAlphaAfter(1_501, 0f);
        assertAlphaAfter(10_000, 0f);
    }

    private void assertAlphaAfter(long milliseconds, float alpha)
    {
        // Moves the uptime clock that getRenderTime reads, then draws one frame so the watermark
        // updates its alpha.
        ShadowSystemClock.advanceBy(Duration.ofMillis(milliseconds));
        mRenderer.onDrawFrame(null);
        assertEquals(alpha, mWatermark.getMaterial().getAlpha(), 1e-4f);
    }

    @Test
    public void laysOutAgainAfterRotationToLandscape()
    {
        RuntimeEnvironment.setQualifiers("+land");
        mController.configurationChange();
        // Landscape swaps the sides: 470 wide and 320 − 24 = 296 usable rows.
        assertEquals(new Point(470, 296), mWatermark.mScreenDimensions);
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, mWatermark.mScreenOrientation);
        // Half of the 296 usable rows, not half of the 470 width.
        assertEquals(148, mWatermark.mModelMatrix.m00 * mWatermark.getTexture().getWidth(), 0.01f);
    }

    @Test
    public void padsEachPlaceTowardsTheInside()
    {
        float[][] expected = { { 250, 875 }, { 50, 50 }, { 450, 50 }, { 50, 1700 }, { 450, 1700 } };
        for (ARWatermark.WatermarkScreenPosition place : ARWatermark.WatermarkScreenPosition.values())
        {
            // With a 1000 × 2000 screen, a 200 × 100 texture, fraction 0.5 and padding 0.05, the
            // watermark is 500 × 250 and the padding is 50. So centred is ((1000 − 500) / 2, (2000
            // − 250) / 2) = (250, 875), and the far edges are 1000 − 500 − 50 = 450 and 2000 − 250
            // − 50 = 1700.
            Vector3f translation = mWatermark.getWatermarkTranslationWithPadding(new Point(1000, 2000), new Point(200, 100), place, 0.5f, 0.05f);
            float[] corner = expected[place.ordinal()];
            assertEquals(place.name(), new Vector3f(corner[0], corner[1], 0), translation);
        }
    }

    @Test
    public void zeroSizedTextureGetsNoSize()
    {
        // A zero texture width yields (0, 0) even though the height is 64.
        assertEquals(new Point(0, 0), mWatermark.getWatermarkSize(new Point(320, 446), new Point(0, 64), 0.5f));
    }
}
