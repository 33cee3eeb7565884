/*
 * Recolours each pixel through the lookup image from setLookupBitmap, blended with the original by
 * intensity.
 */
package com.tormeria.beautylibrary.render.filter;

import android.graphics.Bitmap;

import com.tormeria.beautylibrary.render.core.GLCore;
import com.tormeria.beautylibrary.render.core.GLFilter;

//a 512x512 LUT of 8x8 tiles, blue choosing the tile; no bitmap leaves the frame as it is
public class LookupFilter extends GLFilter {

    /**
     * Blue times 63 picks two neighbouring tiles and mixes them by its fraction: blue 0.5 gives
     * 31.5, so tile 31 (column 7, row 3) and tile 32 (column 0, row 4) mix half and half; red and
     * green pick the spot inside the tile, half a texel in from its edges.
     */
    private static final String SHADER = """
            void main() {
                vec4 c = texture2D(inputTexture, textureCoordinate);
                float blue = c.b * 63.0;
                vec2 tile1 = vec2(mod(floor(blue), 8.0), floor(floor(blue) / 8.0));
                vec2 tile2 = vec2(mod(ceil(blue), 8.0), floor(ceil(blue) / 8.0));
                vec2 inTile = 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * c.rg;
                vec4 lut = mix(texture2D(bitmapTexture, tile1 * 0.125 + inTile), texture2D(bitmapTexture, tile2 * 0.125 + inTile), fract(blue));
                gl_FragColor = vec4(mix(c.rgb, lut.rgb, intensity * hasBitmap), c.a);
            }
            """;

    public LookupFilter(GLCore glCore) {
        super(glCore, SHADER);
        // Full strength until setIntensity is called.
        intensity = 1f;
    }

    public void setLookupBitmap(Bitmap bitmap) {
        setBitmap(bitmap);
    }

    public void setIntensity(int progress) {
        // Slider 0–100 to 0–1, e.g. 75 gives 0.75.
        intensity = progress / 100f;
    }
}
