/*
 * Draws a textured quad as a screen-space overlay that sits at one of five spots picked at random,
 * then fades out after a set time. The constructor loads the texture through a native call, picks
 * the position and works out pixel-based projection and model matrices from the display size minus
 * the status bar. It registers itself as a device listener, so didChangeOrientation rebuilds those
 * matrices when the screen turns. Each frame, renderWatermark resets the viewport, updates alpha
 * while the fade is active and then draws with depth testing off.
 */
package eu.cyrerix.cyrerix;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.opengl.GLES20;
import android.view.Display;
import android.view.WindowManager;

import com.jme3.math.Matrix4f;
import com.jme3.math.Vector3f;

/**
 An overlay image which displays the Cyrerix trial Watermark over the view
 */
class ARWatermark extends ARImageNode implements ARDeviceUpdatesListener
{
    /**
     * Screen size, texture size in pixels and the three matrices, all set up in the constructor;
     * only the screen size, orientation and matrices are rebuilt by didChangeOrientation.
     */
    Point mWatermarkSize, mScreenDimensions;
    Matrix4f mProjectionMatrix, mViewMatrix, mModelMatrix;
    int mScreenOrientation;

    private long mStartTime;
    /**
     * Seconds of full alpha before fading begins, then seconds the fade takes to reach zero.
     */
    private final long mFadeOutTime = 10;
    private final long mFadeOutRate = 3;
    private final float mInitialAlphaValue = 0.5f;
    /**
     * Fraction of the shorter screen side used as the drawn width, and the inset from the edges as
     * a fraction of that side.
     */
    private final float mWatermarkScale = 0.5f;
    private final float mWatermarkPadding = 0.05f;
    private int mStatusBarHeight;
    WatermarkScreenPosition mWatermarkScreenPosition;
    /**
     * Set to false once alpha reaches zero, so later frames stop recomputing it.
     */
    private Boolean mFadeOut;

    /**
     Screen positions the Watermark can be placed at
     */
    enum WatermarkScreenPosition {
        Centre, BottomLeft, BottomRight, TopLeft, TopRight
    }

    @Override
    void initialiseMesh()
    {
        // Builds one quad from (0,0) to the texture's pixel size, so the model matrix scale turns
        // pixels into screen pixels.
        ARMesh mesh = new ARMesh();
        mesh.mVertexBuffer = new ARVertexBuffer(false, true, false, 0);
        mesh.mIndexBuffer = new ARIndexBuffer();

        float x = getTexture().getWidth();
        float y = getTexture().getHeight();
        float u = 1.0f;
        float v = 1.0f;

        // Each vertex is x, y, z, u, v; UVs span the whole texture.
        float vertices[] = { x, 0.0f, 0.0f, u, 0.0f, // front bottom right
                x, y, 0.0f, u, v, // front top right
                0.0f, y, 0.0f, 0.0f, v, // front top left
                0.0f, 0.0f, 0.0f, 0.0f, 0.0f };

        // Two triangles, 0-1-2 and 2-3-0, covering the quad.
        short indices[] = { 0, 1, 2, 2, 3, 0 };
        mesh.mVertexBuffer.setVertexData(vertices);
        mesh.mIndexBuffer.setIndexData(indices);
        mesh.mNumberOfIndices = 6;
        setMesh(mesh);
    }

    /**
     Initialise a Watermark
     */
    ARWatermark()
    {
        // The texture must be set first because the size, scale and mesh all read its width and
        // height.
        setTexture(getWatermarkTextureFromPrivateNativeHeader());
        getMaterial().setAlpha(mInitialAlphaValue);
        // Math.random()*100 truncates to 0..99, and modulo 5 gives each of the five positions
        // twenty values, so each is equally likely.
        mWatermarkScreenPosition = WatermarkScreenPosition.values()[(int)(Math.random() * 100) % 5];
        mScreenOrientation = ARRenderer.getInstance().getActivity().getResources().getConfiguration().orientation;
        ARRenderer.getInstance().getActivity().getARView().addDeviceListener(this);
        // The status bar height is needed before the screen size, which subtracts it, and the
        // screen size before the two matrices.
        mStatusBarHeight = getStatusBarHeight();
        mScreenDimensions = getScreenDimensions(mStatusBarHeight);
        mWatermarkSize = new Point(getTexture().getWidth(), getTexture().getHeight());
        mProjectionMatrix = getProjectionMatrix(mScreenDimensions);
        // Refers to the shared identity constant; render only reads it through mult, which returns
        // a new matrix.
        mViewMatrix = Matrix4f.IDENTITY;
        mModelMatrix = getWatermarkModelMatrix(mScreenDimensions, mScreenOrientation, mWatermarkSize, mWatermarkScale, mWatermarkPadding, mWatermarkScreenPosition);
        // Start of the fade clock, in the same units as getRenderTime.
        mStartTime = ARRenderer.getInstance().getRenderTime();
        mFadeOut = true;
    }

