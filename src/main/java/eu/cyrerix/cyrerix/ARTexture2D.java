/*
 * Holds pixels with their size for GL. bind creates the GL texture and uploads mData on the first
 * call only, then just rebinds the stored id. Width, height and data must be set before that first
 * bind.
 */
package eu.cyrerix.cyrerix;

import android.opengl.GLES20;

import java.nio.ByteBuffer;

/**
 An RGBA image, filled by the native loader and sent to GL when first bound
 */
class ARTexture2D
{
    String mAssetName;
    int mWidth, mHeight;
    byte[] mData;
    private int mTextureId;

    int getWidth()
    {
        return mWidth;
    }

    int getHeight()
    {
        return mHeight;
    }

    void bind()
    {
        // 0 is never a name glGenTextures returns, so it marks a texture not yet uploaded.
        if (mTextureId == 0)
        {
            int[] textureIds = new int[1];
            GLES20.glGenTextures(1, textureIds, 0);
            mTextureId = textureIds[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            // mData must hold width × height × 4 bytes, so 64 × 32 needs 8192.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, mWidth, mHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(mData));
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
    }
}
