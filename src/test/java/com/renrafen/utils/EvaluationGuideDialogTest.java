/*
 * Tests the rating dialog that EvaluationGuideManager shows. Closing the activity form finishes
 * the activity and the dialog does not show again. Five stars open the store listing, and fewer
 * stars send a feedback mail with a debug footer and mark the app as evaluated. rate() and
 * description() act on the latest dialog's rating bar and text.
 */
package com.renrafen.utils;

import static com.renrafen.announce.TestSupport.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renrafen.announce.TestSupport;
import com.renrafen.utils.evaluation.EvaluationGuideManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EvaluationGuideDialogTest {
    private Activity activity;
    private Dialog dialog;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void rate(float stars) {
        ((RatingBar) dialog.findViewById(R.id.ratingBarView)).setRating(stars);
    }

    private String description() {
        return ((TextView) dialog.findViewById(R.id.descView)).getText().toString();
    }

    @Test
    public void theActivityFormShowsOnceAndItsCloseFinishesTheActivity() {
        // The Activity overload is the one whose close button finishes the activity.
        new EvaluationGuideManager().showEvaluationGuideDialog(activity);
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.dialog_close).performClick();
        // Runs posted work so the dismiss and finish have happened before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        // Closing does not count as having evaluated the app.
        assertFalse(UtilsPreference.isAppHasEvaluated(app()));

        new EvaluationGuideManager().showEvaluationGuideDialog(Robolectric.buildActivity(Activity.class).setup().get());
        // A new manager with a new activity shows no second dialog, so the shown-once state is not
        // held by the manager instance.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void fiveStarsOpenTheStoreListing() {
        // The cast selects the Context overload; the activity is still not finishing after
        // confirm.
        new EvaluationGuideManager().showEvaluationGuideDialog((Context) activity);
        dialog = ShadowDialog.getLatestDialog();

        rate(5);
        assertEquals(activity.getString(R.string.evaluate_rating_five), description());
        dialog.findViewById(R.id.confirmView).performClick();

        Intent store = shadowOf(app()).getNextStartedActivity();
        assertEquals("market://details?id=" + app().getPackageName(), store.getDataString());
        // Pinned to the Play Store package and started through the application, so it is read from
        // the application's shadow.
        assertEquals("com.android.vending", store.getPackage());
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void fewerStarsMailFeedbackWithTheDebugFooter() {
        TestSupport.installMailApp();
        new EvaluationGuideManager().showEvaluationGuideDialog((Context) activity);
        dialog = ShadowDialog.getLatestDialog();
        // Confirm stays disabled until a rating is given.
        assertFalse(dialog.findViewById(R.id.confirmView).isEnabled());

        rate(3);
        assertEquals(activity.getString(R.string.evaluate_improve), description());
        // A zero rating resets the text and disables confirm again.
        rate(0);
        assertEquals(activity.getString(R.string.evaluate_normal), description());
        assertFalse(dialog.findViewById(R.id.confirmView).isEnabled());
        rate(3);
        dialog.findViewById(R.id.confirmView).performClick();

        Intent mail = shadowOf(app()).getNextStartedActivity();
        assertArrayEquals(new String[]{activity.getString(R.string.feedback_email)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Notification Announcer-Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        // The footer carries the rating as the float 3.0.
        assertTrue(text, text.contains("--debug info--") && text.contains("Ratings：3.0"));
        assertTrue(UtilsPreference.isAppHasEvaluated(app()));
        // Only the mail intent was started; no store listing follows it.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
