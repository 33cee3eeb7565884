/*
 * Runs a GPU beauty-filter pipeline. init builds a GLCore EGL environment, the input and output
 * adapters and every filter. Each frame, a process method makes the context current, runs queued
 * GL tasks, rebuilds the filter chain if settings or frame size changed, then pushes the frame
 * from an input adapter through inputFilter, the chain and outputFilter into an output adapter.
 * Setters change filter parameters from the caller's thread, while creating or releasing GL
 * objects is queued and done on the GL thread at the next frame.
 */
package com.tormeria.beautylibrary.render;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.util.Log;

import com.facegl.FaceInfo;
import com.tormeria.beautylibrary.R;
import com.tormeria.beautylibrary.filter.glfilter.adjust.bean.AdjustParams;
import com.tormeria.beautylibrary.filter.glfilter.color.bean.MHGLFilter;
import com.tormeria.beautylibrary.render.core.GLCore;
import com.tormeria.beautylibrary.render.core.GLFilter;
import com.tormeria.beautylibrary.render.core.io.TextureInput;
import com.tormeria.beautylibrary.render.core.io.TextureOutput;
import com.tormeria.beautylibrary.render.core.io.YuvDataInput;
import com.tormeria.beautylibrary.render.core.io.YuvDataOutput;
import com.tormeria.beautylibrary.render.core.io.YuvTextureOutput;
import com.tormeria.beautylibrary.render.core.mode.MHGPUImageRotationMode;
import com.tormeria.beautylibrary.render.filter.BeautyFilter;
import com.tormeria.beautylibrary.render.filter.ColorAdjustFilter;
import com.tormeria.beautylibrary.render.filter.LookupFilter;
import com.tormeria.beautylibrary.render.filter.adjust.ContrastFilter;
import com.tormeria.beautylibrary.render.filter.adjust.RuddyFilter;
import com.tormeria.beautylibrary.render.filter.adjust.SharpenFilter;
import com.tormeria.beautylibrary.render.filter.adjust.WhitenFilter;
import com.tormeria.beautylibrary.render.filter.blur.BlurFilter;
import com.tormeria.beautylibrary.render.filter.ksyFilter.KsyFilter;
import com.tormeria.beautylibrary.render.filter.light.LightFilter;
import com.tormeria.beautylibrary.render.filter.lookup.ResourceLookupFilter;
import com.tormeria.beautylibrary.render.filter.water.GLImageWatermarkFilter;
import com.tormeria.beautylibrary.render.filter.water.overlay.OverlayWatermarkFilter;
import com.tormeria.beautylibrary.resource.ResourceHelper;
import com.tormeria.beautylibrary.resource.ResourceJsonParser;
import com.tormeria.beautylibrary.resource.data.ResourceData;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

public class BeautyRenderer {

    /**
     * Set in init; setLightIntensity, setBlurIntensity, setColorFilter and setColorParams return
     * at once while it is still null.
     */
    private Context context;
    /**
     * Filled by queueTask from any thread and drained by runPendingTasks at the start of
     * prepareFilterChain; both lock on BeautyRenderer.class, so the lock is shared by every
     * instance of this class.
     */
    private LinkedList<Runnable> pendingTasks; //一个从android线程到GPU线程的队列
    /**
     * Read only in init, where it is handed to the light and blur filter constructors, so a later
     * setTextureType reaches those filters only through a later init.
     */
    private int textureType = 0; //纹理类型

    /**
     * Set at the start of init and cleared by destroy; a second init while true returns at once.
     */
    private boolean initialized = false; //是否初始化完成
    /**
     * Cleared by every setter that changes which filters belong in the chain; prepareFilterChain
     * rebuilds and rewires the chain whenever it is false.
     */
    private boolean filterChainBuilt = false;  //滤镜链是否已构建

    private SurfaceTexture surfaceTexture;  //用于初始化EGL环境
    /**
     * Set on the first process call, which wires its input adapter to inputFilter and outputFilter
     * to its output adapter; only destroy clears it, so that first call fixes which adapters stay
     * connected.
     */
    private boolean ioConnected = false; //输入输出是否已连接到滤镜链
    /**
     * Size the chain was last built for; a frame of any other size forces a rebuild.
     */
    private int frameWidth, frameHeight; //滤镜链当前的分辨率
    /**
     * Single-slot arrays because glGetIntegerv writes into an array; savedViewport holds x, y,
     * width and height.
     */
    private int[] savedFramebuffer = new int[1];
    private int[] savedRenderbuffer = new int[1];
    private int[] savedViewport = new int[4];
    /**
     * Indices of vertex attribute arrays that saveGLState found enabled; only indices 0 to
     * maxVertexAttribs - 1, that is 0 to 4, are probed.
     */
    private ArrayList<Integer> enabledAttribs; //用来记录开启的顶点属性
    private int maxVertexAttribs = 5;

    private TextureInput textureInput; //纹理输入
    private TextureOutput textureOutput; //纹理输出
    private YuvTextureOutput yuvTextureOutput; //YUV纹理输出
    private YuvDataInput yuvDataInput; //YUV数据输入
    private YuvDataOutput yuvDataOutput; //YUV数据输出

