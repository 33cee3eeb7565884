/*
 * composites a frame-sized overlay bitmap onto each frame through SHADER. The setters only store
 * new content and raise changed. newFrame redraws the overlay on a Canvas when that flag is up or
 * the frame size differs from the last overlay, hands it to setBitmap, then lets GLFilter draw the
 * frame.
 */
package com.tormeria.beautylibrary.render.filter.water.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.tormeria.beautylibrary.render.core.GLCore;
import com.tormeria.beautylibrary.render.core.GLFilter;

//lays a frame-sized overlay on the frame: the watermark bitmap stretched over it, the text at its bottom left
public class OverlayWatermarkFilter extends GLFilter {

    /**
     * overlay colour is added without being weighted by its alpha, so it is taken as already
     * multiplied by alpha; with c.rgb 0.5 and o = (0.2, 0.2, 0.2, 0.4) the result is 0.5 * 0.6 +
     * 0.2 = 0.5, and hasBitmap 0 leaves the input as it is.
     */
    private static final String SHADER = """
            void main() {
                vec4 c = texture2D(inputTexture, textureCoordinate);
                vec4 o = texture2D(bitmapTexture, textureCoordinate) * hasBitmap;
                gl_FragColor = vec4(c.rgb * (1.0 - o.a) + o.rgb, c.a);
            }
            """;

    private final Context context;
    private Bitmap watermark;
    private WatermarkData watermarkData;
    /**
     * only the setters raise changed, so editing a WatermarkData's fields in place is not drawn
     * until something else triggers a rebuild.
     */
    private boolean changed;
    /**
     * both start at 0, so the first frame of any non-zero size builds the overlay.
     */
    private int overlayWidth, overlayHeight;

    public OverlayWatermarkFilter(GLCore glCore, Context context) {
        super(glCore, SHADER);
        this.context = context;
    }

    public void setWatermark(Bitmap watermark, int deleteWaterMark) {
        // any non-zero deleteWaterMark drops the bitmap.
        this.watermark = deleteWaterMark != 0 ? null : watermark;
        changed = true;
    }

    public void setWatermarkData(WatermarkData watermarkData) {
        this.watermarkData = watermarkData;
        changed = true;
    }

    @Override
    public void newFrame(int texture, int width, int height) {
        if (changed || width != overlayWidth || height != overlayHeight) {
            changed = false;
            overlayWidth = width;
            overlayHeight = height;
            Bitmap overlay = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(overlay);
            // a null source rect takes the whole watermark and stretches it over the frame,
            // ignoring its aspect ratio.
            if (watermark != null) canvas.drawBitmap(watermark, null, new Rect(0, 0, width, height), null);
            if (watermarkData != null && watermarkData.text != null) {
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.WHITE);
                // sp to pixels: 14 sp at scaledDensity 2 gives 28 px.
                paint.setTextSize(watermarkData.textSize * context.getResources().getDisplayMetrics().scaledDensity);
                // at 28 px the baseline starts 14 px from the left edge and 14 px above the bottom
                // edge.
                canvas.drawText(watermarkData.text, paint.getTextSize() / 2, height - paint.getTextSize() / 2, paint);
            }
            setBitmap(overlay);
        }
        super.newFrame(texture, width, height);
    }

    public static class WatermarkData {
        public String text;
        public float textSize; //in sp

        public WatermarkData(String text, float textSize) {
            this.text = text;
            this.textSize = textSize;
        }
    }
}
