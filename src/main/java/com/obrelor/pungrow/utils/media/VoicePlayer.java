/*
 * Plays one audio file at a time with MediaPlayer and reports its position through
 * OnVoiceListener. start prepares synchronously and begins a progress loop on the main thread that
 * reposts itself every 100 ms until stop removes it. On completion, stop runs first and then
 * onFinishedVoice. A failed start is logged and cleaned up by stop without calling
 * onFinishedVoice.
 */
package com.obrelor.pungrow.utils.media;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * 播放音频文件, 播放时每 100ms 回调一次进度
 */
public class VoicePlayer {
    private static final String TAG = "VoicePlayer";
    private static final long PROGRESS_DELAY = 100;

    public interface OnVoiceListener {
        void onProgressVoice(long currentDuration);

        void onFinishedVoice(String voicePath);
    }

    private MediaPlayer mMediaPlayer;
    private OnVoiceListener mOnVoiceListener;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mMediaPlayer != null && mOnVoiceListener != null) {
                mOnVoiceListener.onProgressVoice(mMediaPlayer.getCurrentPosition());
            }
            // Reposts even when there is no player or listener, so only stop ends the loop.
            mHandler.postDelayed(this, PROGRESS_DELAY);
        }
    };

    public void setOnVoiceListener(OnVoiceListener onVoiceListener) {
        mOnVoiceListener = onVoiceListener;
    }

    public void start(final String path) {
        // A new player is assigned each time, so call stop before starting another path.
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stop();
                if (mOnVoiceListener != null) {
                    mOnVoiceListener.onFinishedVoice(path);
                }
            }
        });
        try {
            mMediaPlayer.setDataSource(path);
            // prepare blocks the calling thread until the file is ready.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            mHandler.postDelayed(mProgressRunnable, PROGRESS_DELAY);
        } catch (Exception e) {
            Log.e(TAG, "无法播放 " + path, e);
            stop();
        }
    }

    public void stop() {
        mHandler.removeCallbacks(mProgressRunnable);
        if (mMediaPlayer != null) {
            try {
                // stop throws IllegalStateException when the player never reached a playable
                // state, for example after setDataSource failed. release still follows.
                mMediaPlayer.stop();
            } catch (IllegalStateException e) {
                // 还没开始播放
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
