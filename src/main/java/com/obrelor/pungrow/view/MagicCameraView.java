/*
 * Camera preview on a GLSurfaceView that acts as its own renderer. Each camera frame reaches a
 * SurfaceTexture bound to an external texture, and onFrameAvailable requests a render. onDrawFrame
 * latches that frame, runs work queued by setFilter and draws through the current GPUImageFilter.
 * When a picture was requested, it reads the pixels back and posts them to the DealBufferListener
 * on the main thread. Picture tasks wait for the first onSurfaceChanged so that they see a real
 * surface size.
 */
package com.obrelor.pungrow.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.obrelor.pungrow.filter.GPUImageFilter;
import com.obrelor.pungrow.filter.MagicComplexFilter;
import com.obrelor.pungrow.listener.DealBufferListener;
import com.obrelor.pungrow.listener.LoadPictureTask;
import com.obrelor.pungrow.utils.opengl.OpenGlUtils;
import com.obrelor.pungrow.widget.camera.CameraBuilder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 相机预览：相机画面经滤镜（抠图）绘制，拍照时读取当前帧像素。
 */
public class MagicCameraView extends GLSurfaceView implements GLSurfaceView.Renderer,
        SurfaceTexture.OnFrameAvailableListener {

    // 全屏顶点
    private static final float[] CUBE = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    // 后置摄像头横屏纹理坐标（上下翻转）
    private static final float[] TEXTURE = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    /**
     * Direct buffers in native byte order, because GL reads vertex data from native memory.
     */
    private final FloatBuffer mCubeBuffer = toBuffer(CUBE);
    private final FloatBuffer mTextureBuffer = toBuffer(TEXTURE);
    private final LinkedList<Runnable> mRunOnDraw = new LinkedList<Runnable>();
    /**
     * Holds tasks added before the surface size is known, drained once in onSurfaceChanged.
     */
    private final List<LoadPictureTask> mLoadPictureTasks = new ArrayList<LoadPictureTask>();
    private CameraBuilder mCameraBuilder;
    private SurfaceTexture mSurfaceTexture;
    private int mTextureId = -1;
    private GPUImageFilter mFilter;
    private DealBufferListener mDealBufferListener;
    private volatile boolean mIsTakingPicture;
    private volatile boolean mCameraOpened;
    private int mSurfaceWidth;
    private int mSurfaceHeight;

    public MagicCameraView(Context context) {
        this(context, null);
    }

    public MagicCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCameraBuilder = new CameraBuilder(getContext());
        // GLSurfaceView needs the client version set before setRenderer and the render mode set
        // after it.
        setEGLContextClientVersion(2);
        setRenderer(this);
        // Draws only on requestRender, which onFrameAvailable calls for each camera frame.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    private static FloatBuffer toBuffer(float[] data) {
        // Four bytes per float, so the eight values of CUBE take 32 bytes.
        FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(data).position(0);
        return buffer;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // A recreated surface comes with a new GL context and texture id, so the old
        // SurfaceTexture is released and a new one is built on the new texture.
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
        }
        mTextureId = OpenGlUtils.getExternalOESTextureID();
        mSurfaceTexture = new SurfaceTexture(mTextureId);
        mSurfaceTexture.setOnFrameAvailableListener(this);
        // 未设置滤镜时（背景关闭）以不抠图的滤镜绘制相机画面，setFilter 再替换它
        if (mFilter == null) {
            mFilter = new MagicComplexFilter(null, mSurfaceWidth, mSurfaceHeight, MagicComplexFilter.TYPE_NO_MATTING);
        }
        // EGL 上下文重建时旧程序已失效，重新编译
        mFilter.init();
        mCameraOpened = mCameraBuilder.openCamera(mSurfaceTexture, null);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        // 隐藏后重新显示时只重建 surface，不回调 onSurfaceCreated；相机未打开（或上次打开失败）时在此重新打开
        if (!mCameraOpened && mSurfaceTexture != null) {
            mCameraOpened = mCameraBuilder.openCamera(mSurfaceTexture, null);
        }
        List<LoadPictureTask> tasks;
        // The size is set under the same lock that addLoadPictureTask checks. So each task is
        // either queued and run here or run by its caller, never both and never neither. The tasks
        // run outside the lock.
        synchronized (mLoadPictureTasks) {
            mSurfaceWidth = width;
            mSurfaceHeight = height;
            tasks = new ArrayList<LoadPictureTask>(mLoadPictureTasks);
            mLoadPictureTasks.clear();
        }
        for (LoadPictureTask task : tasks) {
            task.loadPicture();
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        if (mSurfaceTexture != null) {
            // Latches the newest camera frame into mTextureId. This must run on the GL thread that
            // owns the texture.
            mSurfaceTexture.updateTexImage();
        }
        while (true) {
            Runnable runnable;
            synchronized (mRunOnDraw) {
                if (mRunOnDraw.isEmpty()) {
                    break;
                }
                runnable = mRunOnDraw.removeFirst();
            }
            runnable.run();
        }
        if (mFilter != null) {
            mFilter.onDrawFrame(mTextureId, mCubeBuffer, mTextureBuffer);
        }
        // Pixels are read after drawing, so the buffer holds the filtered frame.
        if (mIsTakingPicture) {
            mIsTakingPicture = false;
            // RGBA at four bytes per pixel, so a 1080x1920 surface needs 8,294,400 bytes. GL rows
            // start at the bottom, so the first row in the buffer is the bottom of the image.
            final ByteBuffer buffer = ByteBuffer.allocateDirect(mSurfaceWidth * mSurfaceHeight * 4)
                    .order(ByteOrder.nativeOrder());
            GLES20.glReadPixels(0, 0, mSurfaceWidth, mSurfaceHeight,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
            buffer.rewind();
            // Captured now so that a later setDealBufferListener call does not change who receives
            // this frame.
            final DealBufferListener listener = mDealBufferListener;
            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.dealWithBuffer(buffer);
                    }
                });
            }
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        requestRender();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so that onSurfaceChanged reopens the camera when the surface comes back.
        mCameraOpened = false;
        mCameraBuilder.stopCamera();
        super.surfaceDestroyed(holder);
    }

    public void setDealBufferListener(DealBufferListener listener) {
        mDealBufferListener = listener;
    }

    /**
     * Reads the next drawn frame and hands it to the DealBufferListener on the main thread.
     */
    public void setTakingPicture(boolean takingPicture) {
        mIsTakingPicture = takingPicture;
        requestRender();
    }

    /**
     * Runs the task now if the surface size is known, else once in onSurfaceChanged (GL thread).
     */
    public void addLoadPictureTask(LoadPictureTask task) {
        synchronized (mLoadPictureTasks) {
            if (mSurfaceWidth == 0 || mSurfaceHeight == 0) {
                mLoadPictureTasks.add(task);
                return;
            }
        }
        // Runs on the caller's thread when the size is already known.
        task.loadPicture();
    }

    /**
     * Replaces the filter on the GL thread with a new MagicComplexFilter (init() is called there).
     */
    public void setFilter(final String filePath, final int type) {
        // Queued because destroy and init need the GL context. The new filter takes the surface
        // size that is current when the task runs.
        synchronized (mRunOnDraw) {
            mRunOnDraw.addLast(new Runnable() {
                @Override
                public void run() {
                    if (mFilter != null) {
                        mFilter.destroy();
                    }
                    mFilter = new MagicComplexFilter(filePath, mSurfaceWidth, mSurfaceHeight, type);
                    mFilter.init();
                }
            });
        }
        // Forces a draw so the swap happens even if no camera frame arrives.
        requestRender();
    }
}
