/*
 * white-box tests of BeautyRenderer that read private fields through dotted reflection paths.
 * @Before initialises the shared renderer with its own context. frame() renders one 8x8 frame and
 * returns filterChain, so tests see a setting once it has reached the chain. Colour filters come
 * from folders written by writeColorFilter in the layout ResourceJsonParser reads.
 */
package com.tormeria.beautylibrary.render;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.GLES11Ext;

import com.facegl.FaceInfo;
import com.tormeria.beautylibrary.filter.glfilter.adjust.bean.AdjustParams;
import com.tormeria.beautylibrary.render.core.mode.MHGPUImageRotationMode;
import com.tormeria.beautylibrary.render.filter.water.GLImageWatermarkFilter.CGRect;
import com.tormeria.beautylibrary.render.filter.water.overlay.OverlayWatermarkFilter.WatermarkData;
import com.tormeria.beautylibrary.resource.ResourceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.nio.file.*;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class BeautyRendererTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final BeautyRenderer renderer = new BeautyRenderer();

    private static <T> T get(Object owner, String path) {
        // each segment names a field of the previous value, so "glCore.context" reads
        // renderer.glCore.context; the cast is unchecked, so a wrong type fails at the caller.
        for (String field : path.split("\\.")) owner = ReflectionHelpers.getField(owner, field);
        return (T) owner;
    }

    private List<?> frame(BeautyRenderer renderer) {
        renderer.processTexture(1, 8, 8);
        return get(renderer, "filterChain");
    }

    /**
     * json may be broken on purpose; the LUT is a real image, so only the JSON decides the
     * outcome.
     */
    private void writeColorFilter(String name, String json) throws Exception {
        Path folder = Files.createDirectories(Paths.get(ResourceHelper.getColorFilterResourceDirectory(context), name));
        Files.write(folder.resolve("filter.json"), json.getBytes());
        Files.copy(Paths.get("src/main/res/mipmap-nodpi/filter_hupo.png"), folder.resolve("lut.png"));
    }

    @Before
    public void init() {
        renderer.init(context, false);
    }

    @Test
    public void initAndDestroyAndInitAgain() {
        // kept so the test can check that destroy clears the old core's context, not just the
        // field.
        Object glCore = get(renderer, "glCore");
        frame(renderer);
        renderer.destroy();
        assertEquals(EGL14.EGL_NO_CONTEXT, get(glCore, "context"));
        renderer.init(context, false);
        assertNotEquals(EGL14.EGL_NO_CONTEXT, get(renderer, "glCore.context"));
        assertTrue(frame(renderer).contains(get(renderer, "smoothFilter")));
        // after re-init the input must feed inputFilter alone, so initialising twice adds no
        // second target.
        assertEquals(List.of((Object) get(renderer, "inputFilter")), get(renderer, "textureInput.targets"));
    }

    @Test
    public void beautyLevels() throws Exception {
        int value = 0;
        for (Method method : BeautyRenderer.class.getMethods()) {
            // every public setter ending in Level or Strength gets a distinct value 1, 2, 3 and so
            // on; getMethods has no fixed order, so the values are compared sorted.
            if (method.getName().matches("set\\w*(Level|Strength)")) method.invoke(renderer, ++value);
        }
        float[] levels = get(renderer, "smoothFilter.levels"), sorted = levels.clone();
        Arrays.sort(sorted);
        // 24 setters are expected, each writing one slot as value / 9: 9 is stored as 1.0 and 24
        // as about 2.667.
        for (int i = 0; i < 24; i++) assertEquals((i + 1) / 9f, sorted[i], 1e-6);
        renderer.resetBeauty();
        // levels was read before the reset, so the same array must be zeroed in place.
        assertArrayEquals(new float[24], levels, 0f);
    }

    @Test
    public void extraFiltersKsyAndFrameSizeAfterTheFirstFrameAndContrast() {
        // the first frame runs before the settings change, so the test sees them take effect on a
        // later frame.
        frame(renderer);
        renderer.setExtraFiltersEnabled(true);
        renderer.setContrastIntensity(0.5f);
        assertTrue(frame(renderer).contains(get(renderer, "ruddyFilter")));
        renderer.setKsyEnabled(true);
        assertTrue(frame(renderer).contains(get(renderer, "ksyFilterFirst")));
        renderer.processTexture(1, 16, 12);
        // the 16x12 frame is expected to update the stored frame height to 12.
        assertEquals(12, (int) get(renderer, "smoothFilter.frameHeight"));
        assertEquals(0.5f, (float) get(renderer, "contrastFilter.intensity"), 0f);
    }

    @Test
    public void lookupFilters() {
        Set<Integer> colours = new HashSet<>();
        for (int index = 1001; index <= 1021; index++) {
            renderer.setLookupFilter(index);
            // each index from 1001 to 1021 must give a LUT with a different first pixel.
            colours.add(((Bitmap) get(renderer, "lutFilter.bitmap")).getPixel(0, 0));
        }
        assertEquals(21, colours.size());
        renderer.setLookupIntensity(40);
        // lookup intensity is a percentage: 40 becomes 0.4.
        assertEquals(0.4f, (float) get(renderer, "lutFilter.intensity"), 1e-6);
        for (int index : new int[]{1000, 1022}) {
            // 1001 is set first so that a null bitmap comes from 1000 or 1022 being out of range,
            // not from a leftover state.
            renderer.setLookupFilter(1001);
            renderer.setLookupFilter(index);
            assertNull(get(renderer, "lutFilter.bitmap"));
        }
    }

    @Test
    public void colorFilterFromItsFolderNoneFor1000AMissingOrABrokenOne() throws Exception {
        writeColorFilter("1001", "{\"lut\": \"lut.png\", \"intensity\": 70}");
        writeColorFilter("1003", "{\"lut\": ");
        // 1000 means no filter, 1002 has no folder and 1003 has broken JSON; each case first
        // restores 1001, whose intensity 70 becomes 0.7, so its removal can be seen.
        for (int index : new int[]{1000, 1002, 1003}) {
            renderer.setColorFilter(1001);
            assertTrue(frame(renderer).contains(get(renderer, "lutOverlayFilter")));
            assertEquals(0.7f, (float) get(renderer, "lutOverlayFilter.intensity"), 1e-6);
            renderer.setColorFilter(index);
            frame(renderer);
            assertNull(get(renderer, "lutOverlayFilter"));
        }
        AdjustParams params = new AdjustParams();
        renderer.setColorParams(params);
        // the params object is held as given.
        assertSame(params, get(renderer, "colorFilter.params"));
    }

    @Test
    public void lightAndBlur() {
        renderer.setLightIntensity(40);
        renderer.setBlurIntensity(60);
        assertEquals(0.4f, (float) get(renderer, "lightFilter.intensity"), 1e-6);
        assertEquals(0.6f, (float) get(renderer, "blurFilter.intensity"), 1e-6);
    }

    @Test
    public void watermarks() {
        Bitmap logo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        renderer.setWatermark(logo, 0);
        renderer.setWatermarkTargetRect(new CGRect(0.1f, 0.2f, 0.3f, 0.4f));
        assertSame(logo, get(renderer, "watermarkFilter.bitmap"));
        // index 19 is expected to hold 0.4, the rect's fourth value.
        assertEquals(0.4f, ((float[]) get(renderer, "watermarkFilter.rects"))[19], 0f);
        renderer.setOverlayWatermark(logo, 0);
        renderer.setWatermarkData(new WatermarkData("@me", 12));
        assertTrue(frame(renderer).contains(get(renderer, "overlayWatermarkFilter")));
        // the overlay bitmap exists once a frame has run, as OverlayWatermarkFilter builds it in
        // newFrame.
        assertNotNull(get(renderer, "overlayWatermarkFilter.bitmap"));
    }

    @Test
    public void rotationAndFaces() {
        renderer.setRotation(MHGPUImageRotationMode.kMHGPUImageRotateLeft);
        // a left rotation is expected to reach the output as a right rotation.
        assertEquals(MHGPUImageRotationMode.kMHGPUImageRotateRight, get(renderer, "textureOutput.rotation"));
        FaceInfo face = new FaceInfo(new float[]{2, 4, 6, 4, 4, 5, 3, 6, 5, 6});
        renderer.setMaxFaces(0);
        renderer.setFaces(Collections.singletonList(face));
        frame(renderer);
        // x 6 on an 8-pixel-wide frame gives 0.75.
        assertEquals(0.75f, face.framePoints[2], 1e-6);
        // a maximum of 0 faces is expected to become 3 in smoothFilter.
        assertEquals(3, (int) get(renderer, "smoothFilter.maxFaces"));
        // blurFilter must hold the renderer's own face list object.
        assertSame(get(renderer, "faceList"), get(renderer, "blurFilter.faces"));
    }

    @Test
    public void processTexturesAndReadPixels() {
        int texture = renderer.processTexture(1, 8, 8);
        assertNotEquals(1, texture);
        // OES input must return the same output texture and flip the output.
        assertEquals(texture, renderer.processTexture(1, 8, 8, true));
        assertTrue(get(renderer, "textureOutput.flipped"));
        // the bitmap width follows the requested 6.
        assertEquals(6, renderer.readPixels(6, 4).getWidth());
        BeautyRenderer yuvRenderer = new BeautyRenderer();
        yuvRenderer.init(context, false);
        assertNotEquals(0, yuvRenderer.processYuvTexture(1, 8, 8, true));
    }

    @Test
    public void yuvDataWithItsOwnEnvironmentOrTheCurrentContext() {
        BeautyRenderer current = new BeautyRenderer();
        current.init(context, true);
        // init with true uses the current context and creates none of its own.
        assertEquals(EGL14.EGL_NO_CONTEXT, get(current, "glCore.context"));
        for (BeautyRenderer each : new BeautyRenderer[]{renderer, current}) {
            // 96 bytes are 64 Y bytes plus 32 chroma bytes, so index 64 is the first chroma byte;
            // both renderers must turn 50 into Y 0 and chroma 128.
            byte[] yuv = new byte[96];
            Arrays.fill(yuv, (byte) 50);
            each.processYuvData(yuv, 8, 8);
            assertEquals(0, yuv[0]);
            assertEquals((byte) 128, yuv[64]);
        }
    }

    @Test
    public void ksyFiltersAndTextureType() {
        BeautyRenderer ksy = new BeautyRenderer();
        ksy.setKsyEnabled(true);
        ksy.setTextureType(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        ksy.init(context, false);
        List<?> chain = frame(ksy);
        // ksyFilterFirst must start the chain and ksyFilterSecond end it.
        assertSame(get(ksy, "ksyFilterFirst"), chain.get(0));
        assertSame(get(ksy, "ksyFilterSecond"), chain.get(chain.size() - 1));
        assertEquals(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, (int) get(ksy, "blurFilter.textureType"));
    }
}
