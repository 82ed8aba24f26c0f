/*
 * Layout that records microphone audio to a file set by the caller while it is pressed. Pressing
 * down starts a MediaRecorder and a 100 ms timer, lifting stops it and keeps or deletes the file,
 * and a cancelled gesture stops it and deletes the file. Timer ticks run on a background thread
 * and post to the handler, which reports the time elapsed since startTime. The listener gets the
 * pressed state at start and stop, progress ticks, and the path only for recordings of at least 2
 * s. setSavePath must be called first, since until then touches are ignored.
 */
package com.obrelor.pungrow.widget;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class RecordLayout extends RelativeLayout {
    public interface OnRecordListener {
        void onPressedRecord(boolean isPressed);

        void onProgressRecord(long durationTime);

        void onFinishedRecord(String fileName);
    }

    private static final int MESSAGE_CALCULATE_DURATION = 0x1;

    private static final long DEFAULT_DELAY = 100;
    private static final int MIN_INTERVAL_TIME = 2000;// 2s
    private OnRecordListener onRecordListener;
    private MediaRecorder recorder;
    private String mFileName = null;
    private Timer mTimer;
    private long startTime;
    /**
     * A Handler built without a looper uses the creating thread's looper, normally the UI thread
     * for a view, so onProgressRecord runs there and not on the Timer thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_CALCULATE_DURATION:
                    // A tick 1200 ms after the press reports 1200. With the 100 ms delay, the
                    // first report comes at about 100.
                    long durationTime = System.currentTimeMillis() - startTime;
                    if (onRecordListener != null) {
                        onRecordListener.onProgressRecord(durationTime);
                    }
                    break;
            }
        }
    };


    public void setSavePath(String path) {
        mFileName = path;
    }

    public void setOnRecordListener(OnRecordListener listener) {
        onRecordListener = listener;
    }

    public RecordLayout(Context context) {
        super(context);
    }

    public RecordLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false for the down event means this view is not sent the rest of that gesture.
        if (mFileName == null) {
            return false;
        }

        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                startRecordAndTimer();
                break;
            case MotionEvent.ACTION_UP:
                finishRecord();
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelRecord();
                break;
        }

        // Consuming the down event is what brings the matching up or cancel back here. Move events
        // are consumed but ignored.
        return true;
    }


    private void startRecordAndTimer() {
        // startTime is taken before the recorder is built, so prepare time counts toward both the
        // progress values and the minimum length.
        startTime = System.currentTimeMillis();
        startRecording();

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(MESSAGE_CALCULATE_DURATION);
            }
        };

        mTimer = new Timer();
        // The first tick comes after 100 ms and then one every 100 ms, until stopRecording cancels
        // the timer.
        mTimer.schedule(timerTask, DEFAULT_DELAY, DEFAULT_DELAY);
    }

    private void finishRecord() {
        // No recorder here means startRecording could not start one.
        boolean started = recorder != null;
        stopRecording();
        // Measured after stopping, this is the full press-to-release time.
        long intervalTime = System.currentTimeMillis() - startTime;
        if (!started) {
            Toast.makeText(getContext(), "录音失败！", Toast.LENGTH_SHORT).show();
            return;
        }

        // A release after 1500 ms shows a toast and deletes the file, and the listener is never
        // told. At 2000 ms or more the path is passed on.
        if (intervalTime < MIN_INTERVAL_TIME) {
            Toast.makeText(getContext(), "时间太短！", Toast.LENGTH_SHORT).show();
            File file = new File(mFileName);
            file.delete();
            return;
        }

        if (onRecordListener != null) {
            onRecordListener.onFinishedRecord(mFileName);
        }
        Toast.makeText(getContext(), "录音成功！", Toast.LENGTH_SHORT).show();
    }

    private void cancelRecord() {
        stopRecording();
        // A cancel always deletes the file, gives no toast and calls the listener only with
        // pressed false.
        File file = new File(mFileName);
        file.delete();
    }


    private void startRecording() {
        if (onRecordListener != null) {
            onRecordListener.onPressedRecord(true);
        }
        // Each press builds a new recorder, and stopRecording releases it.
        recorder = new MediaRecorder();
        // MediaRecorder needs the source, then the output format, then the encoder, then the
        // output file, all before prepare. Here that is the microphone as AMR narrowband.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(mFileName);
        try {
            recorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            // An unprepared recorder can't start: release it, and finishRecord reports the failure.
            recorder.release();
            recorder = null;
            return;
        }
        recorder.start();
    }

    private void stopRecording() {
        if (onRecordListener != null) {
            onRecordListener.onPressedRecord(false);
        }
        // The timer is cancelled first so no more progress ticks are scheduled, though a message
        // already queued may still arrive.
        mTimer.cancel();
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stop throws when no data was captured yet (a very short press); the file is
                // not usable then.
                e.printStackTrace();
            }
            recorder.release();
            recorder = null;
        }
    }
}
