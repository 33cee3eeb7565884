/*
 * Scales each channel's distance from 0.5 by 1 + intensity: 0 leaves the image as it is, 1 doubles
 * contrast and -1 turns every pixel grey.
 */
package com.tormeria.beautylibrary.render.filter.adjust;

import com.tormeria.beautylibrary.render.core.GLCore;
import com.tormeria.beautylibrary.render.core.GLFilter;

public class ContrastFilter extends GLFilter {

    private static final String SHADER = """
            void main() {
                vec4 c = texture2D(inputTexture, textureCoordinate);
                gl_FragColor = vec4(clamp((c.rgb - 0.5) * (1.0 + intensity) + 0.5, 0.0, 1.0), c.a);
            }
            """;

    public ContrastFilter(GLCore glCore) {
        super(glCore, SHADER);
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }
}
