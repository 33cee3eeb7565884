/*
 * Applies exposure, brightness, contrast and saturation, in that order, from one vec4 uniform.
 */
package com.tormeria.beautylibrary.render.filter;

import android.opengl.GLES20;

import com.tormeria.beautylibrary.filter.glfilter.adjust.bean.AdjustParams;
import com.tormeria.beautylibrary.render.core.GLCore;
import com.tormeria.beautylibrary.render.core.GLFilter;

public class ColorAdjustFilter extends GLFilter {

    /**
     * params holds brightness, contrast, saturation and exposure as x, y, z, w; exposure 1 doubles
     * each channel, contrast and saturation of 1 leave colour as it is, and saturation 0 gives
     * grey.
     */
    private static final String SHADER = """
            uniform vec4 params;
            void main() {
                vec4 color = texture2D(inputTexture, textureCoordinate);
                vec3 c = color.rgb * pow(2.0, params.w) + params.x;
                c = (c - 0.5) * params.y + 0.5;
                c = mix(vec3(dot(c, vec3(0.299, 0.587, 0.114))), c, params.z);
                gl_FragColor = vec4(clamp(c, 0.0, 1.0), color.a);
            }
            """;

    private AdjustParams params = new AdjustParams();

    public ColorAdjustFilter(GLCore glCore) {
        super(glCore, SHADER);
    }

    public void setParams(AdjustParams params) {
        this.params = params;
    }

    @Override
    protected void onDraw() {
        // Reads the current params fields on each draw, so changes show on the next frame.
        GLES20.glUniform4f(uniform("params"), params.brightness, params.contrast, params.saturation, params.exposure);
    }
}
