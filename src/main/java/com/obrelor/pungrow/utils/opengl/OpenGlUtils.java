/*
 * OpenGL ES 2.0 helpers that read shader text, turn bitmaps into 2D textures, compile and link
 * programs, and create the external texture used by the camera. Failures come back as return
 * values: null for unreadable text, -1 for an image that could not be decoded, and 0 for a shader
 * or program that failed, with the GL info log written out. The texture loaders pass the decoded
 * bitmap to createTexture, which uploads it and then recycles it.
 */
package com.obrelor.pungrow.utils.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.obrelor.pungrow.base.BaseApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * OpenGL ES 2.0 工具方法，除 readShaderFromRawResource 外都须在 GL 线程调用。
 */
public class OpenGlUtils {

    private static final String TAG = "OpenGlUtils";

    private OpenGlUtils() {
    }

    /**
     * Returns the text of res/raw/rawId, lines joined with "\n", or null if it can't be read.
     */
    public static String readShaderFromRawResource(int rawId) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(
                    BaseApplication.getBaseInstance().getResources().openRawResource(rawId), "UTF-8"));
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line gets its "\n" back because readLine strips it, so line numbers in
                // shader compile errors match the resource.
                body.append(line).append('\n');
            }
            return body.toString();
        } catch (IOException e) {
            Log.e(TAG, "read shader failed", e);
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Loads an image file scaled to width x height; returns the texture id or -1.
     */
    public static int loadTexture(Context context, String filePath, int width, int height) {
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap == null) {
            return -1;
        }
        // A zero or negative width or height keeps the decoded size.
        if (width > 0 && height > 0) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
            // createScaledBitmap can return the same bitmap when the size already matches, so the
            // original is recycled only when it is a different object.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return createTexture(bitmap);
    }

    /**
     * Loads an image from assets; returns the texture id or -1.
     */
    public static int loadTexture(Context context, String assetPath) {
        InputStream in = null;
        Bitmap bitmap = null;
        try {
            in = context.getAssets().open(assetPath);
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.e(TAG, "open asset failed: " + assetPath, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        // A failed open or decode leaves bitmap null, which gives -1.
        return bitmap == null ? -1 : createTexture(bitmap);
    }

    // 上传位图到当前纹理单元并回收位图
    private static int createTexture(Bitmap bitmap) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        // The new texture stays bound to GL_TEXTURE_2D on the active unit after return.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        // Linear filtering without mipmaps, plus clamping at the edges, keeps a texture of any
        // size complete in ES 2.0.
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        // The pixels now live in GL memory, so the bitmap is recycled and callers must not use it
        // afterwards.
        bitmap.recycle();
        return textures[0];
    }

    /**
     * Compiles and links the program; returns its id, or 0 on failure.
     */
    public static int loadProgram(String vertex, String fragment) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertex);
        if (vertexShader == 0) {
            return 0;
        }
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragment);
        if (fragmentShader == 0) {
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // The shaders are no longer needed once the program is linked. Deleting them here lets GL
        // free them together with the program.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        // GL_LINK_STATUS is GL_FALSE, which is 0, when linking fails.
        if (status[0] <= 0) {
            Log.e(TAG, "link failed: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // A failed compile deletes the shader and returns 0, which loadProgram treats as failure.
        if (status[0] == 0) {
            Log.e(TAG, "compile failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /**
     * Creates one GL_TEXTURE_EXTERNAL_OES texture for the camera preview.
     */
    public static int getExternalOESTextureID() {
        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture[0]);
        // External textures take no mipmaps, so they use only linear or nearest filtering and
        // clamp-to-edge wrapping.
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return texture[0];
    }
}
