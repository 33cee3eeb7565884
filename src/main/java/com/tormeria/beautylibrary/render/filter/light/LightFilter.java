/*
 * Screen-blends a warm tint whose strength is intensity at texture coordinate (0,1) and fades to 0
 * at distance 1.2; there, at intensity 1, red becomes 1 and green 1 - (1 - g) × 0.2.
 */
package com.tormeria.beautylibrary.render.filter.light;

import com.tormeria.beautylibrary.render.core.GLCore;
import com.tormeria.beautylibrary.render.core.GLFilter;

//a warm light falling in from the top left corner
public class LightFilter extends GLFilter {

    private static final String SHADER = """
            void main() {
                vec4 c = texture2D(inputTexture, textureCoordinate);
                float light = intensity * (1.0 - smoothstep(0.0, 1.2, distance(textureCoordinate, vec2(0.0, 1.0))));
                gl_FragColor = vec4(1.0 - (1.0 - c.rgb) * (1.0 - light * vec3(1.0, 0.8, 0.5)), c.a);
            }
            """;

    public LightFilter(GLCore glCore, int textureType) {
        super(glCore, SHADER, textureType);
    }

    public void setIntensity(int progress) {
        // Slider 0–100 to 0–1.
        intensity = progress / 100f;
    }
}