    private int getStatusBarHeight() {
        int height = 0;
        // Looks up the platform's status bar height resource; if it is missing the id is 0 and the
        // height stays 0.
        int resourceId = ARRenderer.getInstance().getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            height = ARRenderer.getInstance().getActivity().getResources().getDimensionPixelSize(resourceId);
        }
        return height;
    }

    Point getScreenDimensions(int statusbarHeight)
    {
        WindowManager windowManager = (WindowManager) ARRenderer.getInstance().getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point screenDimensions = new Point();
        display.getSize(screenDimensions);
        // Height less the status bar, e.g. 1080x1920 with a 63 px bar gives 1080x1857.
        screenDimensions = new Point(screenDimensions.x, screenDimensions.y - statusbarHeight);
        return screenDimensions;
    }

    void setupGLViewPort()
    {
        // Viewport matches the pixel space the projection matrix assumes.
        GLES20.glViewport(0, 0, mScreenDimensions.x, mScreenDimensions.y);
    }

    Matrix4f getProjectionMatrix(Point screenDimensions)
    {
        Matrix4f projectionMatrix = new Matrix4f();
        // With the parallel flag set this is an orthographic projection from 0 to width and 0 to
        // height, so y grows upward and the origin is bottom-left.
        projectionMatrix.fromFrustum(1, -1, 0.0f, screenDimensions.x, screenDimensions.y, 0.0f, true);
        return projectionMatrix;
    }

    Matrix4f getWatermarkModelMatrix(Point screenDimensions, int screenOrientation, Point watermarkSize, float watermarkScale, float watermarkPadding, WatermarkScreenPosition watermarkScreenPosition)
    {
        Vector3f scale = getAspectRatioScale(screenDimensions, screenOrientation, watermarkScale);
        Vector3f translation = getWatermarkTranslationWithPadding(screenDimensions, watermarkSize, watermarkScreenPosition, watermarkScale, watermarkPadding);
        Matrix4f modelMatrix = new Matrix4f(Matrix4f.IDENTITY);
        // Scale is set before translation; the translation is in pixels and is not scaled.
        modelMatrix.setScale(scale);
        modelMatrix.setTranslation(translation);
        return modelMatrix;
    }

    float getScaleFactor(Point screenDimensions, int screenOrientation, float watermarkScale)
    {
        float scaleFactor = watermarkScale;

        // In landscape the factor is multiplied by height/width, so the drawn width ends up tied
        // to the shorter side, as getWatermarkSize assumes.
        if(screenOrientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            float aspectScale = (float)screenDimensions.y / (float)screenDimensions.x;
            scaleFactor *= aspectScale;
        }

        return scaleFactor;
    }

    Vector3f getAspectRatioScale(Point screenDimensions, int screenOrientation, float watermarkScale)
    {
        // Example: portrait width 1080, texture width 512, factor 0.5 gives 1080/512*0.5 ≈ 1.055,
        // a 540 px wide quad; landscape 1920x1017 gives factor ≈ 0.265 and scale ≈ 0.993, about
        // 508 px, half the height.
        float similarityScale =  ((float)screenDimensions.x/(float)getTexture().getWidth()) * getScaleFactor(screenDimensions, screenOrientation, watermarkScale);
        Vector3f scaleVector = new Vector3f(similarityScale, similarityScale, 1.0f);
        return scaleVector;
    }

    Vector3f getWatermarkTranslationWithPadding(Point screenDimensions, Point watermarkSize, WatermarkScreenPosition watermarkScreenPosition, float watermarkScale, float watermarkPadding)
    {
        Vector3f translation = getWatermarkTranslation(screenDimensions, watermarkSize, watermarkScreenPosition, watermarkScale);
        Vector3f padding = getWatermarkPadding(screenDimensions, watermarkPadding, watermarkScreenPosition);
        Vector3f translationWithPadding = translation.add(padding);
        return translationWithPadding;
    }

    Vector3f getWatermarkTranslation(Point screenDimensions, Point watermarkSize, WatermarkScreenPosition watermarkScreenPosition, float watermarkScale)
    {
        float x = 0, y = 0;

        // Placement uses the scaled size, not the raw texture size, so corners line up with the
        // drawn quad.
        Point watermarkScaledSize = getWatermarkSize(screenDimensions, watermarkSize, watermarkScale);

        switch (watermarkScreenPosition)
        {
            case Centre:
                // Centres the quad; the other cases put its bottom-left corner so the quad touches
                // the chosen edges.
                x = (screenDimensions.x - watermarkScaledSize.x)/2.0f;
                y = (screenDimensions.y - watermarkScaledSize.y)/2.0f;
                break;
            case BottomLeft:
                x = 0;
                y = 0;
                break;
            case BottomRight:
                x = screenDimensions.x - watermarkScaledSize.x;
                y = 0;
                break;
            case TopLeft:
                x = 0;
                y = screenDimensions.y - watermarkScaledSize.y;
                break;
            case TopRight:
                x = screenDimensions.x - watermarkScaledSize.x;
                y = screenDimensions.y - watermarkScaledSize.y;
                break;
        }
        return new Vector3f(x, y, 0);
    }

    Vector3f getWatermarkPadding(Point screenDimensions, float paddingAsScreenPercentage, WatermarkScreenPosition watermarkScreenPosition)
    {
        float x = 0, y = 0;
        // Example: 1080x1857 gives 1080*0.05 = 54 px. The signs below push the quad inward from
        // its corner; Centre gets none.
        float padding = Math.min(screenDimensions.x, screenDimensions.y) * paddingAsScreenPercentage;

        switch (watermarkScreenPosition)
        {
            case Centre:
                x = 0;
                y = 0;
                break;
            case BottomLeft:
                x = padding;
                y = padding;
                break;
            case BottomRight:
                x = -padding;
                y = padding;
                break;
            case TopLeft:
                x = padding;
                y = -padding;
                break;
            case TopRight:
                x = -padding;
                y = -padding;
                break;
        }
        return new Vector3f(x, y, 0);
    }

    Point getWatermarkSize(Point screenDimensions, Point watermarkSize, float watermarkScale)
    {
        Point scaledSize;

        // A zero texture dimension yields a 0x0 size instead of dividing by zero.
        if(!(watermarkSize.x == 0) && !(watermarkSize.y == 0))
        {
            // Width is the shorter screen side times the scale and height keeps the texture's
            // aspect; 512x128 on a 1080 px short side gives 540x135.
            int x = (int) (Math.min(screenDimensions.x, screenDimensions.y) * watermarkScale);
            float scaleFactor = (float) x / watermarkSize.x;
            int y = (int) (watermarkSize.y * scaleFactor);
            scaledSize = new Point(x, y);
        }
        else
        {
            scaledSize = new Point(0, 0);
        }

        return scaledSize;
    }

    private void fadeOutWatermarkAfterTime()
    {
        long currentTime = ARRenderer.getInstance().getRenderTime();
        // Render time is divided by 1000 to get seconds.
        float watermarkTime = (currentTime - mStartTime)/1000f;
        if (watermarkTime > mFadeOutTime)
        {
            // Alpha falls linearly from 0.5 to 0 over the fade; at 11.5 s it is (1 - 1.5/3)*0.5 =
            // 0.25, and from 13 s on it is clamped to 0.
            float fadeOutTimeWithAlphaModifier = (1.0f - ((watermarkTime - mFadeOutTime)/mFadeOutRate));
            float alphaValue = fadeOutTimeWithAlphaModifier * mInitialAlphaValue;
            if (alphaValue > 0)
            {
                getMaterial().setAlpha(alphaValue);
            }
            else
            {
                getMaterial().setAlpha(0f);
                // Stops further fade updates; alpha stays at 0 from here on.
                mFadeOut = false;
            }
        }
    }

    void renderWatermark()
    {
        setupGLViewPort();
        if(mFadeOut)
        {
            fadeOutWatermarkAfterTime();
        }
        render();
    }

    public void render()
    {
        ARRenderer renderer = ARRenderer.getInstance();

        // The identity view matrix leaves the model matrix unchanged.
        renderer.setModelViewMatrix(mModelMatrix.mult(mViewMatrix));
        renderer.setProjectionMatrix(mProjectionMatrix);

        // If the mesh cannot be prepared, nothing is drawn this frame.
        if (getMesh().prepareRenderer(this) == false)
        {
            return;
        }

        getMaterial().prepareRendererWithNode(this);

        // Depth testing is off so scene geometry cannot hide the overlay.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);

        glDraw();
    }

    /**
     Get the Cyrerix trial Watermark
     @return The Watermark as an ARTexture2D object
     */
    ARTexture2D getWatermarkTextureFromPrivateNativeHeader()
    {
        ARTexture2D watermarkTexture = new ARTexture2D();
        // The native call fills the texture's data before it is named and returned.
        loadWatermarkTextureN(watermarkTexture);
        watermarkTexture.mAssetName = "watermark";
        return watermarkTexture;
    }

    public void didChangeOrientation()
    {
        // Reads the new orientation and size and rebuilds both matrices; the texture size and
        // chosen position stay the same.
        mScreenOrientation = ARRenderer.getInstance().getActivity().getResources().getConfiguration().orientation;
        mScreenDimensions = getScreenDimensions(mStatusBarHeight);
        mProjectionMatrix = getProjectionMatrix(mScreenDimensions);
        mModelMatrix = getWatermarkModelMatrix(mScreenDimensions, mScreenOrientation, mWatermarkSize, mWatermarkScale, mWatermarkPadding, mWatermarkScreenPosition);
    }

    private native void loadWatermarkTextureN(ARTexture2D texture);
    private native byte[] getImageDataN();
}
