/*
 * Blends each pixel toward a copy with red raised 15% and green and blue lowered 5%, by intensity;
 * 0 leaves it as it is and 1 applies the full tint.
 */
package com.tormeria.beautylibrary.render.filter.adjust;

import com.tormeria.beautylibrary.render.core.GLCore;
import com.tormeria.beautylibrary.render.core.GLFilter;

public class RuddyFilter extends GLFilter {

    private static final String SHADER = """
            void main() {
                vec4 c = texture2D(inputTexture, textureCoordinate);
                gl_FragColor = vec4(clamp(mix(c.rgb, c.rgb * vec3(1.15, 0.95, 0.95), intensity), 0.0, 1.0), c.a);
            }
            """;

    public RuddyFilter(GLCore glCore) {
        super(glCore, SHADER);
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }
}
