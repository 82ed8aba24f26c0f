/*
 * Checks the about screen round trip: the switcher call from the video list must start
 * AboutActivity, which, when built from that same intent, shows the version text and finishes on a
 * click of its left navigator.
 */
package com.obrelor.pungrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.obrelor.pungrow.activity.AboutActivity;
import com.obrelor.pungrow.activity.VideoListActivity;
import com.obrelor.pungrow.utils.ActivitySwitcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void switchAboutActivityOpensItAndBackClosesIt() {
        VideoListActivity from = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        ActivitySwitcher.switchAboutActivity(from);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());

        // Building from the captured intent runs the about screen with exactly the extras the
        // switcher sent.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals("pungrow 1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        about.findViewById(R.id.tv_navigator_left).performClick();
        assertTrue(about.isFinishing());
    }
}
