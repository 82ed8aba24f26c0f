/*
 * Turns an EditableVideoViewData into an MP4 file. A background AsyncTask encodes each picture as
 * a frame at 10 frames per second, timed by that picture's duration. Once the recorder exists, an
 * AudioThread feeds samples from the audio file into the same FFmpegFrameRecorder. The two sides
 * share the isPictureOK and isVoiceOK flags so that the recorder is stopped once both are done,
 * and the picture side joins the audio thread first. The output path goes to the
 * CompleteListener's success on the UI thread, or fail is called when composing threw.
 */
package com.obrelor.pungrow.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.obrelor.pungrow.entity.EditablePictureViewData;
import com.obrelor.pungrow.entity.EditableVideoViewData;
import com.obrelor.pungrow.listener.CompleteListener;
import com.obrelor.pungrow.utils.BitmapUtil;
import com.obrelor.pungrow.utils.file.FileManager;

import org.bytedeco.javacv.AndroidFrameConverter;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameGrabber;
import org.bytedeco.javacv.FrameRecorder;

/**
 * <p>==================================</p>
 * <p>视频生成 </p>
 */

public class RecordManager {

    /**
     * Shared with AudioThread: each side sets its own flag when it is done, and stops the recorder
     * only if the other flag is already set. Both flags start true and are cleared when composing
     * begins.
     */
    private boolean isPictureOK = true;
    private boolean isVoiceOK = true;

    public RecordManager() {
    }

