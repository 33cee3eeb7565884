/*
 * prepare stores the caller's array and size and fixes the frame size; newFrame then draws, reads
 * the pixels back as RGBA and converts them into that array in place.
 */
package com.tormeria.beautylibrary.render.core.io;

import android.opengl.GLES20;

import com.tormeria.beautylibrary.render.core.GLCore;
import com.tormeria.beautylibrary.render.core.GLFilter;

import java.nio.ByteBuffer;

//reads the frame back and writes it into the caller's NV21 data
public class YuvDataOutput extends GLFilter {

    private byte[] yuv;
    private int width, height, stride;

    public YuvDataOutput(GLCore glCore) {
        super(glCore);
    }

    public void prepare(byte[] yuv, int width, int height, int stride) {
        this.yuv = yuv;
        this.width = width;
        this.height = height;
        this.stride = stride;
        setFrameSize(width, height);
    }

    @Override
    public void newFrame(int texture, int frameWidth, int frameHeight) {
        super.newFrame(texture, frameWidth, frameHeight);
        ByteBuffer rgba = ByteBuffer.allocateDirect(width * height * 4);
        // Reads from the framebuffer left bound after drawing, which is this filter's own only
        // when it has no targets.
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, rgba);
        for (int row = 0; row < height; row++) {
            for (int column = 0; column < width; column++) {
                int pixel = (row * width + column) * 4;
                int r = rgba.get(pixel) & 0xff, g = rgba.get(pixel + 1) & 0xff, b = rgba.get(pixel + 2) & 0xff;
                // The weights sum to 256, so grey stays grey: r = g = b = 255 gives a Y of 255.
                yuv[row * stride + column] = (byte) ((77 * r + 150 * g + 29 * b) >> 8);
                if (row % 2 == 0 && column % 2 == 0) {
                    // One V,U pair per 2x2 block, taken from its top-left pixel; the pair for even
                    // column c sits at byte c of chroma row row / 2. White gives 0 in both sums,
                    // so both bytes become 128.
                    int vu = stride * height + row / 2 * stride + column;
                    yuv[vu] = (byte) (((128 * r - 107 * g - 21 * b) >> 8) + 128);
                    yuv[vu + 1] = (byte) (((-43 * r - 85 * g + 128 * b) >> 8) + 128);
                }
            }
        }
    }
}
