/*
 * Drives the camera screen through Robolectric without real GL or camera hardware. A shot is
 * simulated by clicking the shutter and then handing dealWithBuffer a synthetic RGBA frame, after
 * which the test polls until the current video's picture count rises by one. Settings go through
 * the dialog that the settings button opens, and are checked both on screen and in the
 * camera_setting preferences, which a second activity reads back. The filter choice is observed by
 * reflection: queued GL runnables are drained from the view, and the resulting filter's fragment
 * shader text is compared with raw shader resources.
 */
package com.obrelor.pungrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;

import com.obrelor.pungrow.activity.CameraActivity;
import com.obrelor.pungrow.activity.CameraAlbumActivity;
import com.obrelor.pungrow.activity.PictureListActivity;
import com.obrelor.pungrow.base.BaseApplication;
import com.obrelor.pungrow.entity.EditablePictureViewData;
import com.obrelor.pungrow.entity.EditableVideoViewData;
import com.obrelor.pungrow.filter.GPUImageFilter;
import com.obrelor.pungrow.utils.ScreenUtils;
import com.obrelor.pungrow.view.MagicCameraView;
import com.obrelor.pungrow.widget.camera.CameraBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
    /**
     * Opaque ARGB colours that deliver writes into frames and that the saved pictures are checked
     * against.
     */
    private static final int GREEN = 0xFF00FF00;
    private static final int MAGENTA = 0xFFFF00FF;
    private static final int GREY = 0xFF808080;

    @Test
    public void takenPicturesAreSavedFlippedIntoTheVideoShownAsGhostAndLeadToThePictureList() throws Exception {
        BaseApplication app = BaseApplication.getBaseInstance();
        // view_data_id 5 selects the video that shots are stored into, and the saved paths below
        // are checked against its record image folder.
        Intent intent = new Intent(app, CameraActivity.class).putExtra("view_data_id", 5);
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        CameraActivity activity = controller.get();
        EditableVideoViewData video = app.getVideoDataManager().getCurrentVideoData();
        View next = activity.findViewById(R.id.btn_next_step);
        // With no shot yet the next-step button is hidden; it shows once the first picture is
        // saved.
        assertEquals(View.GONE, next.getVisibility());

        shoot(activity, video);
        String first = video.getPictureDataByPosition(0).getFilePath();
        assertTrue(first, first.startsWith(app.getFileManager().getRecodeImageDirPath("5")));
        // Saved pictures are landscape: their width is the screen height and their height the
        // screen width, the same size as the frame deliver builds.
        int width = ScreenUtils.getScreenHeight();
        int height = ScreenUtils.getScreenWidth();
        Bitmap saved = BitmapFactory.decodeFile(first);
        assertEquals(width, saved.getWidth());
        assertEquals(height, saved.getHeight());
        // the frame's first row (green left, magenta right) ends up as the bottom row, not mirrored sideways
        assertEquals(GREEN, saved.getPixel(0, height - 1));
        assertEquals(MAGENTA, saved.getPixel(width - 1, height - 1));
        // Every other frame row is grey, so after the vertical flip the top-left pixel is grey.
        assertEquals(GREY, saved.getPixel(0, 0));
        // The ghost overlay shows the last shot in the same orientation as the saved file.
        ImageView ghost = (ImageView) activity.findViewById(R.id.iv_picture_ghost);
        assertEquals(View.VISIBLE, ghost.getVisibility());
        assertEquals(GREEN, ((BitmapDrawable) ghost.getDrawable()).getBitmap().getPixel(0, height - 1));
        assertEquals(View.VISIBLE, next.getVisibility());

        // next step waits while a shot is still being saved
        activity.findViewById(R.id.btn_take_picture).performClick();
        // The shutter was clicked but no frame was delivered, so a save is pending; next must
        // start no activity until deliver completes it.
        next.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        deliver(activity, video);
        next.performClick();
        // Once the pending shot is stored, next opens the picture list.
        assertEquals(PictureListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Remembered so the later insert can be shown to shift it from index 1 to index 2.
        String second = video.getPictureDataByPosition(1).getFilePath();

        // the picture list sends the camera back to insert after its first picture
        controller.newIntent(new Intent(app, CameraActivity.class).putExtra("view_data_id", 5).putExtra("picture_position", 1));
        shoot(activity, video);
        // After the insert at 1, index 0 is still the first shot, the old index 1 has moved to 2,
        // and the new shot's file exists at 1.
        assertEquals(first, video.getPictureDataByPosition(0).getFilePath());
        assertEquals(second, video.getPictureDataByPosition(2).getFilePath());
        assertTrue(new File(video.getPictureDataByPosition(1).getFilePath()).exists());
        next.performClick();
        // Next still starts an activity, and the camera itself is not finishing after it does.
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    /** Pictures made one right after another each keep their own id: found by it, and each stored. */
    @Test
    public void picturesMadeInQuickSuccessionHaveTheirOwnIds() throws Exception {
        BaseApplication app = BaseApplication.getBaseInstance();
        TestUtil.waitForStartLoad(app);
        // Used without a null check, so the test relies on it returning a video for key 8 even
        // though none was seeded.
        EditableVideoViewData video = app.getVideoDataManager().getByKeyWithoutNull(8);
        for (int i = 0; i < 3; i++) {
            // No id is passed to this constructor; the three pictures are made back to back, and
            // the next loop checks that each got a distinct id.
            video.putPictureData(new EditablePictureViewData(8, "/p" + i + ".png"));
        }
        for (int i = 0; i < 3; i++) {
            // Each picture must come back by its own id as the identical object, which cannot hold
            // for all three if any two ids are equal.
            assertSame(video.getPictureDataByPosition(i), video.getPictureDataByKey(video.getPictureDataByPosition(i).getId()));
        }
        // Storing happens in the background, so the test polls the table until all three rows for
        // video 8 are present.
        app.getVideoDataManager().InsertDB(video);
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestUtil.count("editable_picture where video_id = 8") == 3;
            }
        });
    }

    @Test
    public void settingsDialogTogglesGhostGridAndAlbumAndANewCameraReadsThemBack() throws Exception {
        BaseApplication app = BaseApplication.getBaseInstance();
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        EditableVideoViewData video = app.getVideoDataManager().getCurrentVideoData();
        ImageView ghost = (ImageView) activity.findViewById(R.id.iv_picture_ghost);
        // openSettings asserts the dialog is showing and returns it; each click below flips its
        // setting from on to off.
        Dialog dialog = openSettings(activity);
        dialog.findViewById(R.id.switch_ghost).performClick();
        dialog.findViewById(R.id.switch_grid).performClick();
        dialog.findViewById(R.id.switch_background).performClick();
        assertEquals(View.GONE, ghost.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_gridView).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_camera_background).getVisibility());
        // Each switch writes to the camera_setting preferences at once; the getBoolean defaults of
        // true make a missing key fail these checks.
        SharedPreferences prefs = app.getSharedPreferences("camera_setting", Context.MODE_PRIVATE);
        assertFalse(prefs.getBoolean("camera_has_ghost", true));
        assertFalse(prefs.getBoolean("camera_has_grid", true));
        assertFalse(prefs.getBoolean("camera_has_background", true));

        // ghost back on before any shot: nothing to show until the next shot, which then shows
        dialog.findViewById(R.id.switch_ghost).performClick();
        assertTrue(prefs.getBoolean("camera_has_ghost", false));
        shoot(activity, video);
        assertEquals(View.VISIBLE, ghost.getVisibility());
        // Kept for an identity comparison that shows when the ghost image is replaced.
        Bitmap firstShot = ((BitmapDrawable) ghost.getDrawable()).getBitmap();
        // a shot taken while the ghost is off is shown once it is turned on again
        dialog.findViewById(R.id.switch_ghost).performClick();
        assertEquals(View.GONE, ghost.getVisibility());
        shoot(activity, video);
        // While the ghost is off, its drawable keeps the old bitmap; the newer shot is swapped in
        // only when the switch turns the ghost on, as the next two checks show.
        assertSame(firstShot, ((BitmapDrawable) ghost.getDrawable()).getBitmap());
        dialog.findViewById(R.id.switch_ghost).performClick();
        assertEquals(View.VISIBLE, ghost.getVisibility());
        assertNotSame(firstShot, ((BitmapDrawable) ghost.getDrawable()).getBitmap());
        dialog.dismiss();

        // A fresh activity builds its state from the saved preferences: grid and background
        // hidden, and the ghost on after its last toggle.
        CameraActivity again = Robolectric.buildActivity(CameraActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.iv_gridView).getVisibility());
        assertEquals(View.INVISIBLE, again.findViewById(R.id.btn_camera_background).getVisibility());
        dialog = openSettings(again);
        assertTrue(((Switch) dialog.findViewById(R.id.switch_ghost)).isChecked());
        assertFalse(((Switch) dialog.findViewById(R.id.switch_grid)).isChecked());
        assertFalse(((Switch) dialog.findViewById(R.id.switch_background)).isChecked());
        // Turning grid and background back on restores their views and writes true to the
        // preferences.
        dialog.findViewById(R.id.switch_grid).performClick();
        dialog.findViewById(R.id.switch_background).performClick();
        assertEquals(View.VISIBLE, again.findViewById(R.id.iv_gridView).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.btn_camera_background).getVisibility());
        assertTrue(prefs.getBoolean("camera_has_grid", false));
        assertTrue(prefs.getBoolean("camera_has_background", false));
    }

    @Test
    public void mattingSettingsAndTheBackgroundPictureChooseTheFilterShader() throws Exception {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        MagicCameraView view = (MagicCameraView) activity.findViewById(R.id.cv_camera);
        // the renderer learns the surface size: the start's background task (green, no picture) runs
        view.onSurfaceChanged(null, ScreenUtils.getScreenHeight(), ScreenUtils.getScreenWidth());
        // The draw queue is drained by nextFilterShader rather than by a frame, so each check sees
        // only the filter the latest change queued. The sequence traced: green with no picture
        // gives green_white, blue with no picture gives blue_white, blue with a picture gives
        // blue, background off gives no_matting, then green on gives green.
        assertEquals(shader(R.raw.green_white_fragment), nextFilterShader(view));
        Dialog dialog = openSettings(activity);
        ((Switch) dialog.findViewById(R.id.switch_green)).setChecked(false);
        assertEquals(shader(R.raw.blue_white_fragment), nextFilterShader(view));

        // The background button starts the album for a result; feeding back RESULT_OK with
        // KEY_SELECT_SOURCE acts as a chosen picture.
        activity.findViewById(R.id.btn_camera_background).performClick();
        Intent result = new Intent().putExtra(CameraAlbumActivity.KEY_SELECT_SOURCE, "/bg.png");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, result);
        assertEquals(shader(R.raw.blue_fragment), nextFilterShader(view));
        ((Switch) dialog.findViewById(R.id.switch_background)).setChecked(false);
        assertEquals(shader(R.raw.no_matting_fragment), nextFilterShader(view));
        ((Switch) dialog.findViewById(R.id.switch_green)).setChecked(true);
        assertEquals(shader(R.raw.green_fragment), nextFilterShader(view));
    }

    @Test
    public void withTheBackgroundOffAtStartTheCameraDrawsThroughThePlainFilter() throws Exception {
        // commit writes synchronously, so the setting is in place before the activity's onCreate
        // reads it.
        BaseApplication.getBaseInstance().getSharedPreferences("camera_setting", Context.MODE_PRIVATE)
                .edit().putBoolean("camera_has_background", false).commit();
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        MagicCameraView view = (MagicCameraView) activity.findViewById(R.id.cv_camera);
        // the GL thread: surface created and sized, then a frame drawn
        view.onSurfaceCreated(null, null);
        view.onSurfaceChanged(null, ScreenUtils.getScreenHeight(), ScreenUtils.getScreenWidth());
        // The filter is read through reflection after one frame, once the queued setup has had its
        // chance to run.
        view.onDrawFrame(null);
        assertEquals(shader(R.raw.no_matting_fragment),
                field(GPUImageFilter.class, "mFragmentShader").get(field(MagicCameraView.class, "mFilter").get(view)));
    }

    @Test
    public void aCameraThatFailsToStartIsReleasedAndOpenedAgainAtTheNextSurfaceChange() throws Exception {
        MagicCameraView view = (MagicCameraView) Robolectric.buildActivity(CameraActivity.class).setup().get().findViewById(R.id.cv_camera);
        // A camera is opened and released only to reach its Parameters object; the test edits that
        // object and relies on the camera the view opens reading the same parameters.
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        camera.release();
        // flatten keeps the full parameter string so that unflatten can restore it before the
        // second attempt.
        String given = parameters.flatten();
        // the camera lists no preview size: setting it up throws
        parameters.remove("preview-size-values");
        parameters.remove("preview-size");
        // Opening with no preview size fails inside the builder, and afterwards the builder's
        // camera field is either cleared or holds a released camera.
        view.onSurfaceCreated(null, null);
        Field held = field(CameraBuilder.class, "mCamera");
        Object builder = field(MagicCameraView.class, "mCameraBuilder").get(view);
        camera = (Camera) held.get(builder);
        assertTrue(camera == null || shadowOf(camera).isReleased());
        // Restoring the preview sizes lets the next surface change open the camera again and start
        // previewing.
        parameters.unflatten(given);
        view.onSurfaceChanged(null, ScreenUtils.getScreenHeight(), ScreenUtils.getScreenWidth());
        assertTrue(shadowOf((Camera) held.get(builder)).isPreviewing());
    }

    /** Runs the GL work the view queued (GL calls do nothing here) and returns its new filter's fragment shader. */
    private static String nextFilterShader(MagicCameraView view) throws Exception {
        // mRunOnDraw is the view's queue of work for the GL thread. Items are run here in order on
        // the calling thread, and the while loop also runs any work queued while running.
        List<Runnable> queue = (List<Runnable>) field(MagicCameraView.class, "mRunOnDraw").get(view);
        // Fails if the change under test queued nothing, so an unchanged filter can't pass on
        // leftover state.
        assertFalse(queue.isEmpty());
        while (!queue.isEmpty()) {
            queue.remove(0).run();
        }
        // Reads the fragment shader text held by the view's current filter.
        return (String) field(GPUImageFilter.class, "mFragmentShader").get(field(MagicCameraView.class, "mFilter").get(view));
    }

    private static Field field(Class<?> type, String name) throws Exception {
        // getDeclaredField finds only fields declared by that exact class, not inherited ones;
        // setAccessible lets the tests read private ones.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static String shader(int rawId) throws Exception {
        Scanner scanner = new Scanner(BaseApplication.getBaseInstance().getResources().openRawResource(rawId), "UTF-8");
        // The \A delimiter matches only at the start of input, so next() returns the whole
        // resource as one string; an empty resource would throw NoSuchElementException.
        String text = scanner.useDelimiter("\\A").next();
        scanner.close();
        return text;
    }

    private static Dialog openSettings(CameraActivity activity) {
        activity.findViewById(R.id.btn_camera_setting).performClick();
        // getLatestDialog returns the most recently created dialog, which right after the click is
        // the settings one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Shutter, then the frame the renderer would read back, then waits until the shot is in the video. */
    private static void shoot(CameraActivity activity, EditableVideoViewData video) throws Exception {
        activity.findViewById(R.id.btn_take_picture).performClick();
        deliver(activity, video);
    }

    /** Frame of screen long side x short side, RGBA: grey, its first row green on the left half, magenta on the right. */
    private static void deliver(CameraActivity activity, final EditableVideoViewData video) throws Exception {
        // The count is taken before the frame is handed over, so the poll waits for exactly one
        // more picture.
        final int before = video.getPictureDataSize();
        int width = ScreenUtils.getScreenHeight();
        int height = ScreenUtils.getScreenWidth();
        // A direct buffer of 4 bytes per pixel, in R, G, B, A order.
        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4);
        for (int i = 0; i < width * height; i++) {
            // Pixel index i runs row by row: indices below width form the first row, whose left
            // half (i < width / 2) is green and the rest magenta. For example, with width 8,
            // pixels 0-3 are green, 4-7 magenta, and 8 onward grey.
            int color = i >= width ? GREY : i < width / 2 ? GREEN : MAGENTA;
            // Shifting splits the ARGB int into its red, green and blue bytes, and the cast keeps
            // the low 8 bits; alpha is written as 0xFF.
            buffer.put((byte) (color >> 16)).put((byte) (color >> 8)).put((byte) color).put((byte) 0xFF);
        }
        // rewind sets the position back to 0 so dealWithBuffer reads from the first pixel.
        buffer.rewind();
        // Calls the activity's frame handler directly; saving then finishes in the background, so
        // the count is polled.
        activity.dealWithBuffer(buffer);
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return video.getPictureDataSize() == before + 1;
            }
        });
    }
}
