/*
 * Copies triangle indices into a direct, native-order buffer that glDrawElements can read.
 */
package eu.cyrerix.cyrerix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 Triangle indices of a mesh, held where GL can read them
 */
class ARIndexBuffer
{
    ShortBuffer mIndexData;

    void setIndexData(short[] indices)
    {
        // Two bytes per short, so 6 indices take 12 bytes.
        mIndexData = ByteBuffer.allocateDirect(indices.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        // Rewound after put so GL starts at the first index.
        mIndexData.put(indices).position(0);
    }
}
