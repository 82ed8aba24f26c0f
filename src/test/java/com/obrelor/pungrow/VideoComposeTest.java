/*
 * Robolectric tests that compose a video from the current video's pictures by tapping the picture
 * list's title bar, then read the written MP4 back with JavaCV's FFmpegFrameGrabber to check its
 * frame size, length, colours, frame timing and sound. Each test builds its pictures with video(),
 * taps compose with compose() and blocks in waitForListOrFailure until the progress dialog closes;
 * the intent that returns, or null, tells success from failure. The tests also check what the
 * video manager and the database hold afterwards. Pictures are PNGs written by TestUtil, each
 * three quarters as tall as wide, so a 64-wide picture is 64x48.
 */
package com.obrelor.pungrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.obrelor.pungrow.activity.PictureListActivity;
import com.obrelor.pungrow.activity.VideoListActivity;
import com.obrelor.pungrow.base.BaseApplication;
import com.obrelor.pungrow.entity.EditablePictureViewData;
import com.obrelor.pungrow.entity.EditableVideoViewData;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.Java2DFrameConverter;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class VideoComposeTest {

    /**
     * Opaque mid grey, far enough from GREEN and MAGENTA on every channel to stay apart under
     * near()'s tolerance of 40.
     */
    private static final int GREY = 0xFF808080;

    private BaseApplication mApp;

    @Before
    public void setUp() throws Exception {
        mApp = BaseApplication.getBaseInstance();
        // The tests read and fill the managers, so they start only once the application's start-up
        // load that TestUtil waits for is done.
        TestUtil.waitForStartLoad(mApp);
    }

    @Test
    public void composeWritesTheVideoStoresItAndListsIt() throws Exception {
        // the second picture is smaller: the video takes the first picture's size
        EditableVideoViewData video = video(8, new int[]{64, 32, 64}, new int[]{Color.GREEN, Color.MAGENTA, GREY},
                new long[]{1000, 500, 1500});
        // compose() returns right after the tap, with the progress dialog still showing.
        PictureListActivity activity = compose(video);
        // A null intent here would mean compose failed; success opens VideoListActivity.
        Intent next = waitForListOrFailure(activity);
        assertEquals(VideoListActivity.class.getName(), next.getComponent().getClassName());

        // The output goes to the recode video folder for id "8", under a fixed file name.
        String path = mApp.getFileManager().getRecodeVideoDirPath("8") + "video.mp4";
        assertEquals(path, video.getVideoPath());
        FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(path);
        grabber.start();
        assertEquals(64, grabber.getImageWidth());
        // Height 48 is 64 * 3 / 4 from the first picture; the 32x24 second picture does not change
        // the frame size.
        assertEquals(48, grabber.getImageHeight());
        // No audio path was set on this video, so the file has no audio stream.
        assertEquals(0, grabber.getAudioChannels());
        // the last picture lasts its whole time: the file is as long as the durations' sum
        assertEquals(3000000, grabber.getLengthInTime(), 100000);
        // each colour starts where the earlier pictures' durations end (timestamps in µs)
        List<Integer> colors = new ArrayList<>();
        // Kept in step with colors: starts.get(i) is the timestamp of the first frame that showed
        // colors.get(i).
        List<Long> starts = new ArrayList<>();
        Java2DFrameConverter converter = new Java2DFrameConverter();
        Frame frame;
        // grabImage() skips audio frames and returns null at the end of the stream, which ends the
        // loop.
        while ((frame = grabber.grabImage()) != null) {
            BufferedImage image = converter.convert(frame);
            // Only the centre pixel is sampled; encoding shifts colours slightly, so the
            // comparisons below go through near().
            int color = image.getRGB(image.getWidth() / 2, image.getHeight() / 2);
            // A colour is recorded only when it differs from the last one, so a run of frames from
            // one picture becomes a single entry; for example, 25 green frames followed by magenta
            // frames give [green, magenta].
            if (colors.isEmpty() || !near(colors.get(colors.size() - 1), color)) {
                colors.add(color);
                starts.add(frame.timestamp);
            }
        }
        grabber.stop();
        grabber.release();
        assertEquals(3, colors.size());
        assertTrue(near(Color.GREEN, colors.get(0)));
        assertTrue(near(Color.MAGENTA, colors.get(1)));
        assertTrue(near(GREY, colors.get(2)));
        // Durations of 1000, 500 and 1500 ms give starts of 0, 1000 and 1500 ms, so 0, 1000000 and
        // 1500000 µs, each within 50 ms.
        assertEquals(0, starts.get(0), 50000);
        assertEquals(1000000, starts.get(1), 50000);
        assertEquals(1500000, starts.get(2), 50000);

        // The stored duration is in milliseconds: 1000 + 500 + 1500 = 3000.
        assertEquals(3000, video.getVideoDuration());
        assertTrue(mApp.getVideoDataManager().indexOfID(8) >= 0);
        // The database rows are written off the test thread, so poll until the video row with its
        // duration and all three picture rows are there.
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestUtil.count("editable_video where id = 8 and time_duration = 3000") == 1
                        && TestUtil.count("editable_picture where video_id = 8") == 3;
            }
        });

        // Builds the list from the exact intent that compose started.
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class, next).setup().get();
        RecyclerView grid = (RecyclerView) list.findViewById(R.id.video_list);
        assertEquals(1, grid.getAdapter().getItemCount());
        android.view.View cell = grid.findViewHolderForAdapterPosition(0).itemView;
        // 3000 ms is shown as minutes and seconds.
        assertEquals("00:03", ((TextView) cell.findViewById(R.id.tv_duration)).getText().toString());
        // The date cell shows today's month and day in this pattern and the default locale.
        assertEquals(new SimpleDateFormat("MM月dd日", Locale.getDefault()).format(new Date()),
                ((TextView) cell.findViewById(R.id.tv_date)).getText().toString());
    }

    @Test
    public void composeRecordsTheAudioOrGoesOnWithoutAGoneOneAndFailsOnAnUnreadableFirstPicture() throws Exception {
        // Two 64x48 pictures of one second each, giving a two-second video.
        EditableVideoViewData video = video(9, new int[]{64, 64}, new int[]{Color.GREEN, GREY}, new long[]{1000, 1000});
        // A two-second 44.1 kHz tone, the same length as the pictures.
        video.setAudioPath(writeWav(new File(mApp.getFilesDir(), "tone.wav"), 44100, 2));
        PictureListActivity activity = compose(video);
        assertEquals(VideoListActivity.class.getName(), waitForListOrFailure(activity).getComponent().getClassName());
        FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(video.getVideoPath());
        grabber.start();
        assertEquals(64, grabber.getImageWidth());
        // With a readable audio path the file gets an audio stream with at least one channel and
        // at least one sample frame.
        assertTrue(grabber.getAudioChannels() > 0);
        assertTrue(grabber.grabSamples() != null);
        grabber.stop();
        grabber.release();

        // an audio file that is gone: the video is still made, without sound
        EditableVideoViewData silent = video(11, new int[]{64}, new int[]{Color.GREEN}, new long[]{1000});
        // A path that is never written, so the audio file does not exist.
        silent.setAudioPath(new File(mApp.getFilesDir(), "gone.wav").getAbsolutePath());
        activity = compose(silent);
        assertEquals(VideoListActivity.class.getName(), waitForListOrFailure(activity).getComponent().getClassName());
        grabber = new FFmpegFrameGrabber(silent.getVideoPath());
        grabber.start();
        // A video frame can still be read, so compose went on without sound.
        assertTrue(grabber.grabImage() != null);
        grabber.stop();
        grabber.release();

        // a first "picture" that is no image: the recorder can't start, fail() and nothing stored
        EditableVideoViewData broken = video(10, new int[]{64}, new int[]{GREY}, new long[]{1000});
        File notImage = new File(mApp.getFilesDir(), "not-an-image.png");
        // A zero-byte file with an image extension.
        new FileOutputStream(notImage).close();
        // Replaces picture 0 with one that points at the empty file, so the first picture, whose
        // size the video takes, cannot be read.
        broken.putPictureData(0, new EditablePictureViewData(10, 100, notImage.getAbsolutePath()));
        activity = compose(broken);
        // Null means no activity was started once the dialog closed, so compose failed.
        assertNull(waitForListOrFailure(activity));
        // indexOfID returns -1 for an id the manager does not hold: the failed video was not added
        // there or to the database.
        assertEquals(-1, mApp.getVideoDataManager().indexOfID(10));
        assertEquals(0, TestUtil.count("editable_video where id = 10"));
    }

    @Test
    public void aFiftySecondVideoKeepsItsWholeSound() throws Exception {
        // Ten 32x24 grey pictures of five seconds each make a 50-second video.
        int[] widths = new int[10];
        int[] colors = new int[10];
        long[] durations = new long[10];
        Arrays.fill(widths, 32);
        Arrays.fill(colors, GREY);
        Arrays.fill(durations, 5000);
        EditableVideoViewData video = video(12, widths, colors, durations);
        // A 50-second tone, as long as the pictures.
        video.setAudioPath(writeWav(new File(mApp.getFilesDir(), "long.wav"), 44100, 50));
        assertEquals(VideoListActivity.class.getName(), waitForListOrFailure(compose(video)).getComponent().getClassName());
        FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(video.getVideoPath());
        grabber.start();
        long end = 0;
        Frame frame;
        // grabSamples() returns only audio frames, so end keeps the timestamp of the last one.
        while ((frame = grabber.grabSamples()) != null) {
            end = frame.timestamp;
        }
        grabber.stop();
        grabber.release();
        // The last sound frame is past 45 s, so the audio runs into the final five seconds and is
        // not cut off early.
        assertTrue(end > 45000000);
    }

    /** A video made current, of pictures (width x 3/4 width) of these colours and durations. */
    private EditableVideoViewData video(int id, int[] widths, int[] colors, long[] durations) throws Exception {
        // The pictures below are added to this object, the one the manager returns for the id.
        EditableVideoViewData video = mApp.getVideoDataManager().getByKeyWithoutNull(id);
        File dir = new File(mApp.getFileManager().getRecodeImageDirPath(String.valueOf(id)));
        for (int i = 0; i < widths.length; i++) {
            // Picture ids are id * 10 + i, so video 8 gets 80, 81 and 82; height uses integer
            // division, so a width of 32 gives 24.
            EditablePictureViewData picture = new EditablePictureViewData(id, id * 10 + i,
                    TestUtil.writePicture(dir, i + ".png", widths[i], widths[i] * 3 / 4, colors[i]));
            picture.setTimeDuration(durations[i]);
            // Pictures are added in loop order, which is the order their colours must appear in
            // the video.
            video.putPictureData(picture);
        }
        return video;
    }

    /** Opens the picture list on the current video and taps the title bar's "合成". */
    private PictureListActivity compose(EditableVideoViewData video) {
        // Built without an intent, so the screen works on the video the manager holds as current.
        PictureListActivity activity = Robolectric.buildActivity(PictureListActivity.class).setup().get();
        activity.findViewById(R.id.tv_navigator_right).performClick();
        // The progress dialog must be the latest dialog here, since waitForListOrFailure takes it
        // with getLatestDialog().
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    /** Waits for compose to end (its progress dialog closes); returns the list's intent or null. */
    private Intent waitForListOrFailure(final PictureListActivity activity) throws Exception {
        // The dialog is captured before waiting, so a dialog that opens later cannot replace the
        // one being watched.
        final Dialog dialog = ShadowDialog.getLatestDialog();
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !dialog.isShowing();
            }
        });
        // Returns null when compose started no activity, which the tests read as failure.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Each RGB channel may differ by at most 39 and alpha is ignored; GREEN against a decoded (12,
     * 238, 9) passes, while GREY against GREEN fails on red and blue.
     */
    private static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 40
                && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
    }

    /** A mono 16-bit PCM WAV of a 440 Hz tone. */
    private static String writeWav(File file, int sampleRate, int seconds) throws Exception {
        // One sample per tick per second: 44100 * 2 gives 88200 samples, or 176400 data bytes.
        int samples = sampleRate * seconds;
        // A 44-byte header plus two bytes per sample, in little-endian order as RIFF files store
        // them.
        ByteBuffer buffer = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own field (36 header bytes plus the data);
        // then come a 16-byte fmt chunk for PCM (1), one channel, the rate, a byte rate of rate *
        // 2, a block align of 2 and 16 bits, and then the data chunk size.
        buffer.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(sampleRate).putInt(sampleRate * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            // An amplitude of 8000 stays well inside the 16-bit range, so the short cast cannot
            // wrap.
            buffer.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / sampleRate)));
        }
        FileOutputStream out = new FileOutputStream(file);
        out.write(buffer.array());
        out.close();
        return file.getAbsolutePath();
    }
}
