/*
 * Robolectric tests for the picture list screen of one video. setUp writes three PNG files, each a
 * different solid colour, and stores them as pictures of video 5 with the durations from
 * DURATIONS. It waits until the database holds their rows, then builds the activity and looks up
 * its thumbnail strip and its pager. Each test clicks a cell or button, then either advances the
 * main looper or polls with TestUtil.waitFor until file and database effects appear. Only then
 * does it assert; assertSelected checks that the strip borders, the data order and the pager
 * position agree.
 */
package com.obrelor.pungrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.obrelor.pungrow.activity.CameraActivity;
import com.obrelor.pungrow.activity.PictureEditActivity;
import com.obrelor.pungrow.activity.PictureListActivity;
import com.obrelor.pungrow.activity.VoiceOperateActivity;
import com.obrelor.pungrow.base.BaseApplication;
import com.obrelor.pungrow.entity.EditablePictureViewData;
import com.obrelor.pungrow.entity.EditableVideoViewData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PictureListActivityTest {

    private static final int VIDEO_ID = 5;
    /**
     * Display time in milliseconds for the pictures at positions 0 to 2; they add up to 6000 ms,
     * the preview length that the progress ranges below are worked from.
     */
    private static final long[] DURATIONS = {2000, 1000, 3000};

    /**
     * Read after each action, so the tests rely on the activity changing this same instance's
     * picture list.
     */
    private EditableVideoViewData mVideo;
    private String[] mPaths = new String[3];
    private PictureListActivity mActivity;
    private RecyclerView mStrip;
    private ViewPager mPager;

    /** The current video: three pictures (ids 1 to 3) whose files exist, stored in the database. */
    @Before
    public void setUp() throws Exception {
        BaseApplication app = BaseApplication.getBaseInstance();
        // Waiting first matters because a start load finishing after the fetch below would replace
        // the video list and leave mVideo stale.
        TestUtil.waitForStartLoad(app);
        mVideo = app.getVideoDataManager().getByKeyWithoutNull(VIDEO_ID);
        File dir = new File(app.getFileManager().getRecodeImageDirPath(String.valueOf(VIDEO_ID)));
        int[] colors = {Color.GREEN, Color.MAGENTA, Color.GRAY};
        for (int i = 0; i < 3; i++) {
            // The colours differ so the large-view test can tell which file was drawn from one
            // pixel. Picture ids are i + 1, so positions 0, 1 and 2 hold ids 1, 2 and 3.
            mPaths[i] = TestUtil.writePicture(dir, i + ".png", 40, 30, colors[i]);
            EditablePictureViewData picture = new EditablePictureViewData(VIDEO_ID, i + 1, mPaths[i]);
            picture.setTimeDuration(DURATIONS[i]);
            mVideo.putPictureData(picture);
        }
        app.getVideoDataManager().InsertDB(mVideo);
        // The insert is not assumed complete when it returns; the test polls a read-only count
        // until all three rows for the video exist.
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestUtil.count("editable_picture where video_id = " + VIDEO_ID) == 3;
            }
        });
        // The activity is built only after the rows are stored, so it starts with three pictures;
        // setup() runs it through to the resumed state.
        mActivity = Robolectric.buildActivity(PictureListActivity.class).setup().get();
        mStrip = (RecyclerView) mActivity.findViewById(R.id.hlv_picture);
        mPager = (ViewPager) mActivity.findViewById(R.id.vp_image);
        // Lets layout and posted work run so the strip has view holders for cell() to find.
        idle(100);
    }

    @Test
    public void removeDeletesTheSelectedPictureButKeepsTheLastOne() throws Exception {
        // Clicking the cell at position 1 selects the picture with id 2.
        cell(1).findViewById(R.id.rl_image).performClick();
        idle(1000);
        assertSelected(1, 2);

        // 3 -> 2: the second picture's file and row go, the selection stays at 1 (now picture 3)
        mActivity.findViewById(R.id.iv_remove_picture).performClick();
        // Polls until both the file and the row are gone, so the click's disk and database work
        // has finished before the in-memory list is checked.
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !new File(mPaths[1]).exists() && TestUtil.count("editable_picture where id = 2") == 0;
            }
        });
        idle(1000);
        assertEquals(2, mVideo.getPictureDataSize());
        // Removing position 1 shifts the list, so position 1 now holds id 3.
        assertEquals(3, mVideo.getPictureDataByPosition(1).getId());
        assertEquals(2, mPager.getAdapter().getCount());
        assertSelected(1, 3);

        // 2 -> 1: removing the last picture moves the selection back to the one left
        mActivity.findViewById(R.id.iv_remove_picture).performClick();
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !new File(mPaths[2]).exists() && TestUtil.count("editable_picture where id = 3") == 0;
            }
        });
        idle(1000);
        assertEquals(1, mVideo.getPictureDataSize());
        assertSelected(0, 1);

        // the only picture is never removed
        mActivity.findViewById(R.id.iv_remove_picture).performClick();
        idle(1000);
        assertEquals(1, mVideo.getPictureDataSize());
        // The third click leaves the file, the row and the list untouched.
        assertTrue(new File(mPaths[0]).exists());
        assertEquals(1, TestUtil.count("editable_picture where video_id = " + VIDEO_ID));
    }

    @Test
    public void aPictureOtherThanTheFirstShowsInTheLargeView() throws Exception {
        cell(2).findViewById(R.id.rl_image).performClick();
        idle(1000);
        assertSelected(2, 3);
        // the page the pager shows is the one at its scroll position
        View page = null;
        for (int i = 0; i < mPager.getChildCount(); i++) {
            if (mPager.getChildAt(i).getLeft() == mPager.getScrollX()) {
                page = mPager.getChildAt(i);
            }
        }
        final ImageView image = (ImageView) page;
        // The image may be set after layout, so the test polls until the view has a drawable
        // before drawing it.
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return image.getDrawable() != null;
            }
        });
        Bitmap drawn = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        image.draw(new Canvas(drawn));
        // Gray is the colour of the third file, id 3, which confirms the pager shows position 2
        // and not the first picture.
        assertEquals(Color.GRAY, drawn.getPixel(image.getWidth() / 2, image.getHeight() / 2));
    }

    @Test
    public void addEditAndSoundOpenTheirScreensForTheSelection() throws Exception {
        cell(1).findViewById(R.id.rl_image).performClick();
        idle(1000);

        mActivity.findViewById(R.id.iv_add_picture).performClick();
        // Each getNextStartedActivity call takes the oldest started intent, so the three checks
        // read the three clicks' intents in order.
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(VIDEO_ID, intent.getIntExtra(EditableVideoViewData.KEY_VIEW_DATA_ID, -1));
        // The expected position is 2, one past the selected index 1.
        assertEquals(2, intent.getIntExtra(EditableVideoViewData.KEY_PICTURE_POSITION, -1));

        mActivity.findViewById(R.id.rl_special_effects).performClick();
        intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(PictureEditActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(VIDEO_ID, intent.getIntExtra(EditableVideoViewData.KEY_VIEW_DATA_ID, -1));
        // The edit screen gets the long id 2 of the picture at the selected position 1.
        assertEquals(2L, intent.getLongExtra(EditablePictureViewData.KEY_PICTURE_ID, -1));

        mActivity.findViewById(R.id.rl_sound).performClick();
        intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(VoiceOperateActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(VIDEO_ID, intent.getIntExtra(EditableVideoViewData.KEY_VIEW_DATA_ID, -1));
    }

    @Test
    public void previewFollowsThePictureTimesAndStopsAtTheEndOrOnATap() throws Exception {
        ProgressBar progress = (ProgressBar) mActivity.findViewById(R.id.pb_video);
        View cover = mActivity.findViewById(R.id.view_translate_bg);

        mActivity.findViewById(R.id.rl_preview).performClick();
        // Taken right after the click so that tickAt offsets line up with the preview's own start
        // time.
        long start = System.currentTimeMillis();
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.VISIBLE, cover.getVisibility());
        // slots: picture 0 [0, 2000), picture 1 [2000, 3000), picture 2 [3000, 6000]
        tickAt(start, 2500);
        assertEquals(1, mPager.getCurrentItem());
        int first = progress.getProgress();
        // 2500 of 6000 ms is about 41.7 percent. The upper bound of 50 percent allows the sleep to
        // run late by up to 500 ms while staying inside picture 1's slot.
        assertTrue("progress " + first, first >= 41 && first < 50);
        tickAt(start, 4800);
        assertEquals(2, mPager.getCurrentItem());
        // 4800 of 6000 ms is 80 percent; the range 75 to 99 corresponds to 4500 to 5999 ms, all
        // within picture 2's slot.
        assertTrue("progress " + progress.getProgress(), progress.getProgress() >= 75 && progress.getProgress() < 100);
        // 6300 ms is past the 6000 ms end, so the preview has stopped, hidden both views and
        // returned the pager to position 0.
        tickAt(start, 6300);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.GONE, cover.getVisibility());
        assertEquals(0, mPager.getCurrentItem());

        mActivity.findViewById(R.id.rl_preview).performClick();
        start = System.currentTimeMillis();
        tickAt(start, 2500);
        assertEquals(1, mPager.getCurrentItem());
        // Tapping the cover stops the preview early, with the same result as reaching the end.
        cover.performClick();
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.GONE, cover.getVisibility());
        assertEquals(0, mPager.getCurrentItem());
        // the timer is gone: time passing moves nothing
        tickAt(start, 4000);
        assertEquals(0, mPager.getCurrentItem());
        assertEquals(View.GONE, progress.getVisibility());
    }

    /**
     * The preview reads the real clock (System.currentTimeMillis) and its timer posts a tick
     * every 100 ms: waits until millis after start, then handles the ticks posted meanwhile.
     */
    private void tickAt(long start, long millis) throws Exception {
        // The wait is measured from start rather than from now, so the sleeps in one test do not
        // add up. It is clamped to 0 when the clock is already past the target.
        Thread.sleep(Math.max(0, start + millis - System.currentTimeMillis()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void idle(long millis) {
        // Advances the looper's simulated clock and runs the delayed posts that fall due, without
        // waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private View cell(int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // callers pass only positions that are on screen.
        return mStrip.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The strip marks only the cell at position (picture id), and the pager shows it. */
    private void assertSelected(int position, long id) {
        assertEquals(View.VISIBLE, cell(position).findViewById(R.id.image_border).getVisibility());
        for (int i = 0; i < mVideo.getPictureDataSize(); i++) {
            RecyclerView.ViewHolder holder = mStrip.findViewHolderForAdapterPosition(i);
            // Cells that are not laid out have no holder and are skipped rather than checked.
            if (i != position && holder != null) {
                assertEquals("border " + i, View.GONE, holder.itemView.findViewById(R.id.image_border).getVisibility());
            }
        }
        // Ties the selected position to the expected picture id in the data, not only in the
        // views.
        assertEquals(id, mVideo.getPictureDataByPosition(position).getId());
        assertEquals(position, mPager.getCurrentItem());
    }
}
