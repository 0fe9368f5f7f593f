/*
 * Checks where the guide screen sends the user. On first launch it stays open, marks itself seen
 * and loads the installed-app cache asynchronously, and both the skip text and back start the main
 * screen. Once the guide is marked seen, a launch finishes it at once and starts the main screen.
 */
package com.renrafen.announce.ui;

import static com.renrafen.announce.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.renrafen.announce.R;
import com.renrafen.announce.TestSupport;
import com.renrafen.announce.ui.activity.GuideActivity;
import com.renrafen.announce.ui.activity.MainActivity;
import com.renrafen.announce.utils.AppInfoProvider;
import com.renrafen.announce.utils.CallerPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetAppState();
    }

    @Test
    public void firstLaunchShowsTheGuideMarksItSeenAndSkipLeadsToTheMainScreen() throws Exception {
        TestSupport.installApp("com.example.mail", "Mail", false);
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();

        assertFalse(guide.isFinishing());
        // One launch is enough for the first-open flag to read false.
        assertFalse(CallerPreference.isFirstOpenGuide(app()));
        // The cache is filled asynchronously, so the test polls until it is set before reading the
        // single installed app.
        TestSupport.waitFor(() -> AppInfoProvider.getAppInfoCache() != null);
        assertEquals("Mail", AppInfoProvider.getAppInfoCache().get(0).getName());

        // Skip starts the main screen and finishes the guide.
        TestSupport.clickText(guide, R.string.guide_skip);
        assertEquals(MainActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void backLeadsToTheMainScreen() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();

        guide.onBackPressed();

        assertEquals(MainActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterLaunchGoesStraightToTheMainScreen() {
        // Marks the guide as seen before launch, as an earlier run would.
        CallerPreference.updateFirstOpenGuide(app());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();

        assertTrue(guide.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }
}
