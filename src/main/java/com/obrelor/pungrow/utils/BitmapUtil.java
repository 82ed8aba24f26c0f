/*
 * Saves a bitmap to a file named by the time, and reads image dimensions from a file header
 * without decoding the pixels.
 */
package com.obrelor.pungrow.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    /**
     * 把图片写入 dirPath 下的新文件, 返回文件路径, 失败返回 null; 图片本身不回收
     *
     * @param isPng true 存为 png (无损), false 存为 jpg
     */
    public static String saveBitmap(Bitmap bitmap, String dirPath, boolean isPng) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        File dir = new File(dirPath);
        dir.mkdirs();
        String suffix = isPng ? ".png" : ".jpg";
        // The name is the current time in milliseconds, and it counts up while a file already
        // exists: if 123.png is taken, 124.png is tried next.
        long name = System.currentTimeMillis();
        File file = new File(dir, name + suffix);
        while (file.exists()) {
            file = new File(dir, (++name) + suffix);
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // Quality 100 only affects JPEG, because PNG ignores the quality value.
            bitmap.compress(isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed on every path, and a failure to close is ignored so the
            // computed path or null is still returned.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 只读文件头, 返回 {宽, 高}; 读不出时为 {-1, -1}
     */
    public static int[] getBitmapSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }
}
