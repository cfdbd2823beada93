package eu.cyrerix.cyrerix;

import android.opengl.GLES20;

/**
 Draws a node's texture at an alpha, blended over the scene
 */
class ARTextureMaterial
{
    static final int POSITION_ATTRIBUTE = 0;
    static final int TEXTURE_COORDINATE_ATTRIBUTE = 1;
    private static final String VERTEX_SHADER =
            "uniform mat4 uModelViewProjection; attribute vec4 aPosition; attribute vec2 aTextureCoordinate; varying vec2 vTextureCoordinate;\n"
            + "void main() { gl_Position = uModelViewProjection * aPosition; vTextureCoordinate = aTextureCoordinate; }";
    private static final String FRAGMENT_SHADER =
            "precision mediump float; uniform sampler2D uTexture; uniform float uAlpha; varying vec2 vTextureCoordinate;\n"
            + "void main() { vec4 colour = texture2D(uTexture, vTextureCoordinate); gl_FragColor = vec4(colour.rgb, colour.a * uAlpha); }";

    private final ARTexture2D mTexture;
    private float mAlpha = 1.0f;
    private int mProgram;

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
        if (mProgram == 0)
        {
            mProgram = GLES20.glCreateProgram();
            GLES20.glAttachShader(mProgram, compileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
            GLES20.glAttachShader(mProgram, compileShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
            GLES20.glBindAttribLocation(mProgram, POSITION_ATTRIBUTE, "aPosition");
            GLES20.glBindAttribLocation(mProgram, TEXTURE_COORDINATE_ATTRIBUTE, "aTextureCoordinate");
            GLES20.glLinkProgram(mProgram);
        }
        GLES20.glUseProgram(mProgram);

        ARRenderer renderer = ARRenderer.getInstance();
        float[] modelViewProjection = new float[16];
        renderer.getProjectionMatrix().mult(renderer.getModelViewMatrix()).get(modelViewProjection, false);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(mProgram, "uModelViewProjection"), 1, false, modelViewProjection, 0);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(mProgram, "uAlpha"), mAlpha);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        mTexture.bind();
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "uTexture"), 0);

        GLES20.glEnable(GLES20.GL_BLEND);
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
