/*
 * Deletes single files or whole directory trees, checks whether a path exists, and tests for an
 * http or https prefix.
 */
package com.obrelor.pungrow.utils.file;

import android.text.TextUtils;

import java.io.File;

public class FileUtils {

    /**
     * 删除文件或整个文件夹
     */
    public static void deleteFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            deleteFile(new File(path));
        }
    }

    private static void deleteFile(File file) {
        // listFiles returns null for a plain file, which ends the recursion. A directory's
        // children are removed before the directory itself, because only an empty directory can be
        // deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    public static boolean isFileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean checkIsHttpUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }
}
