/*
 * Exercises the picture editor end to end in Robolectric. Each test puts a 200 x 100 grey picture
 * with id 11 into video 5, opens the editor on it and waits for its bitmap. It then switches to a
 * bottom page (paint, sticker, text or time), acts through touch events and dialogs, and presses
 * complete, which swaps mBaseBitmap for a new bitmap that the test polls for. Saving through the
 * right navigator ends with RESULT_OK and a new file only when the picture changed. A
 * MockWebServer supplies the sticker list and one green sticker image.
 */
package com.obrelor.pungrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrelor.pungrow.activity.PictureEditActivity;
import com.obrelor.pungrow.activity.fragment.PaintFragmentPicture;
import com.obrelor.pungrow.activity.fragment.StickerFragmentPicture;
import com.obrelor.pungrow.activity.fragment.TextFragmentPicture;
import com.obrelor.pungrow.activity.fragment.TimeFragmentPicture;
import com.obrelor.pungrow.base.BaseApplication;
import com.obrelor.pungrow.entity.EditablePictureViewData;
import com.obrelor.pungrow.utils.CustomMatrix;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class PictureEditActivityTest {

    /**
     * The colour of the test picture, so a pixel still GREY after an edit was left untouched.
     */
    private static final int GREY = 0xFF404040;
    private static final int GREEN = 0xFF00FF00;
    private static MockWebServer sServer;
    /**
     * Rebuilt before every test; volatile since the server thread reads it.
     */
    private static volatile byte[] sStickerPng;

    /**
     * The picture being edited; tests read its path and duration after the editor acts on it.
     */
    private EditablePictureViewData mPicture;
    /**
     * Kept so a test can take the editor through pause, stop and destroy.
     */
    private ActivityController<PictureEditActivity> mController;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = new MockWebServer();
        sServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The sticker list request carries data_type=1. The single item's Url and
                // Thumb_url both point at /sticker.png, so the list thumbnail and the applied
                // sticker are the same 40 x 40 image.
                if (request.getPath().equals("/api/v1/backgrounds?data_type=1")) {
                    String url = sServer.url("/sticker.png").toString();
                    return new MockResponse().setBody("{\"Data\": {\"Data\": [{\"Id\": 1, \"SortBy\": 1, \"Url\": \""
                            + url + "\", \"Thumb_url\": \"" + url + "\"}]}}");
                }
                if (request.getPath().equals("/sticker.png")) {
                    return new MockResponse().setHeader("Content-Type", "image/png")
                            .setBody(new Buffer().write(sStickerPng));
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        sServer.start();
        System.setProperty("pungrow.host", sServer.url("/").toString());
    }

    /** The served sticker: 40 x 40 green (every test's editor asks for the list and its pictures). */
    @Before
    public void makeSticker() {
        Bitmap sticker = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        sticker.eraseColor(GREEN);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        sticker.compress(Bitmap.CompressFormat.PNG, 100, png);
        sStickerPng = png.toByteArray();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        sServer.shutdown();
    }

    /** Page 0 → paint: a red stroke across the middle is baked into the picture; save writes a new file. */
    @Test
    public void paintStrokeIsAppliedAndSaveReplacesThePictureFile() throws Exception {
        final PictureEditActivity activity = startEditor();
        String oldPath = mPicture.getFilePath();
        activity.findViewById(R.id.tv_main_paint).performClick();
        View page = pageView(activity, PaintFragmentPicture.class);
        // The paint tab moves the bottom pager to the paint page and shows the paint overlay.
        assertEquals(PaintFragmentPicture.INDEX, activity.mBottomViewPager.getCurrentItem());
        assertEquals(View.VISIBLE, activity.mPaintView.getVisibility());
        clickColour(page, 5); // 0xFFFF0000

        View paint = activity.mPaintView;
        // The overlay must already be laid out, or every stroke coordinate would be zero.
        float w = paint.getWidth(), h = paint.getHeight();
        assertTrue(w > 0 && h > 0);
        // A horizontal stroke through the middle, from 30% to 70% of the view width, sent as down,
        // move and up.
        touch(paint, MotionEvent.ACTION_DOWN, w * 0.3f, h / 2);
        touch(paint, MotionEvent.ACTION_MOVE, w * 0.5f, h / 2);
        touch(paint, MotionEvent.ACTION_UP, w * 0.7f, h / 2);
        // complete bakes the stroke into a new base bitmap and returns it once mBaseBitmap
        // changes.
        Bitmap base = complete(activity, page);

        int bw = base.getWidth(), bh = base.getHeight();
        // With the 200 x 100 picture the checks trace as follows: (100, 50) and (80, 50) lie on
        // the stroke, (20, 50) is left of its start, and (100, 25) is above it.
        assertEquals(0xFFFF0000, base.getPixel(bw / 2, bh / 2));
        assertEquals(0xFFFF0000, base.getPixel(bw * 4 / 10, bh / 2));
        assertEquals(GREY, base.getPixel(bw / 10, bh / 2));
        assertEquals(GREY, base.getPixel(bw / 2, bh / 4));
        assertEquals(0, activity.mBottomViewPager.getCurrentItem());
        // Completing changes only the bitmap in memory; the file path stays the same until save.
        assertEquals(oldPath, mPicture.getFilePath());

        activity.findViewById(R.id.tv_navigator_right).performClick();
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Saving wrote a new file under a new path and removed the old one.
        assertFalse(new File(oldPath).exists());
        assertNotEquals(oldPath, mPicture.getFilePath());
        Bitmap saved = BitmapFactory.decodeFile(mPicture.getFilePath());
        // Reading the saved file back gives the same width and the baked stroke.
        assertEquals(bw, saved.getWidth());
        assertEquals(0xFFFF0000, saved.getPixel(bw / 2, bh / 2));
        assertEquals(GREY, saved.getPixel(bw / 10, bh / 2));
    }

    /** The served sticker is listed; tapped, it lies in the middle and complete draws it there. */
    @Test
    public void servedStickerIsAddedAndAppliedWhereItLay() throws Exception {
        final PictureEditActivity activity = startEditor();
        activity.findViewById(R.id.tv_main_sticker).performClick();
        View page = pageView(activity, StickerFragmentPicture.class);
        assertEquals(View.VISIBLE, activity.mStickerView.getVisibility());
        final RecyclerView list = (RecyclerView) page.findViewById(R.id.stickers_list);
        // Waits for the list's first cell to show its downloaded thumbnail before tapping it.
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
                return holder != null && ((ImageView) holder.itemView).getDrawable() != null;
            }
        });
        assertEquals(1, list.getAdapter().getItemCount());

        // Tapping the cell adds the sticker to the sticker view's bank; this happens
        // asynchronously, so the bank size is polled.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.mStickerView.getBank().size() == 1;
            }
        });
        Bitmap base = complete(activity, page);

        // 40 view pixels around the view's middle; the picture is shown larger than it is.
        int bw = base.getWidth(), bh = base.getHeight();
        // scale is view pixels per picture pixel, and half is the sticker's 20-pixel half size
        // converted into picture pixels. For example, a view 400 wide over the 200 wide picture
        // gives scale 2 and half 10. Green is then checked at (100, 50) and (92, 42), and grey at
        // (112, 50) and (100, 38).
        float scale = (float) activity.mBaseView.getWidth() / bw;
        int half = (int) (20 / scale);
        assertEquals(GREEN, base.getPixel(bw / 2, bh / 2));
        assertEquals(GREEN, base.getPixel(bw / 2 - half + 2, bh / 2 - half + 2));
        assertEquals(GREY, base.getPixel(bw / 2 + half + 2, bh / 2));
        assertEquals(GREY, base.getPixel(bw / 2, bh / 2 - half - 2));
        // complete empties the bank once its stickers are drawn in.
        assertTrue(activity.mStickerView.getBank().isEmpty());
    }

    /** A tap asks for text, "确定" places it, cancel clears it, complete draws it onto the picture. */
    @Test
    public void textIsAskedPlacedClearedAndApplied() throws Exception {
        final PictureEditActivity activity = startEditor();
        activity.findViewById(R.id.tv_main_text).performClick();
        View page = pageView(activity, TextFragmentPicture.class);
        assertEquals(View.VISIBLE, activity.mTextStickerView.getVisibility());
        // Colour position 6 is the green that greenPixels counts.
        clickColour(page, 6); // 0xFF00FF00

        enterText(activity, "HHHH");
        // Drawing the text view into a bitmap shows the placed text as green pixels.
        assertTrue(greenPixels(drawView(activity.mTextStickerView), 0, 0) > 0);
        // Cancel clears the placed text and returns the pager to page 0.
        page.findViewById(R.id.iv_cancel).performClick();
        assertEquals(0, activity.mBottomViewPager.getCurrentItem());
        assertEquals(0, greenPixels(drawView(activity.mTextStickerView), 0, 0));

        activity.findViewById(R.id.tv_main_text).performClick();
        enterText(activity, "HHHH");
        // the text's top-left is the tap point, mapped onto the picture
        Matrix toPicture = new Matrix();
        // Inverting the image matrix maps view coordinates onto picture pixels; the point at a
        // third of the view is the one enterText taps.
        activity.mBaseView.getImageViewMatrix().invert(toPicture);
        float[] tap = {activity.mTextStickerView.getWidth() / 3, activity.mTextStickerView.getHeight() / 3};
        toPicture.mapPoints(tap);
        Bitmap base = complete(activity, page);
        int green = greenPixels(base, 0, 0);
        assertTrue(green > 0);
        // All green pixels lie right of and below the mapped tap, with 2 pixels of slack, so
        // counting from there matches counting the whole picture.
        assertEquals(green, greenPixels(base, (int) tap[0] - 2, (int) tap[1] - 2));
        assertEquals(GREY, base.getPixel(0, 0));
        // complete also cleared the text from the overlay.
        assertEquals(0, greenPixels(drawView(activity.mTextStickerView), 0, 0));
    }

    /** The seek bar shows seconds with one decimal, complete stores the ms, save without a picture change just closes. */
    @Test
    public void durationIsStoredAndSaveWithoutChangeJustCloses() throws Exception {
        final PictureEditActivity activity = startEditor();
        String oldPath = mPicture.getFilePath();
        activity.findViewById(R.id.tv_main_time).performClick();
        View page = pageView(activity, TimeFragmentPicture.class);
        TextView time = (TextView) page.findViewById(R.id.tv_time);
        // The page opens on the picture's 1000 ms duration, shown as 1.0s.
        assertEquals("1.0s", time.getText().toString());

        // progress 20 of 100: 4900 * 20 / 100 + 100 = 1080 ms
        View seekBar = page.findViewById(R.id.seekbar);
        // The test takes the thumb offset as 8 dp at each end of the seek bar, so the tap lands at
        // 20% of the track between them.
        float thumb = 8 * activity.getResources().getDisplayMetrics().density;
        float x = thumb + (seekBar.getWidth() - 2 * thumb) * 0.2f;
        touch(seekBar, MotionEvent.ACTION_DOWN, x, seekBar.getHeight() / 2);
        touch(seekBar, MotionEvent.ACTION_UP, x, seekBar.getHeight() / 2);
        // 1080 ms shows as 1.1s, with one decimal, and the picture keeps 1000 until complete.
        assertEquals("1.1s", time.getText().toString());
        assertEquals(1000, mPicture.getTimeDuration());
        page.findViewById(R.id.iv_complete).performClick();
        assertEquals(1080, mPicture.getTimeDuration());
        assertEquals(0, activity.mBottomViewPager.getCurrentItem());

        // Only the duration changed, so save finishes with RESULT_CANCELED and leaves the file in
        // place.
        activity.findViewById(R.id.tv_navigator_right).performClick();
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(oldPath, mPicture.getFilePath());
        assertTrue(new File(oldPath).exists());
    }

    /** An applied edit left with 返回 keeps file and record; the editor opens that picture again and applies again. */
    @Test
    public void leavingWithoutSaveKeepsThePictureAndItOpensAgain() throws Exception {
        PictureEditActivity first = startEditor();
        String path = mPicture.getFilePath();
        first.findViewById(R.id.tv_main_paint).performClick();
        // no stroke: the picture stays as it was
        assertEquals(GREY, complete(first, pageView(first, PaintFragmentPicture.class)).getPixel(100, 50));
        // The left navigator leaves without saving, giving RESULT_CANCELED at once with no polling
        // needed.
        first.findViewById(R.id.tv_navigator_left).performClick();
        assertTrue(first.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(first).getResultCode());
        // The path and file are checked after destroy, so teardown must not remove them either.
        mController.pause().stop().destroy();
        assertEquals(path, mPicture.getFilePath());
        assertTrue(new File(path).exists());

        // A second editor on the same ids loads the unchanged grey picture and can complete again.
        PictureEditActivity second = openEditor();
        assertEquals(GREY, second.mBaseBitmap.getPixel(100, 50));
        second.findViewById(R.id.tv_main_paint).performClick();
        assertEquals(GREY, complete(second, pageView(second, PaintFragmentPicture.class)).getPixel(100, 50));
    }

    /** The new file can't be written (its folder is a file): on the paint page and on page 0 the picture and record stay, the editor stays open. */
    @Test
    public void aFailedWriteKeepsThePictureAndTheEditorOpen() throws Exception {
        final PictureEditActivity activity = startEditor();
        String path = mPicture.getFilePath();
        // Creating a plain file named image in video 6's data folder, then moving the picture to
        // video 6, puts a file where the save needs a folder.
        new File(BaseApplication.getBaseInstance().getFileManager().getRootDataDir("6"), "image").createNewFile();
        mPicture.setVideoID(6);
        activity.findViewById(R.id.tv_main_paint).performClick();
        pageView(activity, PaintFragmentPicture.class);
        // Two saves: the first from the paint page, the second from page 0, where the failure left
        // the pager.
        for (int i = 1; i <= 2; i++) {
            final int toasts = i;
            activity.findViewById(R.id.tv_navigator_right).performClick();
            TestUtil.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Stops on whichever comes first, a finish or the i-th toast, so a wrong
                    // finish is caught instead of timing out.
                    return activity.isFinishing() || ShadowToast.shownToastCount() == toasts;
                }
            });
            assertFalse(activity.isFinishing());
            assertEquals(0, activity.mBottomViewPager.getCurrentItem());
            assertEquals(path, mPicture.getFilePath());
            assertTrue(new File(path).exists());
        }
        assertEquals("图片保存失败,请重新尝试.", ShadowToast.getTextOfLatestToast());
    }

    /** The inverse of a scale-and-translate matrix maps view points back; times the matrix it is the identity. */
    @Test
    public void customMatrixInverseMapsPointsBack() {
        // The view matrix maps (x, y) to (0.5x + 100, 2y - 20).
        Matrix view = new Matrix();
        view.setScale(0.5f, 2f);
        view.postTranslate(100, -20);
        float[] values = new float[9];
        view.getValues(values);
        Matrix inverse = new Matrix();
        // CustomMatrix takes the nine values from Matrix.getValues, and its inverse is copied back
        // into a Matrix.
        inverse.setValues(new CustomMatrix(values).inverseMatrix().getValues());

        // (150, 50) maps back to ((150 - 100) / 0.5, (50 + 20) / 2) = (100, 35).
        float[] point = {150, 50};
        inverse.mapPoints(point);
        assertEquals(100, point[0], 1e-4);
        assertEquals(35, point[1], 1e-4);

        Matrix product = new Matrix(view);
        // preConcat puts the inverse first, and view times inverse must be the identity within
        // 1e-5.
        product.preConcat(inverse);
        float[] identity = new float[9];
        product.getValues(identity);
        float[] expected = {1, 0, 0, 0, 1, 0, 0, 0, 1};
        for (int i = 0; i < 9; i++) {
            assertEquals(expected[i], identity[i], 1e-5);
        }
    }

    /** A current video holding one grey picture file, opened in the editor. */
    private PictureEditActivity startEditor() throws Exception {
        BaseApplication app = BaseApplication.getBaseInstance();
        // Called with its return value unused, so that video 5 is in the manager before the
        // picture is added.
        app.getVideoDataManager().getByKeyWithoutNull(5);
        File dir = new File(app.getFileManager().getRecodeImageDirPath("5"));
        // A 200 x 100 picture filled with GREY, written under video 5's record image folder.
        String path = TestUtil.writePicture(dir, "p.png", 200, 100, GREY);
        // Id 11 matches key_picture_id in openEditor.
        mPicture = new EditablePictureViewData(5, 11L, path);
        app.getVideoDataManager().getCurrentVideoData().putPictureData(mPicture);
        return openEditor();
    }

    /** As ActivitySwitcher.switchPictureEditActivityForResult starts it; waits for the picture. */
    private PictureEditActivity openEditor() throws Exception {
        Intent intent = new Intent(BaseApplication.getBaseInstance(), PictureEditActivity.class);
        // view_data_id and key_picture_id must match the video and id given in startEditor.
        intent.putExtra("view_data_id", 5);
        intent.putExtra("key_picture_id", 11L);
        mController = Robolectric.buildActivity(PictureEditActivity.class, intent).setup();
        final PictureEditActivity activity = mController.get();
        // The picture loads asynchronously, and mBaseBitmap turns non-null once it is in.
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.mBaseBitmap != null;
            }
        });
        return activity;
    }

    private View pageView(PictureEditActivity activity, Class<?> type) {
        // Idling the main looper lets pending fragment transactions run, so the page's fragment
        // and view exist.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        // Fails the test if no fragment of that type was added.
        throw new AssertionError("no page " + type);
    }

    private void clickColour(View page, int position) {
        // The colours sit in the page's rv_scale list, and the click goes to the iv_paint image
        // inside the cell.
        RecyclerView colours = (RecyclerView) page.findViewById(R.id.rv_scale);
        colours.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_paint).performClick();
    }

    private Bitmap complete(final PictureEditActivity activity, View page) throws Exception {
        // Compared by reference: complete is done when mBaseBitmap holds a different object.
        final Bitmap old = activity.mBaseBitmap;
        page.findViewById(R.id.iv_complete).performClick();
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.mBaseBitmap != old;
            }
        });
        return activity.mBaseBitmap;
    }

    private void enterText(PictureEditActivity activity, String text) throws Exception {
        View view = activity.mTextStickerView;
        // A tap, down and up at one point, at a third of the view opens the text dialog.
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 3, view.getHeight() / 3);
        touch(view, MotionEvent.ACTION_UP, view.getWidth() / 3, view.getHeight() / 3);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText edit = findEditText(dialog.getWindow().getDecorView());
        edit.setText(text);
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("确定", ok.getText().toString());
        ok.performClick();
        // Idling runs the view updates that the positive button triggers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EditText findEditText(View view) {
        // Searches depth-first and returns the first EditText found in child order, or null.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Bitmap drawView(View view) {
        // Draws the view at its current size into a new ARGB bitmap; a view not yet laid out would
        // make createBitmap throw for zero size.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Pixels mostly of the green text colour, right of left and below top. */
    private static int greenPixels(Bitmap bitmap, int left, int top) {
        int count = 0;
        // A negative left or top, as from the mapped tap minus 2, is clamped to 0.
        for (int y = Math.max(top, 0); y < bitmap.getHeight(); y++) {
            for (int x = Math.max(left, 0); x < bitmap.getWidth(); x++) {
                int c = bitmap.getPixel(x, y);
                // Green above 200 with red and blue below 60 counts the text colour; GREY has
                // green 0x40, far below 200, so it never counts.
                if (((c >> 8) & 0xFF) > 200 && ((c >> 16) & 0xFF) < 60 && (c & 0xFF) < 60) {
                    count++;
                }
            }
        }
        return count;
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all 0; the event is recycled after dispatch, so
        // it must not be kept.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
