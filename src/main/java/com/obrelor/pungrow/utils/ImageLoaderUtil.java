/*
 * Wraps Glide requests that load a path or URL string into an ImageView or a Target. loadImage
 * applies each option only when its argument is set (positive size pair, multiplier or resource
 * id, or centerCrop true), and the Context overloads of showImage call it with centerCrop on and
 * no placeholder or error image.
 */
package com.obrelor.pungrow.utils;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

public class ImageLoaderUtil {
    public static void loadImage(Context context, String source, ImageView imageView,
                          int width, int height, float thumbnail, boolean centerCrop, int loadingResourceID, int errorResourceID) {
        DrawableTypeRequest<String> _drawableTypeRequest = Glide.with(context).load(source);
        // Both sizes must be positive; one positive and one zero skips the override entirely.
        if (width > 0 && height > 0) {
            _drawableTypeRequest.override(width, height);
        }
        if (thumbnail > 0) {
            // A multiplier such as 0.25 first shows a quarter-size preview while the full image
            // loads.
            _drawableTypeRequest.thumbnail(thumbnail);
        }
        if (centerCrop) {
            _drawableTypeRequest.centerCrop();
        }

        // An id of 0 skips the placeholder, which is what every showImage overload passes.
        if (loadingResourceID > 0) {
            _drawableTypeRequest.placeholder(loadingResourceID);
        }
        if (errorResourceID > 0) {
            _drawableTypeRequest.error(errorResourceID);
        }
        _drawableTypeRequest.dontAnimate();
        _drawableTypeRequest.into(imageView);
    }
    public static void showImage(Context context, String source, ImageView imageView, int width, int height, float thumbnail) {
        loadImage(context, source, imageView, width, height, thumbnail, true, 0, 0);
    }
    public static void showImage(Context context, String source, ImageView imageView, int width, int height) {
        loadImage(context, source, imageView, width, height, 0, true, 0, 0);
    }
    public static void showImage(Fragment fragment, String source, ImageView imageView) {
        // Ties the request to the fragment's lifecycle instead of a Context, with no size
        // override.
        Glide.with(fragment)
                .load(source)
                .centerCrop()
                .into(imageView);
    }

    public static void showBitmapImage(Context context, String source, int width, int height, Target target) {
        // asBitmap decodes to a Bitmap and hands it to target instead of setting an ImageView.
        BitmapTypeRequest<String> bitmapTypeRequest = Glide.with(context).load(source).asBitmap();
        if (width > 0 && height > 0) {
            bitmapTypeRequest.override(width, height);
        }
        bitmapTypeRequest.into(target);
    }

}
