/*
 * Robolectric test that resolves the package's launch intent, starts whichever activity it names
 * through the activity lifecycle, and prints the visible texts of that activity's window. It then
 * requires the launcher to be GuideActivity and its screen to show the guide_grant string.
 */
package com.renrafen.announce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrafen.announce.ui.activity.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the phone's launcher would: the activity that the manifest names as launcher,
 * and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherShowsTheGuideOnFirstLaunch() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.renrafen.announce");
        // The class name comes from the resolved intent, so the test follows the manifest; a
        // package with no launcher activity makes launch null, and the test fails here.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, post-create, resume and visible, so the layout is attached
        // before its texts are read.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        StringBuilder screen = new StringBuilder();
        collectTexts(activity.getWindow().getDecorView(), screen);
        System.out.println("Screen of " + launcher.getSimpleName() + ":\n" + screen);

        assertEquals(GuideActivity.class, launcher);
        assertTrue(screen.toString().contains(activity.getString(R.string.guide_grant)));
    }

    private static void collectTexts(View view, StringBuilder out) {
        // A view that is not visible is skipped together with its whole subtree, because its
        // children cannot be seen either.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out; each shown text goes on its own line, in brackets.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  [").append(((TextView) view).getText()).append("]\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