    /**
     * Ordered filters between inputFilter and outputFilter, rebuilt by prepareFilterChain; each
     * entry targets the next one.
     */
    private List<GLFilter> filterChain;
    /**
     * Entry and exit points of the chain, so the input and output adapters stay attached to the
     * same two objects while the filters between them are rewired.
     */
    private GLFilter inputFilter; //数据输入滤镜
    private GLFilter outputFilter; //数据输出滤镜
    private BeautyFilter smoothFilter; //磨皮美白滤镜
    private ColorAdjustFilter colorFilter; //颜色滤镜
    private LookupFilter lutFilter; // 颜色滤镜(lut 图片模式)
    /**
     * Created and released only inside tasks queued by setColorFilter, so it may be null; it joins
     * the chain only when present.
     */
    private ResourceLookupFilter lutOverlayFilter;//LUT颜色滤镜

    private LightFilter lightFilter; //视觉滤镜
    private BlurFilter blurFilter; //毛玻璃滤镜

    private GLImageWatermarkFilter watermarkFilter; //水印滤镜

    private KsyFilter ksyFilterFirst;//滤镜链首的ksy滤镜
    private KsyFilter ksyFilterSecond;//滤镜链尾的ksy滤镜

    private OverlayWatermarkFilter overlayWatermarkFilter;//水印叠加滤镜

    private List<FaceInfo> faceList;//人脸数据（支持多人脸）
    /**
     * Value handed to the filters by setMaxFaces; counts of zero or less become 3.
     */
    private int faceCount;//识别人脸个数,用于初始化滤镜

    /**
     * Holds the EGL context every adapter and filter is built on; null before init and after
     * destroy.
     */
    private GLCore glCore; //GPU端的GLCore

    /**
     * When true, ksyFilterFirst and ksyFilterSecond wrap the chain at its head and tail.
     */
    private boolean ksyEnabled;

    /**
     * When true, the whiten, sharpen and ruddy filters run just before smoothFilter.
     */
    private boolean extraFiltersEnabled = false;
    private WhitenFilter whitenFilter;  // 美白滤镜
    private SharpenFilter sharpenFilter; // 锐化
    private RuddyFilter ruddyFilter;   // 红润

    private ContrastFilter contrastFilter;

    /**
     * 初始化GPUImageRender对象
     *
     * @param context 上下文
     * @param yuvData 一个标记，是否是YUV数据
     */
    public void init(Context context, boolean yuvData) {
        // Repeat calls are ignored until destroy clears the flag, so filters and GL objects are
        // created once per init/destroy cycle.
        if (initialized) return;

        initialized = true;
        this.context = context;

        pendingTasks = new LinkedList<>();
        enabledAttribs = new ArrayList<>(maxVertexAttribs);

        //获取OpenGL核心
        glCore = new GLCore();

        // For YUV data the caller may already have a current EGL context; the renderer then draws
        // in that context and creates no SurfaceTexture, which is why destroy checks
        // surfaceTexture for null.
        if (yuvData) {
            //如果是YUV数据 需要判断当前OpenGL环境是否已经init
            if (EGL14.eglGetCurrentContext() == EGL14.EGL_NO_CONTEXT) {
                //需要初始化一个egl环境
                surfaceTexture = new SurfaceTexture(0);
                // The SurfaceTexture is kept in a field so destroy can release it after the
                // filters and before GLCore.
                glCore.createEnvironment(surfaceTexture);
            } else {
                Log.d("GPUImage", "\u4e0d\u9700\u8981\u521d\u59cb\u5316EGL\u73af\u5883");
            }
        } else {
            //初始化egl环境
            surfaceTexture = new SurfaceTexture(0);
            glCore.createEnvironment(surfaceTexture);
        }

        //初始化输入类
        textureInput = new TextureInput(glCore);

        //初始化渲染类
        textureOutput = new TextureOutput(glCore);

        //初始化YUV类
        yuvTextureOutput = new YuvTextureOutput(glCore);

        // yuvDataInput and yuvDataOutput are used only by processYuvData; the texture adapters
        // serve the processTexture and processYuvTexture paths.
        yuvDataInput = new YuvDataInput(glCore);

        yuvDataOutput = new YuvDataOutput(glCore);

        //数据输入滤镜
        inputFilter = new GLFilter(glCore);

        //数据输出滤镜
        outputFilter = new GLFilter(glCore);

        //平滑和美白
        smoothFilter = new BeautyFilter(glCore);

        //颜色滤镜
        colorFilter = new ColorAdjustFilter(glCore);

        //Lut滤镜
        lutFilter = new LookupFilter(glCore);

        //视觉滤镜
        lightFilter = new LightFilter(glCore, textureType);

        //毛玻璃滤镜
        blurFilter = new BlurFilter(glCore,textureType);

        //水印滤镜
        watermarkFilter = new GLImageWatermarkFilter(glCore,context);

        //ksy滤镜
        ksyFilterFirst = new KsyFilter(glCore);
        // Two separate instances, since one sits at the head and one at the tail of the chain and
        // each keeps its own targets.
        ksyFilterSecond = new KsyFilter(glCore);

        // The extra filters are always created; extraFiltersEnabled only decides whether
        // prepareFilterChain places them in the chain.
        whitenFilter = new WhitenFilter(glCore, context);
        sharpenFilter = new SharpenFilter(glCore);
        ruddyFilter = new RuddyFilter(glCore);
        contrastFilter = new ContrastFilter(glCore);

        //添加水印
        overlayWatermarkFilter = new OverlayWatermarkFilter(glCore,context);
    }

