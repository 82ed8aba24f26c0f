/*
 * Robolectric tests of the sound-choosing screen for the current video: an online list served by a
 * MockWebServer, downloading into My Music, playback and selection, a failed download, local
 * MediaStore sounds and their deletion, recording by holding a control, and keeping the selection
 * across a recreate. The server starts once for the class, and its address goes into the
 * pungrow.host system property before any activity is built. setUp waits for the start-up voice
 * load, then gives video 5 two pictures. The helpers list, names and row find a page's
 * RecyclerView among nested fragments, lay the screen out so rows exist, and find a row by its
 * shown name.
 */
package com.obrelor.pungrow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrelor.pungrow.activity.VoiceOperateActivity;
import com.obrelor.pungrow.activity.fragment.VoiceLocalFragment;
import com.obrelor.pungrow.activity.fragment.VoiceMyMusicFragment;
import com.obrelor.pungrow.activity.fragment.VoiceOnlineFragment;
import com.obrelor.pungrow.base.BaseApplication;
import com.obrelor.pungrow.entity.EditablePictureViewData;
import com.obrelor.pungrow.entity.EditableVideoViewData;
import com.obrelor.pungrow.entity.VoiceViewData;
import com.obrelor.pungrow.utils.media.VoicePlayer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class VoiceOperateActivityTest {

    /**
     * The body served for the rain file; its length matches the Size of 5000 in the list JSON.
     */
    private static final byte[] RAIN = new byte[5000];
    private static MockWebServer server;

    private BaseApplication app;
    private EditableVideoViewData video;

    @BeforeClass
    public static void startServer() throws Exception {
        for (int i = 0; i < RAIN.length; i++) {
            // i * 7 wraps in the byte cast, giving a changing pattern, so a truncated or shifted
            // download fails the byte-for-byte check.
            RAIN[i] = (byte) (i * 7);
        }
        server = new MockWebServer();
        // The dispatcher answers by path, so one server serves both the list and the file.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().equals("/api/v1/audios")) {
                    // Called only at request time, after start(), when the server's address is
                    // known; wind's URL is this one plus "2", a path that falls through to 404.
                    String url = server.url("/files/rain").toString();
                    // Two entries nested under Data.Data: rain, which downloads, and wind, whose
                    // URL fails.
                    return new MockResponse().setBody("{\"Data\": {\"Data\": ["
                            + "{\"Id\": 11, \"SortBy\": 1, \"Url\": \"" + url + "\", \"Title\": \"rain.mp3\", \"Size\": 5000},"
                            + "{\"Id\": 12, \"SortBy\": 2, \"Url\": \"" + url + "2\", \"Title\": \"wind.mp3\", \"Size\": 10}]}}");
                }
                if (request.getPath().equals("/files/rain")) {
                    return new MockResponse().setBody(new Buffer().write(RAIN));
                }
                // Any other path, including wind's "/files/rain2", gets a 404.
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // Set once before any test builds an activity, so the online list the tests expect comes
        // from this server.
        System.setProperty("pungrow.host", server.url("/").toString());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.shutdown();
    }

    /** Waits for the start-up load, then makes video 5 with two pictures the current video. */
    @Before
    public void setUp() throws Exception {
        app = BaseApplication.getBaseInstance();
        // The start-up load swaps in a new list object, so the wait compares references with !=
        // instead of contents.
        final List<VoiceViewData> before = app.getVoiceDataManger().getList();
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.getVoiceDataManger().getList() != before;
            }
        });
        // Video 5 is the one the screen works on; recordings go to its folder and confirm sets its
        // audio.
        video = app.getVideoDataManager().getByKeyWithoutNull(5);
        File dir = new File(app.getFilesDir(), "pictures");
        // Two 64x48 pictures with ids 1 and 2, used by the recording test.
        video.putPictureData(new EditablePictureViewData(5, 1L, TestUtil.writePicture(dir, "a.png", 64, 48, Color.GREEN)));
        video.putPictureData(new EditablePictureViewData(5, 2L, TestUtil.writePicture(dir, "b.png", 64, 48, Color.MAGENTA)));
    }

    @Test
    public void onlineSoundDownloadsIntoMyMusicThenPlaysAndIsSelected() throws Exception {
        VoiceViewData song = new VoiceViewData(31);
        song.setVoiceName("song");
        // My Music already holds "song", so after the download it must list two entries.
        app.getVoiceDataManger().addFirst(song);
        final VoiceOperateActivity activity = Robolectric.buildActivity(VoiceOperateActivity.class).setup().get();
        // Switches to the online page; its list is fetched in the background, so poll until both
        // rows show.
        activity.findViewById(R.id.tv_online_music).performClick();
        final RecyclerView online = list(activity, VoiceOnlineFragment.class);
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return names(online).size() == 2;
            }
        });
        assertEquals("[rain.mp3, wind.mp3]", names(online).toString());

        // Rain has no local file yet, so a tap asks before downloading.
        row(online, "rain.mp3").performClick();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("音频暂未下载，是否下载该音频?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The download is saved in the voice data folder under the entry's title.
        final String path = app.getFileManager().getVoiceDataDirPath() + "rain.mp3";
        // The download and the database write finish off the test thread; the manager grows from
        // one (song) to two.
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.getVoiceDataManger().getSize() == 2 && storedPath(11) != null;
            }
        });
        assertArrayEquals(RAIN, Files.readAllBytes(new File(path).toPath()));
        // The download is put at index 0, ahead of song, which is why My Music lists "rain.mp3"
        // first.
        VoiceViewData rain = app.getVoiceDataManger().get(0);
        assertEquals(path, rain.getVoicePath());
        assertEquals(path, storedPath(11));
        assertEquals("[rain.mp3, song]", names(list(activity, VoiceMyMusicFragment.class)).toString());
        // Notification id 1 reports that the download finished.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("下载完成", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Tapped again it plays from the file and becomes the selection.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        final List<Long> progress = new ArrayList<>();
        final List<String> finished = new ArrayList<>();
        activity.voicePlayer.setOnVoiceListener(new VoicePlayer.OnVoiceListener() {
            @Override
            public void onProgressVoice(long currentDuration) {
                progress.add(currentDuration);
            }

            @Override
            public void onFinishedVoice(String voicePath) {
                finished.add(voicePath);
            }
        });
        // Now the row has a file, so the same tap plays it and selects it without a dialog.
        row(online, "rain.mp3").performClick();
        // The selection is the manager's own object, not a copy.
        assertSame(rain, activity.getSelectVoiceData());
        assertEquals(View.VISIBLE, row(online, "rain.mp3").findViewById(R.id.iv_select).getVisibility());
        assertEquals(View.GONE, row(online, "wind.mp3").findViewById(R.id.iv_select).getVisibility());
        // 350 ms of looper time must bring at least three progress callbacks, the last one past
        // zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        assertTrue(progress.toString(), progress.size() >= 3 && progress.get(progress.size() - 1) > 0);
        // Another second goes past the one-second length, so playback finishes and reports the
        // path once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("[" + path + "]", finished.toString());
    }

    @Test
    public void downloadAnsweredWithAnErrorSavesNothing() throws Exception {
        VoiceOperateActivity activity = Robolectric.buildActivity(VoiceOperateActivity.class).setup().get();
        activity.findViewById(R.id.tv_online_music).performClick();
        final RecyclerView online = list(activity, VoiceOnlineFragment.class);
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return names(online).size() == 2;
            }
        });
        // wind.mp3's address answers 404.
        row(online, "wind.mp3").performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The failure shows as a toast, so wait for one to appear.
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        // A 404 leaves no partial file and adds nothing to the manager.
        assertFalse(new File(app.getFileManager().getVoiceDataDirPath() + "wind.mp3").exists());
        assertEquals(0, app.getVoiceDataManger().getSize());
    }

    @Test
    public void localSoundsAreListedAndDeletingOneRemovesItsFileAndListRow() throws Exception {
        // Both sounds go into MediaStore, so the local page lists them in insertion order.
        final File sea = addAudio("sea", new byte[]{1, 2, 3});
        final File bird = addAudio("bird", new byte[]{4, 5});
        // Only bird gets player info, since only bird is tapped to play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(bird.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));

        VoiceOperateActivity activity = Robolectric.buildActivity(VoiceOperateActivity.class).setup().get();
        activity.findViewById(R.id.tv_local_music).performClick();
        final RecyclerView local = list(activity, VoiceLocalFragment.class);
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return names(local).size() == 2;
            }
        });
        assertEquals("[sea, bird]", names(local).toString());

        // bird is selected; deleting sea keeps that selection and drops sea's row and file.
        row(local, "bird").performClick();
        assertEquals(bird.getPath(), activity.getSelectVoiceData().getVoicePath());
        // A long press opens an item menu; item 1 deletes, as the checks below show.
        row(local, "sea").performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(1);
        assertFalse(sea.exists());
        assertEquals("[bird]", names(local).toString());
        assertEquals(bird.getPath(), activity.getSelectVoiceData().getVoicePath());

        // Deleting the selected sound clears the selection.
        row(local, "bird").performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertFalse(bird.exists());
        assertEquals("[]", names(local).toString());
        assertNull(activity.getSelectVoiceData());
    }

    @Test
    public void recordingHeldPastTwoSecondsHeadsMyMusicAndDeleteRemovesIt() throws Exception {
        VoiceOperateActivity activity = Robolectric.buildActivity(VoiceOperateActivity.class).setup().get();
        // Switches to the recording page, where the record control is held to record.
        activity.findViewById(R.id.rl_record).performClick();
        View recordLayout = activity.findViewById(R.id.rl_record_icon);

        // A 300 ms hold is too short: a toast, nothing stored and nothing selected.
        press(recordLayout, 300);
        assertEquals("时间太短！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, app.getVoiceDataManger().getSize());
        assertNull(activity.getSelectVoiceData());

        // A 2100 ms hold, past the two seconds the test name gives, makes a recording.
        press(recordLayout, 2100);
        // The pictures (1 s each) follow the recording time.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.vp_picture)).getCurrentItem());
        assertTrue(((ProgressBar) activity.findViewById(R.id.pb_video)).getProgress() >= 90);
        assertEquals("录音成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, app.getVoiceDataManger().getSize());
        VoiceViewData recording = app.getVoiceDataManger().get(0);
        assertSame(recording, activity.getSelectVoiceData());
        // Recordings go into video 5's recode voice folder.
        assertTrue(recording.getVoicePath(), recording.getVoicePath().startsWith(app.getFileManager().getRecodeVoiceDirPath("5")));
        // The recording name ends with this suffix.
        assertTrue(recording.getVoiceName().endsWith("_录音.amr"));
        RecyclerView myMusic = list(activity, VoiceMyMusicFragment.class);
        assertEquals("[" + recording.getVoiceName() + "]", names(myMusic).toString());
        assertEquals(View.VISIBLE, row(myMusic, recording.getVoiceName()).findViewById(R.id.iv_select).getVisibility());

        // The recorder stand-in writes nothing: put the file where the microphone would have.
        File file = new File(recording.getVoicePath());
        Files.write(file.toPath(), new byte[]{9});
        // The delete button on the recording page removes the selected recording after
        // confirmation.
        activity.findViewById(R.id.tv_delete).performClick();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the confirm click posted before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(file.exists());
        assertEquals(0, app.getVoiceDataManger().getSize());
        assertNull(activity.getSelectVoiceData());
        assertEquals("[]", names(myMusic).toString());
    }

    @Test
    public void secondRecordingGoesToItsOwnFile() throws Exception {
        VoiceOperateActivity activity = Robolectric.buildActivity(VoiceOperateActivity.class).setup().get();
        activity.findViewById(R.id.rl_record).performClick();
        View recordLayout = activity.findViewById(R.id.rl_record_icon);
        press(recordLayout, 2100);
        String first = app.getVoiceDataManger().get(0).getVoicePath();
        press(recordLayout, 2100);
        assertEquals(2, app.getVoiceDataManger().getSize());
        // The newer recording is put at index 0 with its own path, and the first moves to index 1
        // unchanged.
        assertNotEquals(first, app.getVoiceDataManger().get(0).getVoicePath());
        assertEquals(first, app.getVoiceDataManger().get(1).getVoicePath());
    }

    @Test
    public void soundPagesFollowTheSelectionAfterARecreateAndANewStoreView() throws Exception {
        // After the two addFirst calls, id 32 is at index 0 and id 31 at index 1, so they are
        // named "song" and "tune".
        app.getVoiceDataManger().addFirst(new VoiceViewData(31));
        app.getVoiceDataManger().addFirst(new VoiceViewData(32));
        app.getVoiceDataManger().get(0).setVoiceName("song");
        app.getVoiceDataManger().get(1).setVoiceName("tune");
        ActivityController<VoiceOperateActivity> controller = Robolectric.buildActivity(VoiceOperateActivity.class).setup();
        // A configuration change makes the screen again from its saved pages.
        controller.recreate();
        VoiceOperateActivity activity = controller.get();
        // The tap must update the row's tick in the recreated activity's list, not only in the
        // lists it replaced.
        row((RecyclerView) activity.findViewById(R.id.rv_music), "song").performClick();
        assertEquals(View.VISIBLE, row((RecyclerView) activity.findViewById(R.id.rv_music), "song").findViewById(R.id.iv_select).getVisibility());

        // The store page's view is made again, as when the page is left and come back to.
        FragmentManager manager = activity.getSupportFragmentManager();
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so
        // position 0 is the store page.
        Fragment store = manager.findFragmentByTag("android:switcher:" + R.id.vp_voice + ":0");
        // Detaching and attaching with commitNow destroys and rebuilds the page's view at once, so
        // the next lookup finds the new list.
        manager.beginTransaction().detach(store).commitNow();
        manager.beginTransaction().attach(store).commitNow();
        row((RecyclerView) activity.findViewById(R.id.rv_music), "tune").performClick();
        assertEquals(View.VISIBLE, row((RecyclerView) activity.findViewById(R.id.rv_music), "tune").findViewById(R.id.iv_select).getVisibility());
    }

    @Test
    public void confirmSetsTheVideosAudioAndStoresTheSoundOrJustCloses() throws Exception {
        String path = new File(app.getFilesDir(), "song.mp3").getPath();
        // A one-byte file so the path exists on disk.
        Files.write(new File(path).toPath(), new byte[]{7});
        final VoiceViewData song = new VoiceViewData(31);
        song.setVoiceName("song");
        song.setVoicePath(path);
        app.getVoiceDataManger().addFirst(song);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));

        VoiceOperateActivity activity = Robolectric.buildActivity(VoiceOperateActivity.class).setup().get();
        row(list(activity, VoiceMyMusicFragment.class), "song").performClick();
        // The title bar's right button confirms the selection and closes the screen.
        activity.findViewById(R.id.tv_navigator_right).performClick();
        assertTrue(activity.isFinishing());
        // Confirming gives video 5 the selected sound's path as its audio.
        assertEquals(path, video.getAudioPath());
        // The sound is also stored in the database with its path, off the test thread, so poll for
        // it.
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return song.getVoicePath().equals(storedPath(31));
            }
        });

        // With nothing selected, confirming only closes the screen and leaves the video's audio as
        // it was.
        VoiceOperateActivity none = Robolectric.buildActivity(VoiceOperateActivity.class).setup().get();
        none.findViewById(R.id.tv_navigator_right).performClick();
        assertTrue(none.isFinishing());
        assertEquals(path, video.getAudioPath());
    }

    /** Adds a sound to the device's MediaStore and returns its file. */
    private File addAudio(String title, byte[] bytes) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, title + ".mp3");
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.Audio.Media.DURATION, 1000L);
        values.put(MediaStore.Audio.Media.SIZE, (long) bytes.length);
        // Inserts the entry into external audio; the bytes are written through the returned URI
        // next.
        Uri uri = app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        OutputStream out = app.getContentResolver().openOutputStream(uri);
        out.write(bytes);
        out.close();
        // The DATA column holds the file path, which the tests use to check that deleting removes
        // the file.
        Cursor cursor = app.getContentResolver().query(uri, new String[]{MediaStore.Audio.Media.DATA}, null, null, null);
        cursor.moveToFirst();
        File file = new File(cursor.getString(0));
        cursor.close();
        return file;
    }

    /** Holds the record control down for the given time. */
    private static void press(View view, long millis) throws InterruptedException {
        // Down and up share this down time, so the view reads them as one gesture.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // RecordLayout times the press with System.currentTimeMillis(), which runs on real time here.
        Thread.sleep(millis);
        // Runs work posted during the hold before the control is released.
        shadowOf(Looper.getMainLooper()).idle();
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        // Runs what the release posted, such as the toast and the list update, before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String storedPath(long id) {
        // Reads the database through the DAO, not the manager, so it shows what was actually
        // stored.
        for (VoiceViewData data : BaseApplication.getBaseInstance().getDataBaseManager().getEditableVoiceDAO().queryList()) {
            if (data.getId() == id) {
                return data.getVoicePath();
            }
        }
        // Null means no stored row for this id, which the waits use as "not yet written".
        return null;
    }

    private static RecyclerView list(VoiceOperateActivity activity, Class<? extends Fragment> page) {
        // The sound pages sit in the store page's child manager.
        List<Fragment> fragments = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (page.isInstance(fragment)) {
                return (RecyclerView) fragment.getView().findViewById(R.id.rv_music);
            }
            fragments.addAll(fragment.getChildFragmentManager().getFragments());
        }
        // No fragment of that class was found among the top-level fragments or any of their
        // children.
        throw new AssertionError("no page " + page.getSimpleName());
    }

    /** Lays the screen out and returns the names of the list's rows. */
    private static List<String> names(RecyclerView recyclerView) {
        View decor = recyclerView.getRootView();
        // Measuring and laying out at 1080x1920 makes the RecyclerView create rows for its items;
        // only rows that fit on screen become children and are counted.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            names.add(((TextView) recyclerView.getChildAt(i).findViewById(R.id.tv_music_name)).getText().toString());
        }
        return names;
    }

    private static View row(RecyclerView recyclerView, String name) {
        // The position in the laid-out names is the child position, and the row's rl_item view is
        // the one the tests click.
        int index = names(recyclerView).indexOf(name);
        assertTrue(name + " not listed", index >= 0);
        return recyclerView.getChildAt(index).findViewById(R.id.rl_item);
    }
}
