/*
 * Owns an EGL display, an OpenGL ES 2 context and a window surface for rendering into a
 * SurfaceTexture. createEnvironment sets all three up and binds them to the calling thread, and
 * makeCurrent rebinds them. release unbinds, destroys and resets them to the EGL no-object values.
 */
package com.tormeria.beautylibrary.render.core;

import static android.opengl.EGL14.*;

import android.graphics.SurfaceTexture;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

public class GLCore {

    private EGLDisplay display = EGL_NO_DISPLAY;
    private EGLContext context = EGL_NO_CONTEXT; //stays EGL_NO_CONTEXT when the caller's current context is used
    private EGLSurface surface = EGL_NO_SURFACE;

    public void createEnvironment(SurfaceTexture surfaceTexture) {
        display = eglGetDisplay(EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // Major and minor version land in the two slots of one array.
        eglInitialize(display, version, 0, version, 1);
        // Requests 8 bits per RGBA channel and ES 2 rendering; only the first matching config is
        // kept.
        int[] configAttributes = {EGL_RED_SIZE, 8, EGL_GREEN_SIZE, 8, EGL_BLUE_SIZE, 8,
                EGL_ALPHA_SIZE, 8, EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        eglChooseConfig(display, configAttributes, 0, configs, 0, 1, new int[1], 0);
        int[] contextAttributes = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL_NONE};
        // No shared context; client version 2 matches the config.
        context = eglCreateContext(display, configs[0], EGL_NO_CONTEXT, contextAttributes, 0);
        surface = eglCreateWindowSurface(display, configs[0], surfaceTexture, new int[]{EGL_NONE}, 0);
        // Binds to the calling thread, which must then be the one issuing GL calls.
        makeCurrent();
    }

    public void makeCurrent() {
        if (context != EGL_NO_CONTEXT) {
            eglMakeCurrent(display, surface, surface, context);
        }
    }

    public void release() {
        if (context != EGL_NO_CONTEXT) {
            // Unbinds first so the context and surface aren't current when they are destroyed.
            eglMakeCurrent(display, EGL_NO_SURFACE, EGL_NO_SURFACE, EGL_NO_CONTEXT);
            eglDestroySurface(display, surface);
            eglDestroyContext(display, context);
            eglTerminate(display);
        }
        // After the reset, a second release skips the EGL calls.
        display = EGL_NO_DISPLAY;
        context = EGL_NO_CONTEXT;
        surface = EGL_NO_SURFACE;
    }
}
