/*
 * Applies the fragment shader from the raw test resource, which reads three extra mask images as
 * well as the input. The three images are read from assets after initialization in one queued
 * task. They get texture units 2, 3 and 4, which match the grey1Frame, grey2Frame and grey3Frame
 * samplers. Each draw binds every mask whose id is no longer -1 and unbinds it afterwards, and
 * onDestroy deletes all three.
 */
package com.obrelor.pungrow.filter;

import android.opengl.GLES20;

import com.obrelor.pungrow.R;
import com.obrelor.pungrow.base.BaseApplication;
import com.obrelor.pungrow.utils.opengl.OpenGlUtils;

public class MagicSunriseFilter extends GPUImageFilter {

    private int mMaskGrey1UniformLocation;
    private int mMaskGrey2UniformLocation;
    private int mMaskGrey3UniformLocation;
    private int mMaskGrey1TextureId = -1;
    private int mMaskGrey2TextureId = -1;
    private int mMaskGrey3TextureId = -1;
    private int mToneCurveTextureUniformLocation;

    public MagicSunriseFilter() {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                OpenGlUtils.readShaderFromRawResource(R.raw.test));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each id is set back to -1 after deletion so the draw hooks treat that texture as absent.
        GLES20.glDeleteTextures(1, new int[]{ mMaskGrey1TextureId }, 0);
        mMaskGrey1TextureId = -1;
        GLES20.glDeleteTextures(1, new int[]{ mMaskGrey2TextureId }, 0);
        mMaskGrey2TextureId = -1;
        GLES20.glDeleteTextures(1, new int[]{ mMaskGrey3TextureId }, 0);
        mMaskGrey3TextureId = -1;
    }

    /**
     * Each loaded mask is unbound from its own unit, and unit 0 is made active again after each
     * one so later texture calls use the default unit.
     */
    @Override
    protected void onDrawArraysAfter() {
        if (mMaskGrey1TextureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        }
        if (mMaskGrey2TextureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        }
        if (mMaskGrey3TextureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        }
    }

    /**
     * Each mask is checked on its own, so a mask whose id is still -1 is skipped while the others
     * are bound. The integer passed to glUniform1i is the unit number, 2 to 4.
     */
    @Override
    protected void onDrawArraysPre() {
        if (mMaskGrey1TextureId != -1) {//滤镜1
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mMaskGrey1TextureId);
            GLES20.glUniform1i(mMaskGrey1UniformLocation, 2);
        }
        if (mMaskGrey2TextureId != -1) {//滤镜2
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mMaskGrey2TextureId);
            GLES20.glUniform1i(mMaskGrey2UniformLocation, 3);
        }
        if (mMaskGrey3TextureId != -1) {//滤镜3
            GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mMaskGrey3TextureId);
            GLES20.glUniform1i(mMaskGrey3UniformLocation, 4);
        }
    }

    @Override
    protected void onInit() {
        super.onInit();
        // The locations are read once super.onInit has made the program, and onDrawArraysPre
        // reuses them.
        mMaskGrey1UniformLocation = GLES20.glGetUniformLocation(getProgram(), "grey1Frame");
        mMaskGrey2UniformLocation = GLES20.glGetUniformLocation(getProgram(), "grey2Frame");
        mMaskGrey3UniformLocation = GLES20.glGetUniformLocation(getProgram(), "grey3Frame");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // All three loads run in one task queued by runOnDraw. Until that task runs, every id is
        // -1 and no mask is bound.
        runOnDraw(new Runnable() {
            public void run() {
                //滤镜1
                GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
                mMaskGrey1TextureId = OpenGlUtils.loadTexture(BaseApplication.baseInstance, "filter/amaro_mask1.jpg");
                //滤镜2
                GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                mMaskGrey2TextureId = OpenGlUtils.loadTexture(BaseApplication.baseInstance, "filter/amaro_mask2.jpg");
                //滤镜3
                GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
                mMaskGrey3TextureId = OpenGlUtils.loadTexture(BaseApplication.baseInstance, "filter/toy_mask1.jpg");
            }
        });
    }
}
