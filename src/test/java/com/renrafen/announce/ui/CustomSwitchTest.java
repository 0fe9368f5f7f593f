/*
 * Feeds the custom switch synthetic press, move and release or cancel events and records each
 * value its change listener reports. The travel is the background width less the slider width; a
 * drag that ends past half of it snaps to the far end, and one that ends short of half falls back.
 * Setup measures and lays the view out so that those widths are set before any drag.
 */
package com.renrafen.announce.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.renrafen.announce.ui.view.CustomSwitch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomSwitchTest {
    private CustomSwitch customSwitch;
    /**
     * Every reported value in order, repeats included, so an extra report shows up as an extra
     * entry.
     */
    private final List<Boolean> reported = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        customSwitch = new CustomSwitch(activity);
        activity.setContentView(customSwitch);
        customSwitch.setOnSwitchChangeListener(reported::add);
        customSwitch.measure(0, 0);
        customSwitch.layout(0, 0, customSwitch.getMeasuredWidth(), customSwitch.getMeasuredHeight());
    }

    private void drag(float dx) {
        drag(dx, MotionEvent.ACTION_UP);
    }

    /** Presses at x = 20, moves by dx, releases or cancels there; then lets the view's click run. */
    private void drag(float dx, int lastAction) {
        long now = SystemClock.uptimeMillis();
        float y = customSwitch.getMeasuredHeight() / 2f;
        customSwitch.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, y, 0));
        customSwitch.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 20 + dx, y, 0));
        customSwitch.onTouchEvent(MotionEvent.obtain(now, now + 20, lastAction, 20 + dx, y, 0));
        // Idling runs any click the release posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aDragSnapsToTheNearerEndAndIsNoClick() {
        float travel = customSwitch.getBackgroundWidth() - customSwitch.getSlideWidth();

        // Half the travel plus 5 px ends nearer the on end: the switch turns on and reports true
        // once, with no further report from a click.
        drag(travel / 2 + 5);
        assertTrue(customSwitch.isChecked());
        assertEquals(List.of(true), reported);

        // Back past the middle reports false; then a drag ending 5 px short of the middle also
        // falls back to off and reports false again, so a release is reported even with no change.
        drag(-(travel / 2 + 5));
        drag(travel / 2 - 5);
        assertFalse(customSwitch.isChecked());
        assertEquals(List.of(true, false, false), reported);
    }

    @Test
    public void aCancelledDragAlsoSnapsToTheNearerEnd() {
        drag((customSwitch.getBackgroundWidth() - customSwitch.getSlideWidth()) / 2 + 5, MotionEvent.ACTION_CANCEL);

        assertTrue(customSwitch.isChecked());
        assertEquals(List.of(true), reported);
    }

    @Test
    public void aShortDragCountsAsAClick() {
        // A 5 px move reports false and then true, the second coming from the click that turns the
        // switch on.
        drag(5);

        assertTrue(customSwitch.isChecked());
        assertEquals(List.of(false, true), reported);
    }
}
