/*
 * Texture coordinates that GLFilter clones on each draw to turn the image; RotateLeft gives the
 * bottom-left corner (1,0), so the input's bottom-right shows there.
 */
package com.tormeria.beautylibrary.render.core.mode;

public enum MHGPUImageRotationMode {
    kMHGPUImageNoRotation(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f),
    kMHGPUImageRotateLeft(1f, 0f, 1f, 1f, 0f, 0f, 0f, 1f),
    kMHGPUImageRotateRight(0f, 1f, 0f, 0f, 1f, 1f, 1f, 0f);

    public final float[] textureCoordinates; //for the corners bottom-left, bottom-right, top-left, top-right

    MHGPUImageRotationMode(float... textureCoordinates) {
        this.textureCoordinates = textureCoordinates;
    }
}
