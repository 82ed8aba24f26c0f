/*
 * Tests the background picker across its two tabs and its result path back to the camera. A
 * MockWebServer, started once per class, serves a list of two online backgrounds, of which only
 * the first can be downloaded. A content provider registered under the MediaStore authority
 * supplies device pictures from an in-memory table. Each test builds the album, waits for a tab's
 * grid to fill, taps an item and confirms, then checks the result intent or the toast shown when a
 * download fails.
 */
package com.obrelor.pungrow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;

import com.obrelor.pungrow.activity.CameraActivity;
import com.obrelor.pungrow.activity.CameraAlbumActivity;
import com.obrelor.pungrow.activity.fragment.LocalAlbumFragment;
import com.obrelor.pungrow.activity.fragment.OnlineAlbumFragment;
import com.obrelor.pungrow.base.BaseApplication;
import com.obrelor.pungrow.entity.AlbumPictureViewData;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class CameraAlbumActivityTest {
    /**
     * Shared by the dispatcher and the tests, and started in startServer before any test runs.
     */
    private static MockWebServer sServer;
    /**
     * PNG bytes served for /bg1.png; volatile because the dispatcher reads them on the server's
     * thread. While null, that path answers 404.
     */
    private static volatile byte[] sPicture;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = new MockWebServer();
        sServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Routing is by exact path: the list, then the one downloadable picture, and 404
                // for everything else, including /gone.png.
                if (request.getPath().equals("/api/v1/backgrounds")) {
                    // The list nests its items under Data.Data; each Url points back at this
                    // server, and Thumb_url is left empty.
                    return new MockResponse().setBody("{\"Data\": {\"Data\": ["
                            + "{\"Id\": 1, \"SortBy\": 1, \"Url\": \"" + sServer.url("/bg1.png") + "\", \"Thumb_url\": \"\"},"
                            + "{\"Id\": 2, \"SortBy\": 2, \"Url\": \"" + sServer.url("/gone.png") + "\", \"Thumb_url\": \"\"}]}}");
                }
                if (request.getPath().equals("/bg1.png") && sPicture != null) {
                    return new MockResponse().setBody(new Buffer().write(sPicture));
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        sServer.start();
        // Published as the pungrow.host system property for the code under test, and cleared again
        // in stopServer.
        System.setProperty("pungrow.host", sServer.url("/").toString());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        sServer.shutdown();
        System.clearProperty("pungrow.host");
    }

    @Test
    public void onlinePictureIsDownloadedAndItsPathGoesBackToTheCamera() throws Exception {
        // A 6 x 4 green bitmap compressed to PNG gives bytes that can be compared one for one with
        // the downloaded file.
        Bitmap bitmap = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF00FF00);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        sPicture = png.toByteArray();

        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        camera.findViewById(R.id.btn_camera_background).performClick();
        // The camera's background button starts the album for a result; the recorded intent is
        // reused to build the album and later to return the result.
        ShadowActivity.IntentForResult request = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(CameraAlbumActivity.class.getName(), request.intent.getComponent().getClassName());
        CameraAlbumActivity album = Robolectric.buildActivity(CameraAlbumActivity.class, request.intent).setup().get();
        // Two items, matching the two in the served list.
        GridView grid = loadedGrid(album, OnlineAlbumFragment.class, 2);
        assertEquals(sServer.url("/bg1.png").toString(), item(grid, 0).getOriginalUrl());

        tap(grid, 0);
        confirm(album);
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        Intent result = shadowOf(album).getResultIntent();
        String path = result.getStringExtra(CameraAlbumActivity.KEY_SELECT_SOURCE);
        // The returned path names a local file holding exactly the served bytes.
        assertArrayEquals(sPicture, Files.readAllBytes(new File(path).toPath()));

        // Handing the result back to the camera must store the path in its private mBackgroundPath
        // field.
        shadowOf(camera).receiveResult(request.intent, Activity.RESULT_OK, result);
        Field field = CameraActivity.class.getDeclaredField("mBackgroundPath");
        field.setAccessible(true);
        assertEquals(path, field.get(camera));
    }

    @Test
    public void localTabListsExistingDevicePicturesNewestFirstAndReturnsThePathUnchanged() throws Exception {
        File dir = BaseApplication.getBaseInstance().getFilesDir();
        String older = TestUtil.writePicture(dir, "older.png", 6, 4, 0xFF00FF00);
        String newer = TestUtil.writePicture(dir, "newer.png", 6, 4, 0xFFFF00FF);
        // Registers the provider for MediaStore.AUTHORITY, so the album's media queries go to its
        // in-memory table.
        MediaProvider provider = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        provider.mDb.execSQL("insert into images values (11, ?, 100)", new Object[]{older});
        // Row 12 is the newest (date_added 300), but its file was never written.
        provider.mDb.execSQL("insert into images values (12, ?, 300)", new Object[]{new File(dir, "gone.png").getPath()});
        provider.mDb.execSQL("insert into images values (13, ?, 200)", new Object[]{newer});

        CameraAlbumActivity album = Robolectric.buildActivity(CameraAlbumActivity.class).setup().get();
        // Only two rows show: the missing file is left out, and the order follows date_added
        // descending, 200 before 100.
        GridView grid = loadedGrid(album, LocalAlbumFragment.class, 2);
        assertEquals(newer, item(grid, 0).getOriginalUrl());
        assertEquals(older, item(grid, 1).getOriginalUrl());

        tap(grid, 1);
        // Idling the main looper lets the tap's view updates run before the borders are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the tapped cell shows its selection border.
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.iv_album_photo_border).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.iv_album_photo_border).getVisibility());
        confirm(album);
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        // A local pick returns the same path string that the table holds.
        assertEquals(older, shadowOf(album).getResultIntent().getStringExtra(CameraAlbumActivity.KEY_SELECT_SOURCE));
    }

    @Test
    public void confirmWithoutSelectionOrAfterAFailedDownloadStaysAndBackCancels() throws Exception {
        CameraAlbumActivity album = Robolectric.buildActivity(CameraAlbumActivity.class).setup().get();
        GridView grid = loadedGrid(album, OnlineAlbumFragment.class, 2);
        // With nothing selected, confirm has no visible effect: no finish and no toast, even after
        // the looper runs.
        album.findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(album.isFinishing());
        assertNull(ShadowToast.getLatestToast());

        // Item 1 points at /gone.png, which the server answers with 404.
        tap(grid, 1);
        album.findViewById(R.id.btn_confirm).performClick();
        // The download runs off the main thread, so the test polls for the toast rather than
        // checking at once.
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        assertEquals("图片下载失败,请重新尝试.", ShadowToast.getTextOfLatestToast());
        // After the failure the album stays open for another attempt.
        assertFalse(album.isFinishing());

        album.findViewById(R.id.btn_back).performClick();
        assertTrue(album.isFinishing());
        // Back finishes with RESULT_CANCELED, so the caller gets no path.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(album).getResultCode());
    }

    /** The grid of the tab's fragment, once it holds count pictures. */
    private static GridView loadedGrid(CameraAlbumActivity album, Class<?> tab, final int count) throws Exception {
        GridView grid = null;
        for (Fragment fragment : album.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                grid = (GridView) fragment.getView().findViewById(R.id.gv_album);
            }
        }
        final GridView found = grid;
        // Items arrive asynchronously: polling the adapter count waits for them, and then idling
        // the looper lets the grid create the child views that getChildAt reads.
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return found.getAdapter().getCount() == count;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return found;
    }

    private static AlbumPictureViewData item(GridView grid, int position) {
        return (AlbumPictureViewData) grid.getAdapter().getItem(position);
    }

    private static void tap(GridView grid, int position) {
        // performItemClick returns true only when an item click listener is set, so the assertion
        // also checks that the grid reacts to taps.
        assertTrue(grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position)));
    }

    /** Clicks confirm and waits until the activity finishes with its result. */
    private static void confirm(final CameraAlbumActivity album) throws Exception {
        album.findViewById(R.id.btn_confirm).performClick();
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return album.isFinishing();
            }
        });
    }

    /** MediaStore stand-in: an in-memory images table queried with the caller's columns and order. */
    public static class MediaProvider extends ContentProvider {
        SQLiteDatabase mDb;

        @Override
        public boolean onCreate() {
            // create(null) opens an in-memory database, empty for each provider instance.
            mDb = SQLiteDatabase.create(null);
            mDb.execSQL("create table images (_id integer, _data text, date_added integer)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Passes the caller's columns, filter and sort order straight to SQLite, so the
            // album's own selection and ordering decide what comes back.
            return mDb.query("images", projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            // Only query serves data; the other operations return null or 0.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
