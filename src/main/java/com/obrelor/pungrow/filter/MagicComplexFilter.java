/*
 * Builds a keying filter whose fragment shader is picked from raw resources by matting type and by
 * whether an image path is given. When a path is given, the image is loaded as a texture after
 * initialization. It is bound to texture unit 2 as the grey1Frame sampler before each draw and
 * unbound after it. The texture id also marks whether the image has loaded: -1 means there is
 * nothing to bind.
 */
package com.obrelor.pungrow.filter;

import android.opengl.GLES20;
import android.text.TextUtils;

import com.obrelor.pungrow.R;
import com.obrelor.pungrow.base.BaseApplication;
import com.obrelor.pungrow.utils.opengl.OpenGlUtils;

public class MagicComplexFilter extends GPUImageFilter {

    private int mMaskGrey1UniformLocation;
    private int mMaskGrey1TextureId = -1;
    private final String filePath;
    private final int width;
    private final int height;
    //默认（抠图）
    public static final int TYPE_NO_MATTING = 0;
    //蓝幕（抠图）
    public static final int TYPE_BLUE_MATTING = 1;
    //绿幕（抠图）
    public static final int TYPE_GREEN_MATTING = 2;
    public MagicComplexFilter(String filePath, int width, int height,int type) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                getShaderFromRawResource(type,filePath));
        this.filePath = filePath;
        this.width = width;
        this.height = height;
    }

    /**
     * The method is static because it runs inside the super call, before the instance exists. Blue
     * and green each have two shaders, and an empty or null path selects the white one, so type 2
     * with an empty path reads green_white_fragment. Any type other than 0, 1 or 2 gets
     * default_fragment.
     */
    private static String getShaderFromRawResource(int type,String filePath) {
        String shader;
        switch (type){
            case TYPE_NO_MATTING:
                shader = OpenGlUtils.readShaderFromRawResource(R.raw.no_matting_fragment);
                break;
            case TYPE_GREEN_MATTING:
                if (TextUtils.isEmpty(filePath)){
                    shader = OpenGlUtils.readShaderFromRawResource(R.raw.green_white_fragment);
                }else {
                    shader = OpenGlUtils.readShaderFromRawResource(R.raw.green_fragment);
                }
                break;
            case TYPE_BLUE_MATTING:
                if (TextUtils.isEmpty(filePath)){
                    shader = OpenGlUtils.readShaderFromRawResource(R.raw.blue_white_fragment);
                }else {
                    shader = OpenGlUtils.readShaderFromRawResource(R.raw.blue_fragment);
                }
                break;
            default:
                shader = OpenGlUtils.readShaderFromRawResource(R.raw.default_fragment);
                break;
        }
        return shader;
    }

    @Override
    public void onInit() {
        super.onInit();
        // The location is looked up here, once super.onInit has made the program, and each draw
        // reuses it.
        mMaskGrey1UniformLocation = GLES20.glGetUniformLocation(getProgram(), "grey1Frame");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        if (!TextUtils.isEmpty(filePath)){
            // The load is queued with runOnDraw instead of running here. Until the task runs, the
            // id stays -1 and draws skip the extra texture.
            runOnDraw(new Runnable() {
                public void run() {
                    //滤镜1、灰色
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
                    mMaskGrey1TextureId = OpenGlUtils.loadTexture(BaseApplication.baseInstance,filePath,width,height);
                }
            });
        }
    }

    @Override
    protected void onDrawArraysPre() {
        if (mMaskGrey1TextureId != -1) {//滤镜1（灰色）
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mMaskGrey1TextureId);
            // The value 2 points the sampler at GL_TEXTURE2, the unit the texture was just bound
            // to.
            GLES20.glUniform1i(mMaskGrey1UniformLocation, 2);
        }
    }


    @Override
    protected void onDrawArraysAfter() {
        if (mMaskGrey1TextureId != -1) {//滤镜1（灰色）
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            // Unit 0 is made active again so that texture calls made after this filter do not land
            // on unit 2.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting the id back to -1 stops later draws from binding the deleted texture.
        GLES20.glDeleteTextures(1, new int[]{ mMaskGrey1TextureId }, 0);
        mMaskGrey1TextureId = -1;
    }
}
