/*
 * Applies 24 face and colour adjustments in one pass. The setters scale slider values into levels,
 * which onDraw uploads each frame. The shader first warps the sample position around each face's
 * points and builds soft masks for eyes, mouth, cheeks and sides. It then samples the frame and
 * applies colour steps, each weighted by its level and, for some, by a mask. With all levels at 0
 * every step leaves the frame unchanged.
 */
package com.tormeria.beautylibrary.render.filter;

import android.opengl.GLES20;

import com.tormeria.beautylibrary.render.core.GLCore;
import com.tormeria.beautylibrary.render.core.GLFilter;

import java.util.Arrays;

public class BeautyFilter extends GLFilter {

    /**
     * scaleAround keeps 1 - s(1 - d²) of p's offset from c inside radius r, with d the distance
     * over r: at d = 0.5 and s = 0.2 it keeps 0.85, so positive s samples nearer the centre and
     * enlarges, negative s shrinks. Each warp takes the p left by the one before, so their order
     * matters; every radius scales with s, the distance between points 0 and 1 of that face.
     */
    private static final String SHADER = """
            uniform float levels[24];
            vec2 scaleAround(vec2 p, vec2 c, float r, float s) {
                float d = distance(p, c) / r;
                return d < 1.0 ? c + (p - c) * (1.0 - s * (1.0 - d * d)) : p;
            }
            float near(vec2 p, vec2 c, float r) {
                return 1.0 - smoothstep(0.0, r, distance(p, c));
            }
            void main() {
                vec2 p = textureCoordinate;
                float eyes = 0.0, mouth = 0.0, cheeks = 0.0, sides = 0.0;
                for (int i = 0; i < MAX_FACES; i++) {
                    if (i >= faceCount) break;
                    vec2 l = facePoints[5 * i], r = facePoints[5 * i + 1], n = facePoints[5 * i + 2];
                    vec2 ml = facePoints[5 * i + 3], mr = facePoints[5 * i + 4], m = (ml + mr) * 0.5;
                    float s = distance(l, r), eyeScale = 0.2 * (levels[13] + levels[15]);
                    p = scaleAround(p, l, s * 0.4, eyeScale);
                    p = scaleAround(p, r, s * 0.4, eyeScale);
                    p = scaleAround(p, l + (l - r) * 0.25, s * 0.25, 0.3 * levels[16]);
                    p = scaleAround(p, r + (r - l) * 0.25, s * 0.25, 0.3 * levels[16]);
                    p = scaleAround(p, (l + r) * 0.5 + (l + r - 2.0 * n) * 0.3, s * 0.3, 0.2 * levels[17]);
                    p = scaleAround(p, m, s * 0.5, -0.2 * (levels[12] + levels[21]));
                    p = scaleAround(p, n, s * 1.4, -0.1 * (levels[14] + levels[18]));
                    p -= (n - m) * 0.1 * levels[19] * max(near(p, ml, s * 0.2), near(p, mr, s * 0.2));
                    eyes = max(eyes, max(near(p, l, s * 0.25), near(p, r, s * 0.25)));
                    mouth = max(mouth, near(p, m, s * 0.35));
                    cheeks = max(cheeks, max(near(p, mix(l, ml, 0.6) + (l - r) * 0.2, s * 0.3), near(p, mix(r, mr, 0.6) + (r - l) * 0.2, s * 0.3)));
                    sides = max(sides, near(p, n, s * 1.6) - near(p, n, s * 0.9));
                }
                vec4 color = texture2D(inputTexture, p);
                vec3 c = color.rgb, d = vec3(2.0 * texelSize, 0.0);
                vec3 blur = (texture2D(inputTexture, p + d.xz).rgb + texture2D(inputTexture, p - d.xz).rgb
                    + texture2D(inputTexture, p + d.zy).rgb + texture2D(inputTexture, p - d.zy).rgb) * 0.25;
                float skin = smoothstep(0.05, 0.2, c.r - c.b);
                c = mix(c, blur, levels[2] * (0.4 + 0.6 * skin));
                c += (c - blur) * levels[3];
                c = mix(c, 1.0 - (1.0 - c) * (1.0 - c), clamp(0.5 * levels[0] + 0.5 * levels[5] * skin + levels[6] * eyes + levels[7] * mouth, 0.0, 1.0));
                c = mix(c, c * vec3(1.0, 0.85, 0.9) + vec3(0.1, 0.0, 0.05), 0.3 * levels[1]);
                c = mix(c, c * vec3(1.05, 0.95, 0.85), 0.5 * levels[4] * skin);
                c.r += 0.1 * levels[8] * (0.5 + levels[9]) * skin;
                c += 0.1 * levels[10] + 0.3 * levels[11] * pow(dot(c, vec3(0.299, 0.587, 0.114)), 4.0);
                c = mix(c, vec3(0.8, 0.1, 0.2), 0.3 * levels[20] * mouth);
                c *= 1.0 - 0.2 * levels[22] * sides;
                c = mix(c, vec3(1.0, 0.5, 0.6), 0.25 * levels[23] * cheeks);
                gl_FragColor = vec4(clamp(c, 0.0, 1.0), color.a);
            }
            """;

