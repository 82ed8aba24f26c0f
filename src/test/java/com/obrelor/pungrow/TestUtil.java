package com.obrelor.pungrow;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Looper;

import com.obrelor.pungrow.base.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Test helpers: wait for background work delivered on the main looper, write pictures.
 */
public class TestUtil {

    /** Idles the main looper until the condition holds (or fails after 20 s). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Writes a PNG of the given size and colour and returns its path. */
    public static String writePicture(File dir, String name, int width, int height, int color) throws IOException {
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getAbsolutePath();
    }

    /** Rows matching "table where ...", read through a connection of the test's own. */
    public static long count(String from) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(BaseApplication.getBaseInstance()
                .getDatabasePath("pungrow").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            return DatabaseUtils.longForQuery(db, "select count(*) from " + from, null);
        } finally {
            db.close();
        }
    }

    /** Waits for the start load, which would otherwise replace the video list later. */
    public static void waitForStartLoad(BaseApplication app) throws Exception {
        Field field = BaseApplication.class.getDeclaredField("asyncTask");
        field.setAccessible(true);
        final AsyncTask task = (AsyncTask) field.get(app);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return task.getStatus() == AsyncTask.Status.FINISHED;
            }
        });
    }
}