    /**
     * 释放GPUImageRender对象
     * 根据实际状态变量进行判空处理，防止重复释放
     */
    public void destroy() {
        // glCore doubles as the guard: it is nulled at the end, so a second destroy, or one before
        // init, does nothing.
        if (glCore != null) {
            // The context is made current before any release so the GL objects are deleted in the
            // context that owns them.
            glCore.makeCurrent();

            //释放输入输出类
            textureInput.release();
            textureOutput.release();
            yuvDataInput.release();
            yuvDataOutput.release();

            //释放所有的GPU资源
            inputFilter.release();
            outputFilter.release();
            if (smoothFilter != null) smoothFilter.release();
            if (colorFilter != null) colorFilter.release();
            if (lutFilter != null) lutFilter.release();
            if (lutOverlayFilter != null) lutOverlayFilter.release();
            if (lightFilter != null) lightFilter.release();
            if (blurFilter != null) blurFilter.release();
            if (watermarkFilter != null) watermarkFilter.release();
            if (ksyFilterFirst != null) ksyFilterFirst.release();

            if (ksyFilterSecond != null) ksyFilterSecond.release();
            if (whitenFilter != null) whitenFilter.release();
            if (sharpenFilter != null) sharpenFilter.release();
            if (ruddyFilter != null) ruddyFilter.release();
            if (contrastFilter != null) contrastFilter.release();
            if (overlayWatermarkFilter != null) overlayWatermarkFilter.release();
            yuvTextureOutput.release();


            //释放surfaceTexture
            if (surfaceTexture != null) surfaceTexture.release();

            //最后才能对GLCore进行release
            glCore.release();
            glCore = null;
            // Clearing these flags lets a later init build a fresh renderer and makes its first
            // frame rebuild the chain and reconnect the adapters.
            initialized = false;
            ioConnected = false;
            filterChainBuilt = false;

            Log.d("tormeria_library", "MHRender onDestroy");
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * init checks only this flag, so its value decides whether the next init call builds anything.
     */
    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    /**
     * 额外美颜开关（包含美白、锐化、红润）
     */
    public void setExtraFiltersEnabled(boolean value) {
        this.extraFiltersEnabled = value;
        // Dropping filterChainBuilt makes the next frame rebuild the chain with or without the
        // whiten, sharpen and ruddy filters.
        filterChainBuilt = false;
    }

    /**
     * 添加本文水印
     * @param textWatermark
     */
    public void setTextWatermarkRect(GLImageWatermarkFilter.CGRect textWatermark) {
        // Forwards to the image watermark filter; before init that filter is null and the call is
        // ignored, as in the rect setters below.
        if (watermarkFilter != null){
            watermarkFilter.setTextWatermarkRect(textWatermark);
        }
    }

    public void setWatermarkRect(GLImageWatermarkFilter.CGRect rect) {
        if (watermarkFilter != null){
            watermarkFilter.setWatermarkRect(rect);
        }
    }
    public void setWatermarkAnchorRect(GLImageWatermarkFilter.CGRect rect) {
        if (watermarkFilter != null){
            watermarkFilter.setWatermarkAnchorRect(rect);
        }
    }
    public void setWatermarkClipRect(GLImageWatermarkFilter.CGRect rect) {
        if (watermarkFilter != null){
            watermarkFilter.setWatermarkClipRect(rect);
        }
    }
    public void setWatermarkTargetRect(GLImageWatermarkFilter.CGRect rect) {
        if (watermarkFilter != null){
            watermarkFilter.setWatermarkTargetRect(rect);
        }
    }

    public void setKsyEnabled(boolean state) {
        // The next frame rebuilds the chain, adding or removing both ksy filters and sizing them
        // if enabled.
        this.ksyEnabled = state;
        filterChainBuilt = false;
    }

    public void setTextureType(int textureType) {
        this.textureType = textureType;
    }

    //----------------新的更换美颜参数实现的方法--------------------//
    public void resetBeauty() {
        // Only smoothFilter is reset; the extra, LUT, color and other filters keep their settings.
        if(smoothFilter != null){
            smoothFilter.reset();
        }
    }

    public void setWhitenIntensity(int progress){
        // Maps progress to a float by dividing by 9: progress 9 gives 1.0 and progress 3 gives
        // about 0.333. The 1.0f forces float division; plain int division would give 0 for every
        // progress below 9.
        float intensity = progress * 1.0f / 9;
        if(whitenFilter != null) {
            whitenFilter.setIntensity(intensity);
        }
    }
    public void setSharpenIntensity(int progress){
        // Same progress / 9 scaling as setWhitenIntensity.
        float intensity = progress * 1.0f / 9;
        if(sharpenFilter != null) {
            sharpenFilter.setIntensity(intensity);
        }
    }
    public void setRuddyIntensity(int progress){
        // Same progress / 9 scaling; this feeds the separate RuddyFilter, not smoothFilter's ruddy
        // settings.
        float intensity = progress * 1.0f / 9;
        if(ruddyFilter != null) {
            ruddyFilter.setIntensity(intensity);
        }
    }

    /**
     * Takes the intensity as a float already and passes it on unscaled, unlike the three
     * progress-based setters above.
     */
    public void setContrastIntensity(float intensity){
        if(contrastFilter != null) {
            contrastFilter.setIntensity(intensity);
        }
    }

    /**
     * 美白
     * @param progress
     */
    public void setWhitenLevel(int progress) {
        // This and the smoothFilter setters below forward progress unchanged and do nothing before
        // init.
        if(smoothFilter != null)
            smoothFilter.setWhitenLevel(progress);
    }

    /**
     * 粉嫩
     * @param progress
     */
    public void setPinkLevel(int progress) {
        if(smoothFilter != null)
            smoothFilter.setPinkLevel(progress);
    }

    /**
     * 磨皮
     * @param progress
     */
    public void setSmoothLevel(int progress) {
        if(smoothFilter != null)
            smoothFilter.setSmoothLevel(progress);
    }

    /**
     * 清晰
     * @param progress
     */
    public void setClarityLevel(int progress) {
        if(smoothFilter != null)
            smoothFilter.setClarityLevel(progress);
    }

    /**
     * 肤色
     * @param progress
     */
    public void setSkinToneLevel(int progress) {
        if(smoothFilter != null)
            smoothFilter.setSkinToneLevel(progress);
    }

    /**
     * 肤白
     * @param progress
     */
    public void setSkinWhitenLevel(int progress) {
        if(smoothFilter != null)
            smoothFilter.setSkinWhitenLevel(progress);
    }

    /**
     * 亮眼
     * @param progress
     */
    public void setEyeBrightenLevel(int progress) {
        if(smoothFilter != null)
            smoothFilter.setEyeBrightenLevel(progress);
    }

    /**
     * 亮牙
     * @param progress
     */
    public void setTeethWhitenLevel(int progress) {
        if(smoothFilter != null)
            smoothFilter.setTeethWhitenLevel(progress);
    }
    /**
     * 红润
     * @param progress
     */
    public void setRuddyLevel(int progress) {
        if(smoothFilter != null)
            smoothFilter.setRuddyLevel(progress);
    }

    /**
     * 红润参数
     * @param progress
     */
    public void setRuddyStrength(int progress) {
        if(smoothFilter != null)
            smoothFilter.setRuddyStrength(progress);
    }

    /**
     * 增白程度
     * @param progress
     */
    public void setBrightenLevel(int progress) {
        if(smoothFilter != null)
            smoothFilter.setBrightenLevel(progress);
    }

    /**
     * 光泽
     * @param progress
     */
    public void setGlossLevel(int progress) {
        if(smoothFilter != null)
            smoothFilter.setGlossLevel(progress);
    }

    /**
     * 美小嘴
     * @param progress
     */
    public void setMouthShapeLevel(int progress) {
        if(smoothFilter != null)
            smoothFilter.setMouthShapeLevel(progress);
    }

    /**
     * 大眼
     * @param progress
     */
    public void setEyeScaleLevel(int progress) {
        // Separate from setEyeEnlargeLevel; each calls its own BeautyFilter method.
        if (smoothFilter != null)
            smoothFilter.setEyeScaleLevel(progress);
    }

    /**
     * 切换滤镜
     * @param index
     */
    public void setLookupFilter(int index) {
        // Runs on the caller's thread: it decodes the LUT image and hands the Bitmap to lutFilter,
        // which stays in the chain whether or not a bitmap is set.
        if (lutFilter == null) return;

        // Code 1000 clears the lookup image.
        if (index == 1000) {
            lutFilter.setLookupBitmap(null);
        } else {
            //切换滤镜
            int resourceId = 0;
            // Codes 1001 to 1021 each select one bundled LUT image; any other code leaves
            // resourceId at 0. For example 1005 selects filter_huaijiu, while 1022 falls through
            // and clears the image.
            switch (index) {
                case 1001:
                    resourceId = R.mipmap.filter_langman;
                    break;
                case 1002:      //清新
                    resourceId = R.mipmap.filter_qingxin;
                    break;
                case 1003:      //唯美
                    resourceId = R.mipmap.filter_weimei;
                    break;
                case 1004:      //粉嫩
                    resourceId = R.mipmap.filter_fennen;
                    break;
                case 1005:      //怀旧
                    resourceId = R.mipmap.filter_huaijiu;
                    break;
                case 1006:      //清凉
                    resourceId = R.mipmap.filter_qingliang;
                    break;
                case 1007:      //蓝调
                    resourceId = R.mipmap.filter_landiao;
                    break;
                case 1008:      //日系
                    resourceId = R.mipmap.filter_rixi;
                    break;
                case 1009:      //城市
                    resourceId = R.mipmap.filter_chengshi;
                    break;
                case 1010:      //初恋
                    resourceId = R.mipmap.filter_chulian;
                    break;
                case 1011:
                    resourceId = R.mipmap.filter_chuxin;
                    break;
                case 1012:      //丹色
                    resourceId = R.mipmap.filter_danse;
                    break;
                case 1013:
                    resourceId = R.mipmap.filter_fanchase;
                    break;
                case 1014:      //琥珀
                    resourceId = R.mipmap.filter_hupo;
                    break;
                case 1015:      //美味
                    resourceId = R.mipmap.filter_meiwei;
                    break;
                case 1016:      //蜜桃粉
                    resourceId = R.mipmap.filter_mitaofen;
                    break;
                case 1017:      //奶茶
                    resourceId = R.mipmap.filter_naicha;
                    break;
                case 1018:
                    resourceId = R.mipmap.filter_pailide;
                    break;
                case 1019:
                    resourceId = R.mipmap.filter_wutuobang;
                    break;
                case 1020:
                    resourceId = R.mipmap.filter_xiyou;
                    break;
                case 1021:
                    resourceId = R.mipmap.filter_riza;
                    break;
            }

            // Unknown codes clear the lookup the same way 1000 does.
            if (resourceId == 0) {
                lutFilter.setLookupBitmap(null);
            } else {
                // If the context, its resources or the decoded bitmap is missing, the method
                // returns and the lookup image set before stays active.
                if (context == null) return;

                Resources resources = context.getResources();
                if (resources == null) return;

                Bitmap bitmap = BitmapFactory.decodeResource(resources, resourceId);
                if (bitmap == null) return;

                if (lutFilter != null) {
                    lutFilter.setLookupBitmap(bitmap);
                }
            }
        }
    }

    public void setLookupIntensity(int progress) {
        // Forwards progress unchanged to lutFilter.
        if (lutFilter != null)
            lutFilter.setIntensity(progress);
    }

    /**
     * 变形参数
     * @param progress
     */
    public void setDeformLevel(int progress) {
        if(smoothFilter != null)
            smoothFilter.setDeformLevel(progress);
    }

    /**
     * 大眼
     * @param progress
     */
    public void setEyeEnlargeLevel(int progress) {
        if(smoothFilter != null)
            smoothFilter.setEyeEnlargeLevel(progress);
    }

    //眼角
    public void setEyeCornerLevel(int progress) {
        if (smoothFilter != null)
            smoothFilter.setEyeCornerLevel(progress);
    }

    //眉心
    public void setBrowLevel(int progress) {
        if (smoothFilter != null)
            smoothFilter.setBrowLevel(progress);
    }

    //脸颊
    public void setCheekLevel(int progress) {
        if (smoothFilter != null)
            smoothFilter.setCheekLevel(progress);
    }

    //嘴角
    public void setMouthCornerLevel(int progress) {
        if (smoothFilter != null)
            smoothFilter.setMouthCornerLevel(progress);
    }


    //红唇
    public void setLipColorLevel(int progress) {
        if (smoothFilter != null)
            smoothFilter.setLipColorLevel(progress);
    }

    //小嘴
    public void setSmallMouthLevel(int progress) {
        if (smoothFilter != null)
            smoothFilter.setSmallMouthLevel(progress);
    }

    //口红(上下修容)
    public void setContourLevel(int progress) {
        if (smoothFilter != null)
            smoothFilter.setContourLevel(progress);
    }

    //腮红
    public void setBlushLevel(int progress) {
        if (smoothFilter != null)
            smoothFilter.setBlushLevel(progress);
    }



    /**
     * 设置视觉滤镜强度
     *
     * @param intensity
     */
    public void setLightIntensity(int intensity) {
        // Returns before init, while context is still null and lightFilter not yet built.
        if (context == null) return;
        lightFilter.setIntensity(intensity);

    }

    /**
     * 毛玻璃
     *
     * @param intensity
     */
    public void setBlurIntensity(int intensity) {
        // Same guard as setLightIntensity; blurFilter exists only after init.
        if (context == null) return;
        blurFilter.setIntensity(intensity);
    }

    /**
     * 外部设置水印
     *
     * @param image
     * @param deleteWaterMark
     */
    public void setWatermark(Bitmap image, int deleteWaterMark ) {
        if (watermarkFilter != null) watermarkFilter.setWatermark(image,deleteWaterMark);
    }

    /**
     * 使用SD卡中的颜色滤镜
     */
    public void setColorFilter(int index) {
        // Reads the filter description on the calling thread but creates or releases
        // lutOverlayFilter only in queued tasks, which run on the GL thread at the start of the
        // next prepareFilterChain.
        if (context == null) return;

        // Code 1000 removes the overlay LUT; the chain is marked for rebuild only when there was
        // one to remove.
        if (index == 1000) {
            queueTask(new Runnable() {
                @Override
                public void run() {
                    if (lutOverlayFilter != null) {
                        lutOverlayFilter.release();
                        lutOverlayFilter = null;
                        filterChainBuilt = false;
                    }
                }
            });
        } else {
            //从资源文件中取一个滤镜
            ResourceData resourceData = ResourceHelper.getResourceData(index);
            // An index with no resource entry returns without queuing anything, so the current
            // overlay filter stays.
            if (resourceData == null) return;

            // The path is the color-filter directory, a separator, then the entry's directory
            // name; the parser reads the filter description from there.
            String resourcePath = ResourceHelper.getColorFilterResourceDirectory(context)
                    + File.separator + resourceData.getDirectoryName();

            MHGLFilter mhglFilter = null;
            try {
                // IO or JSON errors are printed and leave mhglFilter null, which then removes the
                // current overlay as if 1000 had been passed.
                mhglFilter = ResourceJsonParser.decodeColorFilter(resourcePath);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (mhglFilter == null) {
                queueTask(new Runnable() {
                    @Override
                    public void run() {
                        if (lutOverlayFilter != null) {
                            lutOverlayFilter.release();
                            lutOverlayFilter = null;
                            filterChainBuilt = false;
                        }
                    }
                });
            } else {
                // A final copy so the anonymous Runnable can capture it.
                final MHGLFilter copiedGLFilter = mhglFilter;
                queueTask(new Runnable() {
                    @Override
                    public void run() {
                        //滤镜的创建与释放都需要在GL线程中进行
                        if (glCore != null) {
                            //新建滤镜
                            if (lutOverlayFilter != null) {
                                // The old filter is released before the new one replaces it,
                                // within the same task on the GL thread.
                                lutOverlayFilter.release();
                                lutOverlayFilter = null;
                            }
                            // Built from the parsed description and its colorData; clearing
                            // filterChainBuilt lets prepareFilterChain, which runs tasks before
                            // checking the flag, wire the new filter in on that same frame.
                            lutOverlayFilter = new ResourceLookupFilter(glCore, copiedGLFilter, copiedGLFilter.colorData);
                            filterChainBuilt = false;
                        }
                    }
                });
            }
        }
    }

    /**
     * 调整颜色滤镜强度
     *
     * @param params
     */
    public void setColorParams(AdjustParams params) {
        //滤镜强度
        if (context == null) return;

        if (colorFilter != null) {
            // Applies the parameters directly from the caller's thread, with no queued task.
            colorFilter.setParams(params);
        }
    }

    /**
     * 传入图片的方向
     */
    public void setRotation(MHGPUImageRotationMode rotationMode) {
        //检查输入的图像朝向
        textureInput.setRotation(rotationMode);
        // Both input adapters get the same mode, so either processing path sees it without another
        // call.
        yuvDataInput.setRotation(rotationMode);

        //---------------------------------
        //渲染端的方向（左右方向与输入端相反）
        MHGPUImageRotationMode renderRotation;
        // Output turns the opposite way from input for left and right: kMHGPUImageRotateLeft in
        // gives kMHGPUImageRotateRight out and vice versa, while every other mode is used as is.
        if (rotationMode == MHGPUImageRotationMode.kMHGPUImageRotateLeft) {
            renderRotation = MHGPUImageRotationMode.kMHGPUImageRotateRight;
        } else if (rotationMode == MHGPUImageRotationMode.kMHGPUImageRotateRight) {
            renderRotation = MHGPUImageRotationMode.kMHGPUImageRotateLeft;
        } else {
            renderRotation = rotationMode;
        }

        //检查渲染方向
        textureOutput.setRotation(renderRotation);
        yuvDataOutput.setRotation(renderRotation);
    }

    /**
     * 构建滤镜链并设置分辨率
     *
     * @param width
     * @param height
     */
    private void prepareFilterChain(boolean isCamera, int width, int height) {
        //处理渲染队列
        runPendingTasks();

        // Rebuild when a setter cleared filterChainBuilt or the frame size changed; going from
        // 720x1280 to 1080x1920 rebuilds even with unchanged settings. Tasks ran just before, so a
        // filter swapped by setColorFilter is picked up here.
        if (!filterChainBuilt || width != frameWidth || height != frameHeight) {
            frameWidth = width;
            frameHeight = height;
            // Old links are cut from inputFilter and every chain member first, or filters left out
            // of the new chain would still forward frames to their old targets.
            if (inputFilter != null) inputFilter.removeAllTargets();

            if (filterChain != null && filterChain.size() > 0) {
                for (GLFilter filter : filterChain) {
                    filter.removeAllTargets();
                }
                filterChain.clear();
            }

            //每次都会处理基础美颜的显示和隐藏
            filterChain = new ArrayList<>();

            if (ksyEnabled && ksyFilterFirst != null) {
                filterChain.add(ksyFilterFirst);
            }

            if(extraFiltersEnabled){
                if (whitenFilter != null) {
                    filterChain.add(whitenFilter);
                }
                if (sharpenFilter != null) {
                    filterChain.add(sharpenFilter);
                }
                if (ruddyFilter != null) {
                    filterChain.add(ruddyFilter);
                }
            }

            if (smoothFilter != null) {
                filterChain.add(smoothFilter);
            }

            if (lutOverlayFilter != null) {
                filterChain.add(lutOverlayFilter);
            }

            if (lutFilter != null) {
                filterChain.add(lutFilter);
            }

            if (colorFilter != null) {
                filterChain.add(colorFilter);
            }

            if (lightFilter != null) {
                filterChain.add(lightFilter);
            }

            if (blurFilter != null) {
                filterChain.add(blurFilter);
            }

            if (watermarkFilter != null) {
                filterChain.add(watermarkFilter);
            }
            if (overlayWatermarkFilter != null) filterChain.add(overlayWatermarkFilter);

            if (contrastFilter != null){
                filterChain.add(contrastFilter);
            }

            if (ksyEnabled && ksyFilterSecond != null) {
                filterChain.add(ksyFilterSecond);
            }

            //设置分辨率
            smoothFilter.setFrameSize(width, height);
            // These filters come from init and are sized without null checks, so
            // prepareFilterChain needs init to have run.
            colorFilter.setFrameSize(width, height);
            lutFilter.setFrameSize(width, height);
            lightFilter.setFrameSize(width, height);
            blurFilter.setFrameSize(width, height);
            watermarkFilter.setFrameSize(width, height);
            overlayWatermarkFilter.setFrameSize(width, height);

            // Optional filters are sized only when present, the ksy filters only while enabled;
            // setKsyEnabled forces a rebuild, so they get the current size when switched on.
            if (lutOverlayFilter != null) lutOverlayFilter.setFrameSize(width, height);
            if (ksyEnabled) {
                if (ksyFilterFirst != null) ksyFilterFirst.setFrameSize(width, height);
                if (ksyFilterSecond != null) ksyFilterSecond.setFrameSize(width, height);
            }

            // The extra filters are sized even when not in the chain, so enabling them later needs
            // only the rebuild that setExtraFiltersEnabled already requests.
            whitenFilter.setFrameSize(width, height);
            sharpenFilter.setFrameSize(width, height);
            ruddyFilter.setFrameSize(width, height);
            contrastFilter.setFrameSize(width, height);

            //形成滤镜链
            if (inputFilter != null) {
                inputFilter.removeAllTargets();

                //如果滤镜链不为空的情况下采用先注册中间滤镜
                if (filterChain.size() > 0) {
                    // Links form inputFilter, chain[0], and so on to chain[n-1], then
                    // outputFilter; with the eight default filters (no ksy, no extras, no overlay
                    // LUT) that is seven links between members plus one at each end.
                    inputFilter.addTarget(filterChain.get(0));
                    for (int i = 0; i < filterChain.size() - 1; ++i) {
                        filterChain.get(i).addTarget(filterChain.get(i + 1));
                    }
                    filterChain.get(filterChain.size() - 1).addTarget(outputFilter);
                } else {
                    // An empty chain links input straight to output.
                    inputFilter.addTarget(outputFilter);
                }
            }

            filterChainBuilt = true;
        }

        // Faces are updated every frame, not only on rebuild, because face positions change from
        // frame to frame.
        updateFaces(width, height);
    }

    /**
     * 设置人脸检测结果
     *
     * @param faceList
     */
    public void setFaces(List<FaceInfo> faceList) {
        // Stored by reference and read on the next frame by updateFaces.
        this.faceList = faceList;
    }

    /**
     * 设置人脸个数，用于初始化美颜滤镜
     */
    public void setMaxFaces(int count) {
        this.faceCount = count;
        // Zero or negative means default: setMaxFaces(0) sets 3.
        if (count <= 0) {
            this.faceCount = 3;
        }

        // Only the smoothing, color and blur filters take a face limit.
        if (smoothFilter != null) smoothFilter.setMaxFaces(faceCount);
        if (colorFilter != null) colorFilter.setMaxFaces(faceCount);
        if (blurFilter != null) blurFilter.setMaxFaces(faceCount);
    }


    /**
     * 根据人脸识别结果，处理美颜
     */
    public void updateFaces(int width, int height) {
        // Each face is fitted to the frame size with adjustToFrame(false, 0, width, height) before
        // the filters read it; a null list skips this and reaches the filters as null.
        if(faceList != null) {
            for (FaceInfo face : faceList) {
                face.adjustToFrame(false, 0, width, height);
            }
        }

        // The three face-driven filters are called without null checks, so this needs init first.
        smoothFilter.setFaces(faceList);
        colorFilter.setFaces(faceList);
        blurFilter.setFaces(faceList);
    }

    /**
     * 处理Texture2D输入
     */
    public int processTexture(int textureId, int width, int height) {
        //绑定GL环境
        glCore.makeCurrent();

        //按需重建滤镜链
        prepareFilterChain(false, width, height);

        if (!ioConnected) {
            //首次处理时连接输入输出
            textureInput.addTarget(inputFilter);
            outputFilter.addTarget(textureOutput);
            ioConnected = true;
        }

        //这里执行滤镜链
        textureOutput.prepare(textureId, width, height);
        // Output is prepared before input.process, because process pushes the frame through the
        // chain into textureOutput in the same call; the result is read back as textureOutput's
        // texture id.
        textureInput.process(textureId, width, height);

        return textureOutput.getOutputTexture();
    }

    /**
     * 处理Texture_OES输入
     */
    public int processTexture(int textureId, int width, int height, boolean isCamera) {
        //绑定GL环境
        glCore.makeCurrent();

        //按需重建滤镜链
        prepareFilterChain(false, width, height);

        if (!ioConnected) {
            //首次处理时连接输入输出
            textureInput.addTarget(inputFilter);
            outputFilter.addTarget(textureOutput);
            ioConnected = true;
        }

        // Same as the other overload except that isCamera goes to textureOutput.prepare;
        // prepareFilterChain still receives false.
        textureOutput.prepare(textureId, width, height, isCamera);
        textureInput.process(textureId, width, height);

        return textureOutput.getOutputTexture();
    }

    public int processYuvTexture(int textureId, int width, int height, boolean isCamera) {
        //绑定GL环境
        glCore.makeCurrent();

        //按需重建滤镜链
        prepareFilterChain(false, width, height);

        if (!ioConnected) {
            //首次处理时连接输入输出
            textureInput.addTarget(inputFilter);
            // Here outputFilter targets yuvTextureOutput instead of textureOutput, and the
            // returned id comes from it.
            outputFilter.addTarget(yuvTextureOutput);
            ioConnected = true;
        }

        yuvTextureOutput.prepare(textureId, width, height, isCamera);
        textureInput.process(textureId, width, height);

        return yuvTextureOutput.getOutputTexture();
    }

    /**
     * 处理YUV数据输入，处理前后保存并恢复GL状态
     */
    public void processYuvData(byte[] yuvData, int width, int height) {
        //绑定GL环境
        glCore.makeCurrent();

        // Saved after makeCurrent and restored at the end, so the framebuffer, renderbuffer,
        // viewport and vertex attribute arrays the caller had bound are put back after the chain
        // has drawn.
        saveGLState();

        //按需重建滤镜链
        prepareFilterChain(true, width, height);

        if (!ioConnected) {
            //首次处理时连接输入输出
            yuvDataInput.addTarget(inputFilter);
            outputFilter.addTarget(yuvDataOutput);
            ioConnected = true;
        }

        // The same buffer goes to output prepare and then input process, in the same order as the
        // texture paths, with width passed for the last argument of both.
        yuvDataOutput.prepare(yuvData, width, height, width);
        yuvDataInput.process(yuvData, width, height, width);

        restoreGLState();
    }

    /**
     * 处理添加水印
     *
     * @param watermark   水印图片
     * @param deleteWaterMark
     */
    public void setOverlayWatermark(Bitmap watermark, int deleteWaterMark) {
        if (overlayWatermarkFilter != null) {
            overlayWatermarkFilter.setWatermark(watermark, deleteWaterMark);
        }
     }


    //设置文字水印的内容和尺寸
    public void setWatermarkData(final OverlayWatermarkFilter.WatermarkData watermarkData) {
        if (overlayWatermarkFilter != null) {
            overlayWatermarkFilter.setWatermarkData(watermarkData);
        }
    }

    /**
     * 读取当前帧缓冲的像素并上下翻转为Bitmap
     */
    public Bitmap readPixels(int width, int height) {
        // Four bytes per RGBA pixel: 720x1280 needs 3,686,400 bytes. Reads from whichever
        // framebuffer is bound at the call, starting at the lower-left corner.
        ByteBuffer glBuffer = ByteBuffer.allocate(width * height * 4);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, glBuffer);
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.copyPixelsFromBuffer(glBuffer);

        Matrix matrix = new Matrix();
        // GL rows start at the bottom and Bitmap rows at the top, so scaling y by -1 turns the
        // image upright; createBitmap with the matrix returns a new bitmap.
        matrix.setScale(1, -1);

        bmp = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
        return bmp;
    }

    /**
     * 保存OpenGL相关状态
     */
    public void saveGLState() {
        // Records the caller's bindings before the chain draws; restoreGLState puts them back.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, savedFramebuffer, 0);
        GLES20.glGetIntegerv(GLES20.GL_RENDERBUFFER_BINDING, savedRenderbuffer, 0);
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, savedViewport, 0);
        enabledAttribs.clear();
        // Probes attribute indices 0 to 4 one at a time and records those whose array is enabled.
        for (int i = 0; i < maxVertexAttribs; ++i) {
            int[] value = new int[1];
            GLES20.glGetVertexAttribiv(i, GLES20.GL_VERTEX_ATTRIB_ARRAY_ENABLED, value, 0);
            if (value[0] != 0) {
                enabledAttribs.add(i);
            }
        }
    }

    /**
     * 恢复OpenGL相关状态
     */
    public void restoreGLState() {
        // Rebinds exactly what the latest saveGLState on this instance recorded.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, savedFramebuffer[0]);
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, savedRenderbuffer[0]);
        GLES20.glViewport(savedViewport[0], savedViewport[1], savedViewport[2], savedViewport[3]);

        // Re-enables each attribute array that was recorded as enabled.
        for (int i = 0; i < enabledAttribs.size(); i++) {
            GLES20.glEnableVertexAttribArray(enabledAttribs.get(i));
        }
    }

    /**
     * 添加任务
     */
    protected void queueTask(Runnable runnable) {
        // Locks on the class object, shared by all instances, so adding never overlaps a drain in
        // progress.
        synchronized (BeautyRenderer.class) {
            pendingTasks.addLast(runnable);
        }
    }

    /**
     * 执行任务
     */
    protected void runPendingTasks() {
        // Tasks run in the order queued while the lock is held; another thread calling queueTask
        // waits until the drain ends, while a task that queues from inside run is picked up by
        // this same loop.
        synchronized (BeautyRenderer.class) {
            while (!pendingTasks.isEmpty()) {
                pendingTasks.removeFirst().run();
            }
        }
    }

    public void setOrientation(int orientation) {
    }
}
