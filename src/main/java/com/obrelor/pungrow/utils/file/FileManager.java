/*
 * Builds directories under the app's internal files directory and creates each one on request. For
 * each video the layout is files/video/<videoId>/, with image/, video/ and voice/ inside, and
 * downloaded music goes to files/music/. Every getter goes through makeDir, so asking for a path
 * also creates the directory.
 */
package com.obrelor.pungrow.utils.file;

import android.content.Context;

import java.io.File;

/**
 * 应用数据目录: 每个视频一个文件夹, 里面再分图片、视频、录音; 返回的路径都以分隔符结尾
 */
public class FileManager {
    private static final String VIDEO_DIR = "video";
    private static final String IMAGE_DIR = "image";
    private static final String VOICE_DIR = "voice";
    private static final String MUSIC_DIR = "music";
    private File mRootDir;

    public FileManager(Context context) {
        mRootDir = context.getFilesDir();
    }

    /**
     * 视频的根目录
     */
    public String getRootDataDir(String videoId) {
        return makeDir(new File(new File(mRootDir, VIDEO_DIR), videoId));
    }

    public String getRecodeImageDirPath(String videoId) {
        return makeDir(new File(getRootDataDir(videoId), IMAGE_DIR));
    }

    public String getRecodeVideoDirPath(String videoId) {
        return makeDir(new File(getRootDataDir(videoId), VIDEO_DIR));
    }

    public String getRecodeVoiceDirPath(String videoId) {
        return makeDir(new File(getRootDataDir(videoId), VOICE_DIR));
    }

    /**
     * 下载的音乐
     */
    public String getVoiceDataDirPath() {
        return makeDir(new File(mRootDir, MUSIC_DIR));
    }

    private String makeDir(File dir) {
        // The path is returned with a trailing separator whatever mkdirs returns.
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
