/*
 * Builds the shader program and per-draw GL state for one textured node. prepareRendererWithNode
 * compiles and links the program on its first call. On every call it multiplies the renderer's
 * projection by its model-view, uploads that product and the alpha, binds the texture on unit 0
 * and turns on alpha blending. It must run on the GL thread once both renderer matrices are set,
 * before ARMesh.prepareRenderer and ARImageNode.glDraw.
 */
package eu.cyrerix.cyrerix;

import android.opengl.GLES20;

/**
 Draws a node's texture at an alpha, blended over the scene
 */
class ARTextureMaterial
{
    /**
     * Fixed slots bound before linking, so ARMesh can point at them without asking the program.
     */
    static final int POSITION_ATTRIBUTE = 0;
    static final int TEXTURE_COORDINATE_ATTRIBUTE = 1;
    /**
     * Transforms each position by the combined matrix and passes the texture coordinate on
     * unchanged.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uModelViewProjection; attribute vec4 aPosition; attribute vec2 aTextureCoordinate; varying vec2 vTextureCoordinate;\n"
            + "void main() { gl_Position = uModelViewProjection * aPosition; vTextureCoordinate = aTextureCoordinate; }";
    /**
     * Output alpha is texel alpha times uAlpha, so texel alpha 0.8 at uAlpha 0.5 gives 0.4; the
     * colour stays unscaled, which the blend function below expects.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float; uniform sampler2D uTexture; uniform float uAlpha; varying vec2 vTextureCoordinate;\n"
            + "void main() { vec4 colour = texture2D(uTexture, vTextureCoordinate); gl_FragColor = vec4(colour.rgb, colour.a * uAlpha); }";

    private final ARTexture2D mTexture;
    private float mAlpha = 1.0f;
    /**
     * Reused on every draw and filled column-major, as glUniformMatrix4fv without transpose reads
     * it.
     */
    private final float[] mModelViewProjection = new float[16];
    private int mProgram, mModelViewProjectionLocation, mAlphaLocation;

    ARTextureMaterial(ARTexture2D texture)
    {
        mTexture = texture;
    }

    ARTexture2D getTexture()
    {
        return mTexture;
    }

    float getAlpha()
    {
        return mAlpha;
    }

    void setAlpha(float alpha)
    {
        mAlpha = alpha;
    }

    void prepareRendererWithNode(ARImageNode node)
    {
        // Zero means not built yet, so the build happens once per material.
        if (mProgram == 0)
        {
            mProgram = GLES20.glCreateProgram();
            GLES20.glAttachShader(mProgram, compileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
            GLES20.glAttachShader(mProgram, compileShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
            // Attribute bindings only take effect at link time, so they must come before
            // glLinkProgram.
            GLES20.glBindAttribLocation(mProgram, POSITION_ATTRIBUTE, "aPosition");
            GLES20.glBindAttribLocation(mProgram, TEXTURE_COORDINATE_ATTRIBUTE, "aTextureCoordinate");
            GLES20.glLinkProgram(mProgram);
            mModelViewProjectionLocation = GLES20.glGetUniformLocation(mProgram, "uModelViewProjection");
            mAlphaLocation = GLES20.glGetUniformLocation(mProgram, "uAlpha");
        }
        GLES20.glUseProgram(mProgram);

        ARRenderer renderer = ARRenderer.getInstance();
        // Projection × model-view, so vertices pass through model-view first; both renderer
        // matrices must be non-null here.
        renderer.getProjectionMatrix().mult(renderer.getModelViewMatrix()).get(mModelViewProjection, false);
        GLES20.glUniformMatrix4fv(mModelViewProjectionLocation, 1, false, mModelViewProjection, 0);
        GLES20.glUniform1f(mAlphaLocation, mAlpha);

        // uTexture is left at its default of 0, so the texture has to be bound on unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        mTexture.bind();

        GLES20.glEnable(GLES20.GL_BLEND);
        // Result is source × source alpha + destination × (1 − source alpha), so at alpha 0 the
        // scene shows through unchanged.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }

    private static int compileShader(int type, String source)
    {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
