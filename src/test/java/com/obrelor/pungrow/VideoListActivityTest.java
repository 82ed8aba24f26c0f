/*
 * Robolectric tests of the composed-video list and the single-video screen, using videos stored
 * directly by storeVideo instead of composed ones. The first test stores two videos, opens the
 * list, taps one cell and follows the intent into VideoActivity, checking the player's source, the
 * edit button and deletion. Deletion must remove the folder, the manager entry, the list row and
 * the database rows of that video only, leaving the other video untouched. The second test
 * confirms a delete when no video is current and expects the screen to close.
 */
package com.obrelor.pungrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import com.obrelor.pungrow.activity.PictureListActivity;
import com.obrelor.pungrow.activity.VideoActivity;
import com.obrelor.pungrow.activity.VideoListActivity;
import com.obrelor.pungrow.base.BaseApplication;
import com.obrelor.pungrow.entity.EditablePictureViewData;
import com.obrelor.pungrow.entity.EditableVideoViewData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {

    @Test
    public void aCellOpensItsVideoWhichEditsAndDeletes() throws Exception {
        BaseApplication app = BaseApplication.getBaseInstance();
        TestUtil.waitForStartLoad(app);
        // Video 11 is kept as a control that deleting video 12 must leave in place.
        storeVideo(app, 11);
        final String path = storeVideo(app, 12);
        // This folder must be gone after video 12 is deleted.
        final String folder = app.getFileManager().getRootDataDir("12");
        // The inserts reach the database off the test thread, so wait for both video rows and both
        // picture rows.
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestUtil.count("editable_video") == 2 && TestUtil.count("editable_picture") == 2;
            }
        });

        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) list.findViewById(R.id.video_list);
        assertEquals(2, grid.getAdapter().getItemCount());
        // The cell at position 1 opens video 12, as the extra checked below shows.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(12, intent.getIntExtra(EditableVideoViewData.KEY_VIEW_DATA_ID, -1));

        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        JCVideoPlayerStandard player = (JCVideoPlayerStandard) video.findViewById(R.id.jc_video);
        // The player gets the stored file's path and starts in its normal state, not playing.
        assertEquals(path, player.url);
        assertEquals(JCVideoPlayer.CURRENT_STATE_NORMAL, player.currentState);

        video.findViewById(R.id.rl_edit).performClick();
        assertEquals(PictureListActivity.class.getName(),
                shadowOf(video).getNextStartedActivity().getComponent().getClassName());

        // The right icon asks for confirmation before deleting.
        video.findViewById(R.id.iv_navigator_right).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("确定", ok.getText().toString());
        ok.performClick();
        // Runs the work the confirm click posted to the main thread before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(video.isFinishing());
        assertFalse(new File(folder).exists());
        // Only video 12's folder goes; video 11's file stays.
        assertTrue(new File(app.getFileManager().getRootDataDir("11") + "video/video.mp4").exists());
        assertEquals(-1, app.getVideoDataManager().indexOfID(12));
        // The adapter and the RecyclerView's child views drop the row at once, without rebuilding
        // the list.
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(1, grid.getChildCount());
        // The database delete runs off the test thread, so poll for both video 12 row counts to
        // reach zero.
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestUtil.count("editable_video where id = 12") == 0 && TestUtil.count("editable_picture where video_id = 12") == 0;
            }
        });
        assertEquals(1, TestUtil.count("editable_video where id = 11"));
    }

    @Test
    public void deletingWithNoCurrentVideoClosesTheScreen() throws Exception {
        // Built without an intent, so no video id is passed to the screen.
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class).setup().get();
        video.findViewById(R.id.iv_navigator_right).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(video.isFinishing());
    }

    /** A composed video in the list and the database: its folder holds a picture and video.mp4. */
    private static String storeVideo(BaseApplication app, int id) throws Exception {
        // A new video object for this id, not taken from the manager.
        EditableVideoViewData video = new EditableVideoViewData(id);
        // One 64x48 green picture, so the video's duration comes from a single picture.
        String picture = TestUtil.writePicture(new File(app.getFileManager().getRecodeImageDirPath(String.valueOf(id))),
                "0.png", 64, 48, Color.GREEN);
        video.putPictureData(new EditablePictureViewData(id, id * 10, picture));
        String path = app.getFileManager().getRecodeVideoDirPath(String.valueOf(id)) + "video.mp4";
        // An empty file is enough, since the tests only check that it exists and that the player
        // gets its path.
        new FileOutputStream(path).close();
        video.setVideoPath(path);
        video.setVideoDate(System.currentTimeMillis());
        // The duration is worked out from the picture before the insert, so the stored row carries
        // it.
        video.calculateVideoDuration();
        // Adds the video to the manager, as indexOfID shows, and starts its database write.
        app.getVideoDataManager().InsertDB(video);
        return path;
    }
}
