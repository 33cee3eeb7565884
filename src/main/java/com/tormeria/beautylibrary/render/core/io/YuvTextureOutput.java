/*
 * Copy pass that writes Y, U and V into the red, green and blue channels instead of RGB, keeping
 * alpha; chroma is offset by 0.5, so white becomes (1, 0.5, 0.5).
 */
package com.tormeria.beautylibrary.render.core.io;

import com.tormeria.beautylibrary.render.core.GLCore;

public class YuvTextureOutput extends TextureOutput {

    private static final String SHADER = """
            void main() {
                vec4 c = texture2D(inputTexture, textureCoordinate);
                gl_FragColor = vec4(dot(c.rgb, vec3(0.299, 0.587, 0.114)),
                    dot(c.rgb, vec3(-0.169, -0.331, 0.5)) + 0.5, dot(c.rgb, vec3(0.5, -0.419, -0.081)) + 0.5, c.a);
            }
            """;

    public YuvTextureOutput(GLCore glCore) {
        super(glCore, SHADER);
    }
}
