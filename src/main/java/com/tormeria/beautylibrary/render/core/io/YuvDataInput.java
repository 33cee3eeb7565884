/*
 * Turns an NV21 byte array into an RGB frame. process uploads the Y plane and the interleaved
 * chroma plane as two textures, then starts newFrame with the Y texture as input. onDraw binds the
 * chroma texture so the shader can convert both to RGB.
 */
package com.tormeria.beautylibrary.render.core.io;

import static android.opengl.GLES20.*;


import com.tormeria.beautylibrary.render.core.GLCore;
import com.tormeria.beautylibrary.render.core.GLFilter;

import java.nio.ByteBuffer;

//NV21: a Y plane, then interleaved V and U at half size
public class YuvDataInput extends GLFilter {

    /**
     * The chroma texel's luminance holds the first byte of each pair and its alpha the second, so
     * vu.x feeds red and green and vu.y blue and green, both centred by subtracting 0.5.
     */
    private static final String SHADER = """
            uniform sampler2D uvTexture;
            void main() {
                float y = texture2D(inputTexture, textureCoordinate).r;
                vec2 vu = texture2D(uvTexture, textureCoordinate).ra - 0.5;
                gl_FragColor = vec4(y + 1.402 * vu.x, y - 0.344 * vu.y - 0.714 * vu.x, y + 1.772 * vu.y, 1.0);
            }
            """;

    private int yTexture, uvTexture;

    public YuvDataInput(GLCore glCore) {
        super(glCore, SHADER);
    }

    public void process(byte[] yuv, int width, int height, int stride) {
        // Textures are made on first use and again after release zeroes them.
        if (yTexture == 0) {
            yTexture = newTexture(GL_TEXTURE_2D);
            uvTexture = newTexture(GL_TEXTURE_2D);
        }
        glActiveTexture(GL_TEXTURE0);
        // Rows of stride bytes need not be multiples of four, and the default alignment of 4 would
        // skew them.
        glPixelStorei(GL_UNPACK_ALIGNMENT, 1);
        glBindTexture(GL_TEXTURE_2D, yTexture);
        glTexImage2D(GL_TEXTURE_2D, 0, GL_LUMINANCE, stride, height, 0,
                GL_LUMINANCE, GL_UNSIGNED_BYTE, ByteBuffer.wrap(yuv, 0, stride * height));
        glBindTexture(GL_TEXTURE_2D, uvTexture);
        // Half size in both directions, two bytes per texel: for stride 640 and height 480 the
        // plane starts at byte 307200 and spans 153600 bytes.
        glTexImage2D(GL_TEXTURE_2D, 0, GL_LUMINANCE_ALPHA, stride / 2, height / 2, 0,
                GL_LUMINANCE_ALPHA, GL_UNSIGNED_BYTE, ByteBuffer.wrap(yuv, stride * height, stride * height / 2));
        newFrame(yTexture, width, height);
    }

    @Override
    protected void onDraw() {
        // Unit 2, since draw uses units 0 and 1.
        glActiveTexture(GL_TEXTURE2);
        glBindTexture(GL_TEXTURE_2D, uvTexture);
        glUniform1i(uniform("uvTexture"), 2);
    }

    @Override
    public void release() {
        super.release();
        deleteTexture(yTexture);
        deleteTexture(uvTexture);
        yTexture = uvTexture = 0;
    }
}
