/*
 * Groups the vertex and index buffers with the count glDraw uses, which is set apart from the
 * index buffer and must not exceed its length. prepareRenderer binds the attribute slots the
 * material fixed, so it runs after the material's preparation and before ARImageNode.glDraw.
 */
package eu.cyrerix.cyrerix;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 The vertices and triangle indices a node draws
 */
class ARMesh
{
    ARVertexBuffer mVertexBuffer;
    ARIndexBuffer mIndexBuffer;
    int mNumberOfIndices;

    /**
     Point the material's position and texture attributes at the vertices
     @return false when there is nothing to draw
     */
    boolean prepareRenderer(ARImageNode node)
    {
        // Returns before any GL call if vertex data was never set or the count is zero.
        if (mVertexBuffer.mVertexData == null || mNumberOfIndices == 0)
        {
            return false;
        }
        FloatBuffer vertices = mVertexBuffer.mVertexData;
        // Bytes per vertex: 5 floats × 4 = 20 with u, v, or 3 × 4 = 12 without.
        int stride = (mVertexBuffer.mTextureCoordinates ? 5 : 3) * 4;
        GLES20.glVertexAttribPointer(ARTextureMaterial.POSITION_ATTRIBUTE, 3, GLES20.GL_FLOAT, false, stride, vertices.position(0));
        GLES20.glEnableVertexAttribArray(ARTextureMaterial.POSITION_ATTRIBUTE);
        if (mVertexBuffer.mTextureCoordinates)
        {
            // Position 3 makes the attribute start at the first vertex's u, stepping by the same
            // stride as the positions.
            GLES20.glVertexAttribPointer(ARTextureMaterial.TEXTURE_COORDINATE_ATTRIBUTE, 2, GLES20.GL_FLOAT, false, stride, vertices.position(3));
            GLES20.glEnableVertexAttribArray(ARTextureMaterial.TEXTURE_COORDINATE_ATTRIBUTE);
        }
        return true;
    }
}