    /**
     * 合成视频
     *
     * @param editableVideoViewData 编辑的 {@link EditableVideoViewData}
     * @param completeListener      提供合成完成监听，和合成路径
     */
    public void composeVideo(final EditableVideoViewData editableVideoViewData
            , final FileManager fileManager
            , final CompleteListener completeListener) {
        AsyncTask<Boolean, Integer, String> mAsyncTask = new AsyncTask<Boolean, Integer, String>() {

            @Override
            protected String doInBackground(Boolean... params) {
                String outPutName = null;
                // Outside the try, so that the catch can wait for the audio and stop the recorder.
                FFmpegFrameRecorder mFFmpegFrameRecorder = null;
                AudioThread audioThread = null;
                try {
                    // Computed first, because the AudioThread below takes getVideoDuration as its
                    // time limit.
                    editableVideoViewData.calculateVideoDuration();
                    String recodeVideoDirPath = fileManager.getRecodeVideoDirPath(String
                            .valueOf(editableVideoViewData.getId()));

                    // init Converters
                    AndroidFrameConverter frameConverter = new AndroidFrameConverter();

                    outPutName = recodeVideoDirPath + "video.mp4";
                    isPictureOK = false;
                    isVoiceOK = false;
                    // loop
                    int position = 0;
                    Frame frame = null;
                    // With no pictures the recorder is never created, so the getTimestamp call
                    // after the loop throws and the catch reports fail.
                    for (int i = 0; i < editableVideoViewData.getPictureDataSize(); ++i) {
                        EditablePictureViewData editablePictureViewData = editableVideoViewData.getPictureDataByPosition(i);
                        // init
                        if (mFFmpegFrameRecorder == null) {
                            // The first picture's size sets the video size.
                            int[] bitmapSize = BitmapUtil.getBitmapSize(editablePictureViewData.getFilePath());
                            // Init
                            mFFmpegFrameRecorder = new FFmpegFrameRecorder(outPutName, bitmapSize[0], bitmapSize[1]
                                    , 2);
                            // The recorder has two audio channels at 44100 Hz to take
                            // AudioThread's samples, and start must come before any record call.
                            mFFmpegFrameRecorder.setVideoOption("tune", "zerolatency");
                            mFFmpegFrameRecorder.setFormat("mp4");
                            mFFmpegFrameRecorder.setFrameRate(10);
                            mFFmpegFrameRecorder.setAudioOption("crf", "0");
                            mFFmpegFrameRecorder.setAudioQuality(0);
                            mFFmpegFrameRecorder.setAudioBitrate(192000);
                            mFFmpegFrameRecorder.setSampleRate(44100);
                            mFFmpegFrameRecorder.setAudioChannels(2);
                            mFFmpegFrameRecorder.start();

                            // Audio starts only after the recorder has started; with no audio path
                            // the voice side counts as done at once.
                            String audioPath = editableVideoViewData.getAudioPath();
                            if (!TextUtils.isEmpty(audioPath)) {
                                audioThread = new AudioThread(mFFmpegFrameRecorder, editableVideoViewData.getAudioPath()
                                        , editableVideoViewData.getVideoDuration());
                                audioThread.start();
                            } else {
                                isVoiceOK = true;
                            }

                        }
                        Bitmap bitmap = BitmapFactory.decodeFile(editablePictureViewData.getFilePath());
                        frame = frameConverter.convert(bitmap);
                        frame.keyFrame = true;
                        // Each picture's timestamp is the sum of earlier durations (ms) times 1000,
                        // in µs as the recorder takes it. Durations 2500 and 3000 give timestamps 0
                        // and 2500000, and position ends at 5500000.
                        mFFmpegFrameRecorder.setTimestamp(position);
                        int timeSign = (int) (editablePictureViewData.getTimeDuration() * 1000);
                        position += timeSign;
                        mFFmpegFrameRecorder.record(frame);
                        // Recycled after each record call, so only one decoded bitmap is held at a
                        // time.
                        bitmap.recycle();

                    }
                    // The last picture is recorded once more one frame (10 fps) before the end,
                    // so it lasts its whole duration; one that lasts a single frame already does.
                    if (position - 100000 >= mFFmpegFrameRecorder.getTimestamp()) {
                        mFFmpegFrameRecorder.setTimestamp(position - 100000);
                        mFFmpegFrameRecorder.record(frame);
                    }
                    // Waits for the audio, so the recorder is stopped here and the file is complete
                    // before success is reported.
                    if (audioThread != null) {
                        audioThread.join();
                    }
                    isPictureOK = true;
                    // After the join, convert has set isVoiceOK in both of its branches, so this
                    // stops the recorder and then releases it.
                    if (isVoiceOK) {
                        mFFmpegFrameRecorder.stop();
                        mFFmpegFrameRecorder.release();
                    }
                    // Stored on the data object only on success, because the catch path leaves it
                    // unset.
                    editableVideoViewData.setVideoPath(outPutName);
                } catch (Exception e) {
                    e.printStackTrace();

                    // A recorder error or an unreadable picture (no frame) ends here. Waits for a
                    // running AudioThread too, then stops and releases the recorder here; the null
                    // output leads to fail().
                    try {
                        if (audioThread != null) {
                            audioThread.join();
                        }
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                    isPictureOK = true;
                    if (mFFmpegFrameRecorder != null) {
                        stop(mFFmpegFrameRecorder);
                    }
                    outPutName = null;
                }
                return outPutName;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Runs on the UI thread; a null or empty path means failure.
                if (!TextUtils.isEmpty(s)) {
                    completeListener.success(s);
                } else {
                    completeListener.fail();
                }
            }
        };

        // Returns at once; the composing runs on AsyncTask's executor.
        mAsyncTask.execute(true);
    }


    /**
     * @param inputFile            视音频文件路径
     */
    public void convert(FFmpegFrameRecorder mFFmpegFrameRecorder, String inputFile, int time) {
        FFmpegFrameGrabber mFFmpegFrameGrabber = new FFmpegFrameGrabber(inputFile);
        // Runs on AudioThread. If the grabber opens, samples are copied into the recorder until
        // the file ends or the frame limit is passed. Either way isVoiceOK is then set, the
        // grabber is stopped, and the recorder is stopped too if the pictures are already done.
        if (start(mFFmpegFrameGrabber)) {
            // grab音频样本帧
            // 最多录制的样本帧数 = time * 44100 / (每帧样本数 * 1000)
            int maxFrame = -1;
            try {
                Frame mSamples = null;
                int position = 0;
                while ((mSamples = mFFmpegFrameGrabber.grabSamples()) != null) {

                    // Frames with no samples are skipped and don't count toward the limit.
                    if (mSamples.samples != null) {
                        //已经知道 sampleRate 后，设置 maxFrame
                        if (maxFrame == -1) {
                            if (mSamples.sampleRate >= 44100) {
                                // Example: time 5500 at 44100 Hz gives 242550000 / 1152000 = 210,
                                // and 211 sample frames are recorded, since the loop breaks only
                                // once position passes maxFrame. Below 44100 Hz the divisor 850000
                                // gives 285. The L keeps the product from overflowing int for
                                // times above 48695.
                                maxFrame = (int) ((time * 44100L) / (1152 * 1000));
                            } else {
                                maxFrame = (int) ((time * 44100L) / (850 * 1000));
                            }
                        }
                        Log.d("FFmpeg_Log", "maxFrame=" + maxFrame + ",position=" + position + ",sampleRate=" + mSamples.sampleRate + " channel=" + mSamples.audioChannels + "samplesBufferSize = " + mSamples.samples.length);
                        mFFmpegFrameRecorder.record(mSamples);
                        if (++position > maxFrame) {
                            break;
                        }
                    }
                }
            } catch (FrameGrabber.Exception e) {
                // Grab or record errors end the loop early, keeping what was already recorded, and
                // the code below still runs.
                System.err.println("抓取失败");
            } catch (Exception e) {
                System.err.println("录制失败");
            }

            // Set before isPictureOK is checked, as the picture side does, so one of the two sides
            // stops the recorder.
            isVoiceOK = true;
            stop(mFFmpegFrameGrabber);
            if (isPictureOK) {
                stop(mFFmpegFrameRecorder);
            }
        } else {
            // 音频打不开时视频照常生成, 由图片一侧停止录制器
            isVoiceOK = true;
        }
    }

    /**
     * 终止抓取器
     */
    public static boolean stop(FrameGrabber grabber) {
        // Flushes, then stops the grabber. A FrameGrabber.Exception leads to one more stop and a
        // false result, while any other Throwable is rethrown after a stop attempt. On success
        // stop is called a second time, and its error is only printed.
        boolean isSucess = false;
        try {
            grabber.flush();
            grabber.stop();
            isSucess = true;
        } catch (FrameGrabber.Exception e) {
            try {
                grabber.stop();
            } catch (FrameGrabber.Exception ee) {
                System.err.println("关闭抓取器失败");
            }
            return isSucess;
        } catch (Throwable e) {
            try {
                grabber.stop();
            } catch (FrameGrabber.Exception ee) {
                System.err.println("关闭抓取器失败");
            }
            throw e;
        }
        try {
            grabber.stop();
        } catch (FrameGrabber.Exception e) {
            System.err.println("关闭抓取器失败");
        }
        return isSucess;
    }

    /**
     * 终止录制器
     */
    public static boolean stop(FrameRecorder recorder) {
        // Stops and releases the recorder and returns true on success. An Exception leads to one
        // more stop attempt and false, and anything else is rethrown after a stop attempt. Errors
        // from these extra stop calls are dropped.
        boolean isSucess = false;
        try {
            recorder.stop();
            recorder.release();
            isSucess = true;

        } catch (Exception e) {
            try {
                recorder.stop();
            } catch (Exception ee) {
            }
            return isSucess;
        } catch (Throwable e) {
            try {
                recorder.stop();
            } catch (Exception ee) {
            }
            throw e;
        }
        try {
            recorder.stop();
        } catch (Exception e) {
        }
        return isSucess;
    }

    /**
     * 开始抓取器
     */
    public static boolean start(FrameGrabber grabber) {
        // Tries start, and on failure restart. If restart fails too, it stops the grabber and
        // returns false; errors are only printed.
        boolean isSucess = true;
        try {
            grabber.start();
        } catch (FrameGrabber.Exception e) {
            try {
                System.err.println("首次打开抓取器失败，准备重启抓取器...");
                grabber.restart();
            } catch (FrameGrabber.Exception e2) {
                try {
                    System.err.println("重启抓取器失败，正在关闭抓取器...");
                    grabber.stop();
                } catch (FrameGrabber.Exception e3) {
                    System.err.println("停止抓取器失败！");
                }
                isSucess = false;
            }
        }
        return isSucess;
    }

    public static boolean start(FrameRecorder recorder) {
        // Like the grabber version, but it retries with stop followed by start.
        boolean isSucess = true;
        try {
            recorder.start();
        } catch (Exception e) {
            try {
                System.err.println("首次打开录制器失败！准备重启录制器...");
                recorder.stop();
                recorder.start();
            } catch (Exception e2) {
                try {
                    System.err.println("重启录制器失败！正在停止录制器...");
                    recorder.stop();
                } catch (Exception e3) {
                    System.err.println("关闭录制器失败！");
                }
                isSucess = false;
            }
        }
        return isSucess;
    }

    /**
     * A plain Thread, so it runs beside the composing AsyncTask; as an inner class its convert
     * call sets this RecordManager's shared flags.
     */
    public class AudioThread extends Thread {
        private FFmpegFrameRecorder fFmpegFrameRecorder;
        private String inputPath;
        private int time;

        public AudioThread(FFmpegFrameRecorder fFmpegFrameRecorder, String inputPath, int time) {
            this.fFmpegFrameRecorder = fFmpegFrameRecorder;
            this.inputPath = inputPath;
            this.time = time;
        }

        @Override
        public void run() {
            convert(this.fFmpegFrameRecorder, this.inputPath, this.time);
        }
    }

}
