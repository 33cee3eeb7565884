/*
 * Averages a 5x5 grid of samples spaced 8 × intensity texels apart, then blends the sharp frame
 * back in near each face; intensity 0 collapses the grid to one point and leaves the frame
 * unchanged.
 */
package com.tormeria.beautylibrary.render.filter.blur;

import com.tormeria.beautylibrary.render.core.GLCore;
import com.tormeria.beautylibrary.render.core.GLFilter;

//frosted glass over all but the faces
public class BlurFilter extends GLFilter {

    /**
     * Each face stays fully sharp within size of its point 2, where size is the distance between
     * its points 0 and 1, fading to full blur at twice that.
     */
    private static final String SHADER = """
            void main() {
                vec4 c = texture2D(inputTexture, textureCoordinate);
                vec3 sum = vec3(0.0);
                for (int x = -2; x <= 2; x++) {
                    for (int y = -2; y <= 2; y++) {
                        sum += texture2D(inputTexture, textureCoordinate + vec2(float(x), float(y)) * texelSize * intensity * 8.0).rgb;
                    }
                }
                float face = 0.0;
                for (int i = 0; i < MAX_FACES; i++) {
                    if (i >= faceCount) break;
                    float size = distance(facePoints[5 * i], facePoints[5 * i + 1]);
                    face = max(face, 1.0 - smoothstep(size, 2.0 * size, distance(textureCoordinate, facePoints[5 * i + 2])));
                }
                gl_FragColor = vec4(mix(sum / 25.0, c.rgb, face), c.a);
            }
            """;

    public BlurFilter(GLCore glCore, int textureType) {
        super(glCore, SHADER, textureType);
    }

    public void setIntensity(int progress) {
        // Slider 0–100, so 100 spaces the samples 8 texels apart.
        intensity = progress / 100f;
    }
}