    /**
     * Indices match the shader's levels[24]: 0–11, 20, 22 and 23 drive colour steps, and 12–19 and
     * 21 drive warps; skin-weighted steps use a mask that rises as red exceeds blue by 0.05 to
     * 0.2.
     */
    private final float[] levels = new float[24];

    public BeautyFilter(GLCore glCore) {
        super(glCore, SHADER);
    }

    /**
     * Zeroes all 24 levels; the next draw uploads them.
     */
    public void reset() {
        Arrays.fill(levels, 0f);
    }

    /**
     * Maps a slider step to a level: 9 gives 1.0 and 3 about 0.33; nothing clamps it, so 18 gives
     * 2.0.
     */
    private void setLevel(int index, int progress) {
        levels[index] = progress / 9f;
    }

    public void setWhitenLevel(int progress) { setLevel(0, progress); }
    public void setPinkLevel(int progress) { setLevel(1, progress); }
    public void setSmoothLevel(int progress) { setLevel(2, progress); }
    public void setClarityLevel(int progress) { setLevel(3, progress); }
    public void setSkinToneLevel(int progress) { setLevel(4, progress); }
    public void setSkinWhitenLevel(int progress) { setLevel(5, progress); }
    public void setEyeBrightenLevel(int progress) { setLevel(6, progress); }
    public void setTeethWhitenLevel(int progress) { setLevel(7, progress); }
    public void setRuddyLevel(int progress) { setLevel(8, progress); }
    public void setRuddyStrength(int progress) { setLevel(9, progress); }
    public void setBrightenLevel(int progress) { setLevel(10, progress); }
    public void setGlossLevel(int progress) { setLevel(11, progress); }
    /**
     * In the shader, levels 13 and 15 add up to enlarge both eyes, 12 and 21 add up to shrink the
     * area around the mouth centre m, and 14 and 18 add up to shrink the area around n.
     */
    public void setMouthShapeLevel(int progress) { setLevel(12, progress); }
    public void setEyeScaleLevel(int progress) { setLevel(13, progress); }
    public void setDeformLevel(int progress) { setLevel(14, progress); }
    public void setEyeEnlargeLevel(int progress) { setLevel(15, progress); }
    public void setEyeCornerLevel(int progress) { setLevel(16, progress); }
    public void setBrowLevel(int progress) { setLevel(17, progress); }
    public void setCheekLevel(int progress) { setLevel(18, progress); }
    public void setMouthCornerLevel(int progress) { setLevel(19, progress); }
    public void setLipColorLevel(int progress) { setLevel(20, progress); }
    public void setSmallMouthLevel(int progress) { setLevel(21, progress); }
    public void setContourLevel(int progress) { setLevel(22, progress); }
    public void setBlushLevel(int progress) { setLevel(23, progress); }

    @Override
    protected void onDraw() {
        // Uploaded every draw, so setter changes show on the next frame without rebuilding the
        // program.
        GLES20.glUniform1fv(uniform("levels"), levels.length, levels, 0);
    }
}
