/*
 * Opens the default camera, picks a preview size close to the screen's aspect ratio, sets
 * continuous focus where supported, and streams the preview into a SurfaceTexture. openCamera runs
 * open, parameter setup, the size callback, texture attach and preview start in that order, and
 * stopCamera undoes it. mCamera stays held from a successful openCamera until stopCamera. The
 * static isHighQuality flag is shared by all instances and is read while openCamera picks the
 * size, so set it before opening.
 */
package com.obrelor.pungrow.widget.camera;

import static android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;

import android.content.Context;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.util.DisplayMetrics;

import com.obrelor.pungrow.listener.ChangeSizeListener;

import java.io.IOException;
import java.util.List;

public class CameraBuilder {
    /**
     * That is 153600 pixels, and smaller supported sizes are skipped.
     */
    private static final int MIN_PREVIEW_PIXELS = 480 * 320; // normal screen
    /**
     * This is the largest allowed absolute difference between a size's ratio and the screen's
     * ratio. For example, 1.667 against a screen of 1.778 differs by 0.111 and is kept.
     */
    private static final double MAX_ASPECT_DISTORTION = 0.15;
    public static boolean isHighQuality = true;
    private Context mContext;
    private Camera mCamera;
    private Size previewSize;

    public CameraBuilder(Context context) {
        mContext = context;
    }

    /** @return true once the preview has started, false when the camera could not be opened or set up */
    public boolean openCamera(SurfaceTexture surfaceTexture, ChangeSizeListener changeSizeListener){
        try {
            mCamera = Camera.open();
            initParameter();
            if(changeSizeListener != null)
                changeSizeListener.changeSize(previewSize.width, previewSize.height);
            mCamera.setPreviewTexture(surfaceTexture);
            mCamera.startPreview();
            return true;
        } catch (RuntimeException | IOException e) {
            // Releases the camera after a failure to set it up, size the listener's view, attach
            // the texture or start the preview, so it is not left held.
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
        }
        return false;
    }

    public void stopCamera() {
        if (mCamera != null) {
            // The callback is cleared before stopping. Nulling the field makes a second stopCamera
            // do nothing.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private void initParameter() {
        Parameters parameters = mCamera.getParameters();
        // Continuous focus is set only if listed as supported; otherwise the camera's current
        // focus mode stays.
        if(parameters.getSupportedFocusModes().contains(FOCUS_MODE_CONTINUOUS_PICTURE)){
            parameters.setFocusMode(FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        previewSize = findBestPreviewSizeValue(parameters);
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        mCamera.setParameters(parameters);
    }

    protected Point getScreenWH() {
        DisplayMetrics dMetrics = mContext.getResources().getDisplayMetrics();
        return new Point(dMetrics.widthPixels, dMetrics.heightPixels);
    }

    /**
     * Filters the supported sizes by minimum pixels and aspect distortion. In high-quality mode it
     * returns an exact screen match at once, else the largest candidate; otherwise it returns the
     * smallest. The exact-match case builds its result through mCamera, so the camera must already
     * be open.
     */
    public Size findBestPreviewSizeValue(Parameters parameters) {
        Point screenResolution = getScreenWH();
        List<Size> rawSupportedSizes = parameters.getSupportedPreviewSizes();
        Size maxResPreviewSize = null;
        if (rawSupportedSizes == null) {
            maxResPreviewSize = parameters.getPreviewSize();
            if (maxResPreviewSize == null) {
                throw new IllegalStateException("Parameters contained no preview size!");
            }
            return maxResPreviewSize;
        }

        // Display metrics follow the current orientation, so the ratio is width over height as the
        // screen is held now.
        double screenAspectRatio = (double) screenResolution.x / (double) screenResolution.y;

        int maxResolution = 0;
        for (Size size : rawSupportedSizes) {
            int realWidth = size.width;
            int realHeight = size.height;
            int resolution = realWidth * realHeight;
            if (resolution < MIN_PREVIEW_PIXELS) {
                continue;
            }

            // A size is flipped so its longer side is the width before its ratio is taken.
            boolean isCandidatePortrait = realWidth < realHeight;
            int maybeFlippedWidth = isCandidatePortrait ? realHeight : realWidth;
            int maybeFlippedHeight = isCandidatePortrait ? realWidth : realHeight;

            double aspectRatio = (double) maybeFlippedWidth / (double) maybeFlippedHeight;
            double distortion = Math.abs(aspectRatio - screenAspectRatio);
            if (distortion > MAX_ASPECT_DISTORTION) {
                continue;
            }

            // On a 1920x1080 screen, ratio 1.778, a supported 1920x1080 is returned here at once.
            // A 640x480, ratio 1.333, was already skipped for distortion 0.444.
            if (isHighQuality && maybeFlippedWidth == screenResolution.x
                    && maybeFlippedHeight == screenResolution.y) {
                return mCamera.new Size(realWidth, realHeight);
            }

            if (isHighQuality) {
                if (resolution > maxResolution) {
                    maxResolution = resolution;
                    maxResPreviewSize = size;
                }
            } else {//流畅ui模式支持低端机
                // A maxResolution of 0 means nothing has been chosen yet, so the first candidate
                // seeds the minimum.
                if (maxResolution == 0 || resolution < maxResolution) {
                    maxResolution = resolution;
                    maxResPreviewSize = size;
                }
            }

        }

        // No exact match: use the best candidate found (largest in high quality mode, smallest otherwise)
        if (maxResPreviewSize != null) {
            return maxResPreviewSize;
        }

        // No candidate at all: fall back to the camera's default preview size
        maxResPreviewSize = parameters.getPreviewSize();
        if (maxResPreviewSize != null) {
            return maxResPreviewSize;
        }

        throw new IllegalStateException("Parameters contained no preview size!");
    }
}
