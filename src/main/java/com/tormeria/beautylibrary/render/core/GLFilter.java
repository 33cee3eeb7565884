/*
 * Runs one render pass per filter and links passes into a chain. newFrame draws the incoming
 * texture through this filter's shader into an offscreen framebuffer, then passes that
 * framebuffer's colour texture, at the same size, to each attached target's newFrame, so a chain
 * renders depth first in the order targets were added. Before compiling, the fragment shader is
 * given a shared header of uniforms, which draw fills every frame; subclasses set their own
 * uniforms in onDraw. GL objects are created lazily inside draw and freed by release, so every
 * call must run on the thread holding the GL context.
 */
package com.tormeria.beautylibrary.render.core;

import static android.opengl.GLES20.*;

import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLUtils;

import com.facegl.FaceInfo;
import com.tormeria.beautylibrary.render.core.mode.MHGPUImageRotationMode;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

//draws its input into a texture of its own and hands that on to its targets
public class GLFilter {

    /**
     * Passes each quad corner straight through and hands its texture coordinate to the fragment
     * shaders as textureCoordinate.
     */
    private static final String VERTEX_SHADER = """
            attribute vec4 position;
            attribute vec2 inputTextureCoordinate;
            varying vec2 textureCoordinate;
            void main() {
                gl_Position = position;
                textureCoordinate = inputTextureCoordinate;
            }
            """;
    /**
     * Full-screen quad in the order bottom-left, bottom-right, top-left, top-right, which
     * GL_TRIANGLE_STRIP turns into two triangles; the rotation modes list their texture
     * coordinates in the same corner order.
     */
    private static final FloatBuffer VERTICES = floatBuffer(new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f});

    /**
     * Shader body only: buildProgram prepends the header that declares inputTexture,
     * textureCoordinate and the shared uniforms, so this source must not declare them again or
     * compilation fails.
     */
    private final String fragmentShader;
    /**
     * Either GL_TEXTURE_EXTERNAL_OES or GL_TEXTURE_2D; it picks the sampler type in the header and
     * the bind target for the input texture.
     */
    private final int textureType;
    /**
     * Filters fed this filter's output, in the order newFrame visits them; a target added twice is
     * drawn twice.
     */
    private final List<GLFilter> targets = new ArrayList<>();
    private MHGPUImageRotationMode rotation = MHGPUImageRotationMode.kMHGPUImageNoRotation;
    protected boolean flipped;
    protected float intensity;
    /**
     * Compiled into the shader as MAX_FACES, so changing it needs a new program; it also caps how
     * many faces from setFaces are uploaded.
     */
    private int maxFaces = 1;
    private List<FaceInfo> faces;
    protected Bitmap bitmap;
    /**
     * programStale starts true so the first draw builds the program; bitmapChanged asks the next
     * draw to upload bitmap again.
     */
    private boolean bitmapChanged, programStale = true;
    /**
     * GL object ids where 0 means not created yet; the glDelete calls ignore 0, so deleting before
     * creation does nothing.
     */
    private int program, bitmapTexture, framebuffer, outputTexture, outputWidth, outputHeight;
    /**
     * When frameWidth is above zero, these replace the size passed to newFrame, for this filter
     * and for its targets.
     */
    private int frameWidth, frameHeight;

    public GLFilter(GLCore glCore) {
        this(glCore, "void main() {\n    gl_FragColor = texture2D(inputTexture, textureCoordinate);\n}\n");
    }

    protected GLFilter(GLCore glCore, String fragmentShader) {
        this(glCore, fragmentShader, GL_TEXTURE_2D);
    }

    /**
     * Any texture type other than GL_TEXTURE_EXTERNAL_OES falls back to GL_TEXTURE_2D.
     */
    protected GLFilter(GLCore glCore, String fragmentShader, int textureType) {
        this.fragmentShader = fragmentShader;
        this.textureType = textureType == GLES11Ext.GL_TEXTURE_EXTERNAL_OES ? textureType : GL_TEXTURE_2D;
    }

    public void addTarget(GLFilter target) {
        targets.add(target);
    }

    public void removeAllTargets() {
        targets.clear();
    }

    public void setFrameSize(int width, int height) {
        frameWidth = width;
        frameHeight = height;
    }

    public void setRotation(MHGPUImageRotationMode rotation) {
        this.rotation = rotation;
    }

    public void setMaxFaces(int count) {
        // Flags a rebuild only when the count really changes, and the OR keeps a rebuild that is
        // already pending.
        programStale |= count != maxFaces;
        maxFaces = count;
    }

    public void setFaces(List<FaceInfo> faces) {
        this.faces = faces;
    }

    /**
     * The upload waits for the next draw; null there deletes the old texture and leaves hasBitmap
     * at 0.
     */
    protected void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        bitmapChanged = true;
    }

    public int getOutputTexture() {
        return outputTexture;
    }

    /**
     * Draws, then forwards outputTexture to each target with the possibly overridden size: a
     * 1280x720 input after setFrameSize(720, 1280) renders here and downstream at 720x1280.
     */
    public void newFrame(int texture, int width, int height) {
        if (frameWidth > 0) {
            width = frameWidth;
            height = frameHeight;
        }
        draw(texture, width, height);
        for (GLFilter target : targets) {
            target.newFrame(outputTexture, width, height);
        }
    }

    private void draw(int texture, int width, int height) {
        if (programStale) {
            // On the first draw program is 0, which glDeleteProgram ignores.
            glDeleteProgram(program);
            program = buildProgram();
            programStale = false;
        }
        if (bitmapChanged) {
            bitmapChanged = false;
            // The old texture goes first; a null bitmap leaves bitmapTexture at 0, which hasBitmap
            // then reports as 0.
            deleteTexture(bitmapTexture);
            bitmapTexture = bitmap == null ? 0 : newTexture(GL_TEXTURE_2D);
            // newTexture left the new texture bound to GL_TEXTURE_2D, so this upload lands in it.
            if (bitmap != null) GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0);
        }
        // Rebuilds the output target on first use, after release, or when the size changes; the
        // texture is allocated empty with null data.
        if (framebuffer == 0 || width != outputWidth || height != outputHeight) {
            deleteFramebuffer();
            outputTexture = newTexture(GL_TEXTURE_2D);
            glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA, width, height, 0, GL_RGBA, GL_UNSIGNED_BYTE, null);
            int[] ids = new int[1];
            glGenFramebuffers(1, ids, 0);
            framebuffer = ids[0];
            glBindFramebuffer(GL_FRAMEBUFFER, framebuffer);
            glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, outputTexture, 0);
            outputWidth = width;
            outputHeight = height;
        }
        // Bound again every frame because the targets' draws bind their own framebuffers.
        glBindFramebuffer(GL_FRAMEBUFFER, framebuffer);
        glViewport(0, 0, width, height);
        glUseProgram(program);

        // Cloned so flipping never changes the enum's shared array.
        float[] coordinates = rotation.textureCoordinates.clone();
        // Flipping mirrors every t value: no rotation (0,0, 1,0, 0,1, 1,1) becomes (0,1, 1,1, 0,0,
        // 1,0).
        for (int i = 1; flipped && i < coordinates.length; i += 2) {
            coordinates[i] = 1f - coordinates[i];
        }
        int position = glGetAttribLocation(program, "position");
        int coordinate = glGetAttribLocation(program, "inputTextureCoordinate");
        glEnableVertexAttribArray(position);
        glVertexAttribPointer(position, 2, GL_FLOAT, false, 0, VERTICES);
        glEnableVertexAttribArray(coordinate);
        glVertexAttribPointer(coordinate, 2, GL_FLOAT, false, 0, floatBuffer(coordinates));

        // Unit 0 holds the input and unit 1 the bitmap, so onDraw overrides must use unit 2 and
        // above.
        glActiveTexture(GL_TEXTURE0);
        glBindTexture(textureType, texture);
        // A uniform the shader doesn't use has location -1, and glUniform calls with -1 are
        // ignored, so any shader may leave out any shared uniform.
        glUniform1i(uniform("inputTexture"), 0);
        glActiveTexture(GL_TEXTURE1);
        glBindTexture(GL_TEXTURE_2D, bitmapTexture);
        glUniform1i(uniform("bitmapTexture"), 1);
        glUniform1f(uniform("hasBitmap"), bitmapTexture == 0 ? 0f : 1f);
        // Size of one pixel in texture units, e.g. 0.0025 for a width of 400, used by shaders that
        // sample neighbours.
        glUniform2f(uniform("texelSize"), 1f / width, 1f / height);
        glUniform1f(uniform("intensity"), intensity);
        // Faces beyond maxFaces are dropped; slots past faceCount stay zero because the array is
        // new each draw.
        int faceCount = faces == null ? 0 : Math.min(faces.size(), maxFaces);
        float[] points = new float[2 * FaceInfo.POINT_COUNT * maxFaces];
        for (int i = 0; i < faceCount; i++) {
            // Face i's framePoints are copied as x,y pairs starting at offset 2 * POINT_COUNT * i.
            System.arraycopy(faces.get(i).framePoints, 0, points, 2 * FaceInfo.POINT_COUNT * i, 2 * FaceInfo.POINT_COUNT);
        }
        glUniform1i(uniform("faceCount"), faceCount);
        glUniform2fv(uniform("facePoints"), FaceInfo.POINT_COUNT * maxFaces, points, 0);
        // Runs with the program in use and the shared uniforms set, just before the quad is drawn.
        onDraw();

        glDrawArrays(GL_TRIANGLE_STRIP, 0, 4);
        glDisableVertexAttribArray(position);
        glDisableVertexAttribArray(coordinate);
    }

    protected void onDraw() {
    }

    protected int uniform(String name) {
        return glGetUniformLocation(program, name);
    }

    /**
     * Frees the GL objects and flags the program and any kept bitmap to be rebuilt, so the next
     * newFrame recreates everything; the targets stay attached.
     */
    public void release() {
        glDeleteProgram(program);
        deleteFramebuffer();
        deleteTexture(bitmapTexture);
        program = bitmapTexture = 0;
        programStale = true;
        bitmapChanged = bitmap != null;
    }

    private void deleteFramebuffer() {
        glDeleteFramebuffers(1, new int[]{framebuffer}, 0);
        deleteTexture(outputTexture);
        framebuffer = outputTexture = 0;
    }

    /**
     * With an OES input and maxFaces 2, the header starts with the OES extension line, defines
     * MAX_FACES as 2 and declares inputTexture as samplerExternalOES; facePoints holds five points
     * per face.
     */
    private int buildProgram() {
        boolean oes = textureType == GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        String header = (oes ? "#extension GL_OES_EGL_image_external : require\n" : "")
                + "precision mediump float;\n#define MAX_FACES " + maxFaces + "\n"
                + "uniform " + (oes ? "samplerExternalOES" : "sampler2D") + " inputTexture;\n" + """
                varying vec2 textureCoordinate;
                uniform sampler2D bitmapTexture;
                uniform float hasBitmap;
                uniform vec2 texelSize;
                uniform float intensity;
                uniform int faceCount;
                uniform vec2 facePoints[5 * MAX_FACES];
                """;
        int newProgram = glCreateProgram();
        glAttachShader(newProgram, compile(GL_VERTEX_SHADER, VERTEX_SHADER));
        glAttachShader(newProgram, compile(GL_FRAGMENT_SHADER, header + fragmentShader));
        glLinkProgram(newProgram);
        return newProgram;
    }

    /**
     * Throws with the info log and the full source when compilation fails, so a shader error
     * surfaces at the first draw.
     */
    private static int compile(int type, String source) {
        int shader = glCreateShader(type);
        glShaderSource(shader, source);
        glCompileShader(shader);
        int[] status = new int[1];
        glGetShaderiv(shader, GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) throw new RuntimeException(glGetShaderInfoLog(shader) + source);
        return shader;
    }

    /**
     * Sets linear minification because the default needs mipmaps, which these textures never get;
     * the new texture stays bound to target for the caller's upload.
     */
    protected static int newTexture(int target) {
        int[] ids = new int[1];
        glGenTextures(1, ids, 0);
        glBindTexture(target, ids[0]);
        glTexParameteri(target, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
        glTexParameteri(target, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        glTexParameteri(target, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
        return ids[0];
    }

    protected static void deleteTexture(int texture) {
        glDeleteTextures(1, new int[]{texture}, 0);
    }

    /**
     * Direct and in native byte order, as glVertexAttribPointer reads client-side arrays in place;
     * position goes back to 0 so GL reads from the start.
     */
    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
