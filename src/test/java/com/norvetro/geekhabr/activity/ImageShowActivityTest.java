/*
 * Drives ImageShowActivity with an intent carrying the image URL in URL_ARGUMENT, the way a tap on
 * a post's image starts it. The test waits for the download, then checks four things. A tap
 * toggles the action bar, a two-finger pinch switches the view to matrix scaling with a larger x
 * scale than the fitted one, and the share menu item sends the URL through a chooser. touch builds
 * multi-pointer MotionEvents by hand and dispatches them to the inner image, and scale reads the
 * horizontal scale of its matrix.
 */
package com.norvetro.geekhabr.activity;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.norvetro.geekhabr.R;
import com.norvetro.geekhabr.view.TouchImageView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import standin.StandInSite;

import static com.norvetro.geekhabr.Screens.text;
import static com.norvetro.geekhabr.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The image viewer as a tap on a post's image opens it (ImageShowActivity.newInstance).
 */
@RunWith(RobolectricTestRunner.class)
public class ImageShowActivityTest {

    /**
     * Image address passed in, and expected back as the toolbar subtitle and as the shared text.
     */
    private static final String URL = "https://habrastorage.org/files/parser-scheme.png";

    @BeforeClass
    public static void site() {
        StandInSite.start();
    }

    private static void touch(ImageView image, int action, float... xs) {
        // One pointer for each x value, with ids 0, 1 and so on in order, all at y 200. The
        // pointer count is the number of xs, so a pointer-down must list the pointers already down
        // plus the new one.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xs[i];
            at[i].y = 200;
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now. The trailing arguments give no meta state and no
        // buttons, precision 1 on both axes, and device, edge flags, source and flags all 0.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, action, xs.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static float scale(ImageView image) {
        // getValues fills the nine matrix entries; MSCALE_X is the horizontal scale factor.
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void showsTheImageZoomsTogglesTheToolbarOnTapAndSharesTheUrl() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageShowActivity.class).putExtra(ImageShowActivity.URL_ARGUMENT, URL);
        ImageShowActivity activity = Robolectric.buildActivity(ImageShowActivity.class, intent).setup().get();
        TouchImageView view = (TouchImageView) activity.findViewById(R.id.image_show);
        ImageView image = view.getImage();

        // The download is done once the empty view is hidden and a drawable is set.
        waitUntil(() -> view.getEmpty().getVisibility() == View.GONE && image.getDrawable() != null);
        assertEquals(URL, text(activity, R.id.toolbar_sub_title));

        // The first tap hides the action bar and the second shows it again.
        image.performClick();
        assertFalse(activity.getSupportActionBar().isShowing());
        image.performClick();
        assertTrue(activity.getSupportActionBar().isShowing());

        // The second pointer goes down at index 1, shifted into the action, and both fingers then
        // move apart, so the span grows from 200 to 260 to 320 px.
        float fitted = scale(image);
        touch(image, MotionEvent.ACTION_DOWN, 60);
        touch(image, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 260);
        touch(image, MotionEvent.ACTION_MOVE, 30, 290);
        touch(image, MotionEvent.ACTION_MOVE, 0, 320);
        // The zoom must switch the view to matrix scaling and raise the x scale above the one
        // fitted on load.
        assertEquals(ImageView.ScaleType.MATRIX, image.getScaleType());
        assertTrue(scale(image) > fitted);

        // The options menu is inflated into a RoboMenu, and the share item is found by its title,
        // so this depends on the menu's text.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        MenuItem share = null;
        for (int i = 0; i < menu.size(); i++)
            if ("Поделиться".contentEquals(menu.getItem(i).getTitle()))
                share = menu.getItem(i);
        activity.onOptionsItemSelected(share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the actual ACTION_SEND intent in EXTRA_INTENT; the URL is that
        // intent's plain text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(URL, send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
