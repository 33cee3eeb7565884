/*
 * Sharpens by pushing each pixel away from the mean of its four direct neighbours, one texel
 * apart.
 */
package com.tormeria.beautylibrary.render.filter.adjust;

import com.tormeria.beautylibrary.render.core.GLCore;
import com.tormeria.beautylibrary.render.core.GLFilter;

public class SharpenFilter extends GLFilter {

    /**
     * Adds twice the difference times intensity: a channel of 0.6 whose neighbours average 0.5
     * becomes 0.8 at intensity 1, and flat areas never change.
     */
    private static final String SHADER = """
            void main() {
                vec4 c = texture2D(inputTexture, textureCoordinate);
                vec3 around = (texture2D(inputTexture, textureCoordinate + vec2(texelSize.x, 0.0)).rgb
                    + texture2D(inputTexture, textureCoordinate - vec2(texelSize.x, 0.0)).rgb
                    + texture2D(inputTexture, textureCoordinate + vec2(0.0, texelSize.y)).rgb
                    + texture2D(inputTexture, textureCoordinate - vec2(0.0, texelSize.y)).rgb) * 0.25;
                gl_FragColor = vec4(clamp(c.rgb + (c.rgb - around) * 2.0 * intensity, 0.0, 1.0), c.a);
            }
            """;

    public SharpenFilter(GLCore glCore) {
        super(glCore, SHADER);
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }
}
