/*
 * Checks what the application does at start and how its database manager handles transactions. A
 * custom application subclass writes one video with two pictures and an audio path, plus one
 * voice, straight into the database before the real start runs. The tests then see the start load
 * bring those rows into the video and voice managers. Loading finishes asynchronously, so the
 * tests poll with TestUtil helpers before reading.
 */
package com.obrelor.pungrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.support.v7.app.AppCompatActivity;

import com.obrelor.pungrow.activity.CameraActivity;
import com.obrelor.pungrow.base.BaseApplication;
import com.obrelor.pungrow.entity.EditablePictureViewData;
import com.obrelor.pungrow.entity.EditableVideoViewData;
import com.obrelor.pungrow.entity.VoiceViewData;
import com.obrelor.pungrow.entity.db.DataBaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppStartTest.SeededApplication.class)
public class AppStartTest {

    /** The real application, with rows written to its database before it starts. */
    public static class SeededApplication extends BaseApplication {
        @Override
        public void onCreate() {
            DataBaseManager dataBaseManager = new DataBaseManager(this);
            EditableVideoViewData video = new EditableVideoViewData(7);
            video.putPictureData(new EditablePictureViewData(7, 1L, "/a.png"));
            video.putPictureData(new EditablePictureViewData(7, 2L, "/b.png"));
            video.setAudioPath("/song.mp3");
            dataBaseManager.getEditableVideoDAO().insert(video);
            VoiceViewData voice = new VoiceViewData(3);
            voice.setVoiceName("song");
            voice.setVoicePath("/song.mp3");
            dataBaseManager.getEditableVoiceDAO().insert(voice);
            // The rows go in before super.onCreate so they already exist when the start load reads
            // the database.
            super.onCreate();
        }
    }

    @Test
    public void startLoadsStoredVideosAndVoicesAndResumesTheLauncher() throws Exception {
        final BaseApplication app = BaseApplication.getBaseInstance();
        // Polls until the start load has put exactly the one seeded video into the manager, since
        // reading earlier could still see zero.
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.getVideoDataManager().getSize() == 1;
            }
        });
        EditableVideoViewData video = app.getVideoDataManager().get(0);
        assertEquals(7, video.getId());
        assertEquals(2, video.getPictureDataSize());
        assertEquals("/song.mp3", video.getAudioPath());
        assertEquals(1, app.getVoiceDataManger().getSize());
        assertEquals("song", app.getVoiceDataManger().get(0).getVoiceName());

        AppCompatActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // The camera screen reaching RESUMED shows it can start on top of the loaded data.
        assertTrue(activity.getLifecycle().getCurrentState().isAtLeast(android.arch.lifecycle.Lifecycle.State.RESUMED));
    }

    @Test
    public void writesInAMarkedTransactionAreKept() throws Exception {
        BaseApplication app = BaseApplication.getBaseInstance();
        TestUtil.waitForStartLoad(app);
        DataBaseManager db = app.getDataBaseManager();
        db.openDB();
        // Insert, mark successful, then end: SQLite commits a transaction only if it was marked
        // successful before endTransaction, so the count of 1 proves the insert was kept.
        db.beginTransaction();
        ContentValues values = new ContentValues();
        values.put("id", 5);
        db.insert("editable_voice", values);
        db.setTransactionSuccessful();
        db.endTransaction();
        db.closeDB();
        // TestUtil.count is given a table name followed by a where clause.
        assertEquals(1, TestUtil.count("editable_voice where id = 5"));
    }
}
