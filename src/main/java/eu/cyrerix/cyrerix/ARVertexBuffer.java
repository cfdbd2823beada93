/*
 * Copies vertices into a direct, native-order buffer for GL. The texture-coordinate flag fixed at
 * construction tells ARMesh whether a vertex spans 3 or 5 floats.
 */
package eu.cyrerix.cyrerix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 Interleaved vertices of a mesh: x, y, z, then u, v when the buffer has texture coordinates
 */
class ARVertexBuffer
{
    FloatBuffer mVertexData;
    final boolean mTextureCoordinates;

    ARVertexBuffer(boolean normals, boolean textureCoordinates, boolean colours, int offset)
    {
        mTextureCoordinates = textureCoordinates;
    }

    void setVertexData(float[] vertices)
    {
        // Four bytes per float, so 4 vertices with u, v are 20 floats and 80 bytes.
        mVertexData = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewound so ARMesh's first attribute pointer starts at the first x.
        mVertexData.put(vertices).position(0);
    }
}
