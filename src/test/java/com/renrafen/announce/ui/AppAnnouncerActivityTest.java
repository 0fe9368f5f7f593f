/*
 * Opens the per-app screen in the sandbox with two installed apps. It checks the row order, that a
 * row's switch or a click on the row is stored per package and comes back on reopening, and that
 * the screen-wide switch hides the list and is saved. The IO scheduler is swapped for a trampoline
 * so the list loads on the calling thread. The main looper is idled, then the list is measured and
 * laid out at a fixed size so its rows exist as child views.
 */
package com.renrafen.announce.ui;

import static com.renrafen.announce.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.renrafen.announce.R;
import com.renrafen.announce.TestSupport;
import com.renrafen.announce.dao.DatabaseTools;
import com.renrafen.announce.ui.activity.AppAnnouncerActivity;
import com.renrafen.announce.utils.CallerPreference;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppAnnouncerActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetAppState();
        // Set per test and undone by RxJavaPlugins.reset in tearDown, so other test classes get
        // the normal IO scheduler back.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        TestSupport.installApp("com.example.clock", "Clock", true);
        TestSupport.installApp("com.example.mail", "Mail", false);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    private static RecyclerView open() {
        AppAnnouncerActivity activity = Robolectric.buildActivity(AppAnnouncerActivity.class).setup().get();
        // Lets the posted load finish; the 480 by 800 layout that follows makes the RecyclerView
        // create its row views, without which getChildAt would find no children.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recycle_app);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /**
     * The row argument is a child index among the laid-out rows; both rows fit in 800 px here.
     */
    private static String name(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_app_name)).getText().toString();
    }

    private static CompoundButton rowSwitch(RecyclerView list, int row) {
        return list.getChildAt(row).findViewById(R.id.item_switch);
    }

    @Test
    public void listsOtherLaunchableAppsUserAppsFirstAndKeepsEachRowsSwitch() {
        RecyclerView list = open();

        assertEquals(2, list.getChildCount());
        // Mail comes first although Clock was installed first.
        assertEquals("Mail", name(list, 0));
        assertEquals("Clock", name(list, 1));
        assertFalse(rowSwitch(list, 0).isChecked());

        // The first row is toggled through its switch and the second by a click on the whole row;
        // both must be stored as true.
        rowSwitch(list, 0).performClick();
        list.getChildAt(1).performClick();
        assertTrue(DatabaseTools.queryAppChecked("com.example.mail"));
        assertTrue(DatabaseTools.queryAppChecked("com.example.clock"));

        // A new activity reads the stored values, so both switches come back on.
        RecyclerView reopened = open();
        assertTrue(rowSwitch(reopened, 0).isChecked());
        assertTrue(rowSwitch(reopened, 1).isChecked());
    }

    @Test
    public void screenSwitchHidesTheListAndIsSaved() {
        RecyclerView list = open();

        // Clicking the screen-wide switch row stores the preference as off and hides the list as
        // INVISIBLE, keeping its space, rather than GONE.
        list.getRootView().findViewById(R.id.cl_app_over_switch).performClick();

        assertFalse(CallerPreference.getAppChecked(app()));
        assertEquals(View.INVISIBLE, list.getVisibility());
        // Reopening restores both the switch state and the hidden list from the saved preference.
        RecyclerView reopened = open();
        assertFalse(((CompoundButton) reopened.getRootView().findViewById(R.id.cl_app_over_switch)
                .findViewById(R.id.item_switch)).isChecked());
        assertEquals(View.INVISIBLE, reopened.getVisibility());
    }
}
