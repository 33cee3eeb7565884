/*
 * Brightens by blending each channel toward 1 - (1 - c)², so mid-tones lift most: 0.5 becomes 0.75
 * at intensity 1, while 0 and 1 stay put.
 */
package com.tormeria.beautylibrary.render.filter.adjust;

import android.content.Context;

import com.tormeria.beautylibrary.render.core.GLCore;
import com.tormeria.beautylibrary.render.core.GLFilter;

public class WhitenFilter extends GLFilter {

    private static final String SHADER = """
            void main() {
                vec4 c = texture2D(inputTexture, textureCoordinate);
                gl_FragColor = vec4(mix(c.rgb, 1.0 - (1.0 - c.rgb) * (1.0 - c.rgb), intensity), c.a);
            }
            """;

    public WhitenFilter(GLCore glCore, Context context) {
        super(glCore, SHADER);
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }
}
