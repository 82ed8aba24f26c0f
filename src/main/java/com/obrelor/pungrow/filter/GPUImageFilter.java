/*
 * Draws one external camera texture as a full quad, through a shader program built from the two
 * sources given at construction. init compiles the program and looks up its standard locations
 * before the onInit and onInitialized hooks. So init must run before onDrawFrame, and again after
 * the GL context is recreated. Work queued with runOnDraw from any thread runs on the GL thread
 * once the program is current in each onDrawFrame.
 */
package com.obrelor.pungrow.filter;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.obrelor.pungrow.utils.opengl.OpenGlUtils;

import java.nio.FloatBuffer;
import java.util.LinkedList;

/**
 * 滤镜基类：输入为相机的外部纹理 (GL_TEXTURE_EXTERNAL_OES)，所有方法须在 GL 线程调用。
 */
public class GPUImageFilter {

    /**
     * Shared between the queuing thread and the GL thread, and every access is synchronized on the
     * list itself.
     */
    private final LinkedList<Runnable> mRunOnDraw = new LinkedList<Runnable>();
    private final String mVertexShader;
    private final String mFragmentShader;
    private int mProgram;
    private int mAttribPosition;
    private int mAttribTextureCoordinate;
    private int mUniformTexture;

    public GPUImageFilter(String vertexShader, String fragmentShader) {
        mVertexShader = vertexShader;
        mFragmentShader = fragmentShader;
    }

    /**
     * Compiles and links the program; must run on the GL thread after construction.
     */
    public void init() {
        mProgram = OpenGlUtils.loadProgram(mVertexShader, mFragmentShader);
        // The shader sources must use these exact names, since a missing name yields location -1.
        mAttribPosition = GLES20.glGetAttribLocation(mProgram, "position");
        mAttribTextureCoordinate = GLES20.glGetAttribLocation(mProgram, "inputTextureCoordinate");
        mUniformTexture = GLES20.glGetUniformLocation(mProgram, "inputImageTexture");
        onInit();
        onInitialized();
    }

    protected void onInit() {
    }

    public void onInitialized() {
    }

    public final void destroy() {
        GLES20.glDeleteProgram(mProgram);
        onDestroy();
    }

    protected void onDestroy() {
    }

    /**
     * cubeBuffer and textureBuffer each hold four x,y pairs, two floats per vertex, drawn as a
     * triangle strip that forms one quad.
     */
    public void onDrawFrame(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        GLES20.glUseProgram(mProgram);
        // Runs after glUseProgram so that queued uniform updates land on this filter's program.
        runPendingOnDrawTasks();
        // glVertexAttribPointer reads from the buffer's current position, so both buffers are
        // rewound first.
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(mAttribPosition, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(mAttribPosition);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(mAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(mAttribTextureCoordinate);
        // 相机纹理固定在 0 号纹理单元
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniform1i(mUniformTexture, 0);
        // Subclasses can bind extra textures or set uniforms here, after the camera texture is on
        // unit 0 and before the draw.
        onDrawArraysPre();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(mAttribPosition);
        GLES20.glDisableVertexAttribArray(mAttribTextureCoordinate);
        onDrawArraysAfter();
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
    }

    protected void onDrawArraysPre() {
    }

    protected void onDrawArraysAfter() {
    }

    /**
     * Queues GL work run at the start of the next onDrawFrame.
     */
    protected void runOnDraw(Runnable runnable) {
        synchronized (mRunOnDraw) {
            mRunOnDraw.addLast(runnable);
        }
    }

    private void runPendingOnDrawTasks() {
        while (true) {
            Runnable runnable;
            synchronized (mRunOnDraw) {
                // The lock is released before each task runs, so a task may queue more work, and
                // that work runs in this same pass.
                if (mRunOnDraw.isEmpty()) {
                    return;
                }
                runnable = mRunOnDraw.removeFirst();
            }
            runnable.run();
        }
    }

    public int getProgram() {
        return mProgram;
    }
}
