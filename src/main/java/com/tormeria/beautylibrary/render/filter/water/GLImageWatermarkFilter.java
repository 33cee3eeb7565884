/*
 * Lays a watermark bitmap over the frame inside a target rectangle. The bitmap holds an image part
 * and a text part; the setters place each part on the frame and choose its source area in the
 * bitmap, and onDraw uploads all five rectangles on every draw. The text part is drawn over the
 * image part, and the result over the frame.
 */
package com.tormeria.beautylibrary.render.filter.water;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.tormeria.beautylibrary.render.core.GLCore;
import com.tormeria.beautylibrary.render.core.GLFilter;

//rects are x, y, width, height in 0..1
public class GLImageWatermarkFilter extends GLFilter {

    /**
     * part maps the coordinate into frameRect as q in 0..1 and samples bitmapRect at q, or returns
     * transparent outside it or for zero area: frameRect (0.7, 0.8, 0.2, 0.1) maps (0.8, 0.85) to
     * q (0.5, 0.5). The blend adds w.rgb unweighted, treating colours as already multiplied by
     * alpha; without a bitmap, or outside rects[4], the frame passes unchanged.
     */
    private static final String SHADER = """
            uniform vec4 rects[5];
            vec4 part(vec4 frameRect, vec4 bitmapRect) {
                vec2 q = (textureCoordinate - frameRect.xy) / frameRect.zw;
                if (frameRect.z * frameRect.w <= 0.0 || any(lessThan(q, vec2(0.0))) || any(greaterThan(q, vec2(1.0)))) return vec4(0.0);
                return texture2D(bitmapTexture, bitmapRect.xy + q * bitmapRect.zw);
            }
            void main() {
                vec4 c = texture2D(inputTexture, textureCoordinate);
                vec2 t = (textureCoordinate - rects[4].xy) / rects[4].zw;
                if (hasBitmap > 0.5 && all(greaterThanEqual(t, vec2(0.0))) && all(lessThanEqual(t, vec2(1.0)))) {
                    vec4 text = part(rects[2], rects[3]);
                    vec4 w = text + part(rects[0], rects[1]) * (1.0 - text.a);
                    c.rgb = c.rgb * (1.0 - w.a) + w.rgb;
                }
                gl_FragColor = c;
            }
            """;

    //where the image part shows, where it is in the bitmap, the same two for the text part, where watermarks may show
    private final float[] rects = {0f, 0f, 1f, 1f, 0f, 0f, 1f, 1f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 1f, 1f};

    /**
     * Until the setters run, the image part covers the whole frame from the whole bitmap, and the
     * text part, having zero area, shows nothing.
     */
    public GLImageWatermarkFilter(GLCore glCore, Context context) {
        super(glCore, SHADER);
    }

    public void setWatermark(Bitmap image, int deleteWaterMark) {
        // A nonzero deleteWaterMark drops the bitmap, so the next draw deletes its texture and
        // passes the frame through.
        setBitmap(deleteWaterMark != 0 ? null : image);
    }

    /**
     * Copies the rect into the four floats at 4 × index, which the shader reads as rects[index].
     */
    private void setRect(int index, CGRect rect) {
        rects[4 * index] = rect.x;
        rects[4 * index + 1] = rect.y;
        rects[4 * index + 2] = rect.width;
        rects[4 * index + 3] = rect.height;
    }

    public void setWatermarkRect(CGRect rect) { setRect(0, rect); }
    public void setWatermarkClipRect(CGRect rect) { setRect(1, rect); }
    public void setTextWatermarkRect(CGRect rect) { setRect(2, rect); }
    public void setWatermarkAnchorRect(CGRect rect) { setRect(3, rect); }
    public void setWatermarkTargetRect(CGRect rect) { setRect(4, rect); }

    @Override
    protected void onDraw() {
        GLES20.glUniform4fv(uniform("rects"), 5, rects, 0);
    }

    /**
     * Mutable holder of x, y, width and height; setRect copies its values, so later changes to it
     * only apply once it is set again.
     */
    public static class CGRect {
        public float x, y, width, height;

        public CGRect(float x, float y, float width, float height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }
}
