/*
 * Base for drawable nodes, where setTexture wraps the texture in a new material and only then asks
 * the subclass for its mesh, so initialiseMesh runs with getTexture already returning the new
 * texture. Each setTexture also resets the alpha to the material's starting 1. glDraw issues one
 * indexed triangle draw and expects the material and mesh to have prepared GL state first.
 */
package eu.cyrerix.cyrerix;

import android.opengl.GLES20;

/**
 A node that draws a texture through its mesh and material
 */
abstract class ARImageNode
{
    private ARTextureMaterial mMaterial;
    private ARMesh mMesh;

    abstract void initialiseMesh();

    void setTexture(ARTexture2D texture)
    {
        mMaterial = new ARTextureMaterial(texture);
        initialiseMesh();
    }

    ARTexture2D getTexture()
    {
        return mMaterial.getTexture();
    }

    ARTextureMaterial getMaterial()
    {
        return mMaterial;
    }

    ARMesh getMesh()
    {
        return mMesh;
    }

    void setMesh(ARMesh mesh)
    {
        mMesh = mesh;
    }

    void glDraw()
    {
        // Draws mNumberOfIndices shorts read straight from client memory, starting at the index
        // buffer's current position, which ARIndexBuffer leaves at 0.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, mMesh.mNumberOfIndices, GLES20.GL_UNSIGNED_SHORT, mMesh.mIndexBuffer.mIndexData);
    }
}
