/*
 * writes colour filter folder 2001, drives a BeautyRenderer through every setter and one 64x48
 * frame each as a 2D and an OES texture, prints the results and a pixel readback, then destroys
 * it. Two further renderers show the YUV byte path on the current context and the YUV texture path
 * on their own context.
 */
package com.tormeria.beautylibrary.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.facegl.FaceInfo;
import com.tormeria.beautylibrary.filter.glfilter.adjust.bean.AdjustParams;
import com.tormeria.beautylibrary.render.core.mode.MHGPUImageRotationMode;
import com.tormeria.beautylibrary.render.filter.water.GLImageWatermarkFilter.CGRect;
import com.tormeria.beautylibrary.render.filter.water.overlay.OverlayWatermarkFilter.WatermarkData;
import com.tormeria.beautylibrary.resource.ResourceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.*;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BeautyRendererExample {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // folder 2001 matches setColorFilter(2001), since ResourceHelper puts colour filter n in
        // folder n, and ResourceJsonParser reads filter.json and lut.png from it.
        Path folder = Files.createDirectories(Paths.get(ResourceHelper.getColorFilterResourceDirectory(context), "2001"));
        // intensity 80 replaces the parser's default value.
        Files.write(folder.resolve("filter.json"), "{\"lut\": \"lut.png\", \"intensity\": 80}".getBytes());
        Files.copy(Paths.get("src/main/res/mipmap-nodpi/filter_naicha.png"), folder.resolve("lut.png"));

        BeautyRenderer renderer = new BeautyRenderer();
        // set before init, as BeautyRendererTest does with these two settings.
        renderer.setKsyEnabled(true);
        renderer.setTextureType(GLES20.GL_TEXTURE_2D);
        // false gives the renderer an EGL context of its own; with true, BeautyRendererTest
        // expects none.
        renderer.init(context, false);
        System.out.println("init: initialized " + renderer.isInitialized());
        renderer.setSmoothLevel(6);
        renderer.setEyeEnlargeLevel(3);
        renderer.setExtraFiltersEnabled(true);
        renderer.setWhitenIntensity(4);
        renderer.setContrastIntensity(0.2f);
        renderer.setLookupFilter(1004);
        renderer.setLookupIntensity(60);
        renderer.setColorFilter(2001);
        renderer.setColorParams(new AdjustParams());
        renderer.setLightIntensity(30);
        renderer.setBlurIntensity(20);
        Bitmap logo = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        renderer.setWatermark(logo, 0);
        renderer.setWatermarkRect(new CGRect(0.7f, 0.05f, 0.25f, 0.1f));
        renderer.setOverlayWatermark(logo, 0);
        // 14 sp text, which OverlayWatermarkFilter draws at the overlay's bottom left.
        renderer.setWatermarkData(new WatermarkData("@pelbelia", 14));
        renderer.setRotation(MHGPUImageRotationMode.kMHGPUImageNoRotation);
        // five x,y pairs in frame pixels; BeautyRendererTest expects framePoints[2] to be 0.75 for
        // x 6 on an 8-pixel-wide frame.
        FaceInfo face = new FaceInfo(new float[]{24, 20, 40, 20, 32, 28, 26, 36, 38, 36});
        renderer.setMaxFaces(1);
        renderer.setFaces(Collections.singletonList(face));
        // BeautyRendererTest expects a texture other than the input 1.
        System.out.println("processTexture 2D: texture 1 -> " + renderer.processTexture(1, 64, 48));
        System.out.println("processTexture OES: texture 1 -> " + renderer.processTexture(1, 64, 48, true));
        System.out.println("face points on the frame: " + Arrays.toString(face.framePoints));
        Bitmap pixels = renderer.readPixels(64, 48);
        System.out.println("readPixels: " + pixels.getWidth() + "x" + pixels.getHeight() + ", first pixel #" + Integer.toHexString(pixels.getPixel(0, 0)));
        renderer.destroy();
        System.out.println("destroy: initialized " + renderer.isInitialized());

        BeautyRenderer yuvRenderer = new BeautyRenderer();
        // true runs this renderer on the current context instead of creating one.
        yuvRenderer.init(context, true);
        // 64 * 48 = 3072 Y bytes followed by 1536 bytes of interleaved chroma, 4608 in all; the
        // print below reads index 3072 as V and 3073 as U.
        byte[] yuv = new byte[64 * 48 * 3 / 2];
        Arrays.fill(yuv, (byte) 100);
        yuvRenderer.processYuvData(yuv, 64, 48);
        System.out.println("processYuvData: Y " + (yuv[0] & 0xff) + ", V " + (yuv[64 * 48] & 0xff) + ", U " + (yuv[64 * 48 + 1] & 0xff));
        yuvRenderer.destroy();
        BeautyRenderer yuvTextureRenderer = new BeautyRenderer();
        yuvTextureRenderer.init(context, false);
        System.out.println("processYuvTexture: texture 1 -> " + yuvTextureRenderer.processYuvTexture(1, 64, 48, false));
        yuvTextureRenderer.destroy();
    }
}
