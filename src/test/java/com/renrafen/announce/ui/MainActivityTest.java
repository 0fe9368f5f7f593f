/*
 * Checks the main settings screen in the sandbox. Without notification access or a speech engine,
 * the master switch springs back off and a snackbar button leads to the fix. Switch states are
 * stored and shown again by a new instance, the voice test speaks through the engine, and the
 * toolbar menu opens the about screen or a feedback mail. Each test resets app state, then grants
 * access or installs an engine as its case needs, and calls engineStarted after setup and before
 * the screen is used.
 */
package com.renrafen.announce.ui;

import static com.renrafen.announce.TestSupport.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.renrafen.announce.R;
import com.renrafen.announce.TestSupport;
import com.renrafen.announce.ui.activity.AboutActivity;
import com.renrafen.announce.ui.activity.MainActivity;
import com.renrafen.announce.ui.view.CustomSwitch;
import com.renrafen.announce.utils.AppInfoProvider;
import com.renrafen.announce.utils.CallerPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;


@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetAppState();
    }

    private static String snackbarText(MainActivity activity) {
        // Reads the snackbar's message view by id from the activity.
        return ((TextView) activity.findViewById(R.id.tv_msg)).getText().toString();
    }

    private static Intent nextStarted(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void masterSwitchWithoutNotificationAccessSpringsBackAndOffersTheListenerSettings() {
        TestSupport.installSpeechEngine();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.engineStarted();
        CustomSwitch overSwitch = activity.findViewById(R.id.over_switch);

        // Without notification access the click does not hold: the switch stays off, the call row
        // stays gone and the snackbar shows the no-permission message.
        overSwitch.performClick();

        assertFalse(overSwitch.isChecked());
        assertEquals(View.GONE, activity.findViewById(R.id.switch_item_call).getVisibility());
        assertEquals(activity.getString(R.string.snackbar_no_permission_msg), snackbarText(activity));
        // The snackbar button opens the system listener settings.
        activity.findViewById(R.id.tv_button).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, nextStarted(activity).getAction());
    }

    @Test
    public void masterSwitchWithoutASpeechEngineSpringsBackAndOffersTheEngineStorePage() {
        TestSupport.grantNotificationAccess();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.engineStarted();
        CustomSwitch overSwitch = activity.findViewById(R.id.over_switch);

        // Access is granted but no engine is installed, so the switch stays off and the button
        // opens a store page for a speech engine.
        overSwitch.performClick();

        assertFalse(overSwitch.isChecked());
        assertEquals(activity.getString(R.string.snackbar_no_tts_msg), snackbarText(activity));
        activity.findViewById(R.id.tv_button).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.google.android.tts",
                nextStarted(activity).getDataString());
    }

    @Test
    public void switchesAreSavedComeBackAndTheSubSettingsFollowTheMasterSwitch() {
        TestSupport.grantNotificationAccess();
        TestSupport.installSpeechEngine();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        TestSupport.engineStarted();
        CustomSwitch overSwitch = activity.findViewById(R.id.over_switch);
        // With access and an engine present, the switch starts on.
        assertTrue(overSwitch.isChecked());

        // Each click stores the master preference and hides the app section as GONE or shows it
        // again.
        overSwitch.performClick();
        assertFalse(CallerPreference.getOverallChecked(app()));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_app).getVisibility());
        overSwitch.performClick();
        assertTrue(CallerPreference.getOverallChecked(app()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_app).getVisibility());

        // Call and SMS are toggled through their switch rows and vibrate through its whole row;
        // all three start on and end off.
        activity.findViewById(R.id.switch_item_call).performClick();
        activity.findViewById(R.id.switch_item_sms).performClick();
        activity.findViewById(R.id.ll_item_vibrate).performClick();
        assertFalse(CallerPreference.getCallChecked(app()));
        assertFalse(CallerPreference.getSmsChecked(app()));
        assertFalse(CallerPreference.getVibrateChecked(app()));

        // The first screen is destroyed before a second is built, so the second can show only
        // stored values.
        controller.pause().stop().destroy();
        // One app is installed and the app info is loaded before the new screen opens, so the
        // count reads as app_numbers formatted with 1.
        TestSupport.installApp("com.example.mail", "Mail", false);
        AppInfoProvider.getAppInfo(app());
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(((CompoundButton) again.findViewById(R.id.cb_vibrate)).isChecked());
        assertFalse(((CompoundButton) again.findViewById(R.id.switch_item_call).findViewById(R.id.item_switch)).isChecked());
        assertFalse(((CompoundButton) again.findViewById(R.id.switch_item_sms).findViewById(R.id.item_switch)).isChecked());
        assertEquals(again.getString(R.string.app_numbers, "1"),
                ((TextView) again.findViewById(R.id.tv_app_numbers)).getText().toString());
    }

    @Test
    public void testVoiceSpeaksWithAUsableEngine() {
        TestSupport.installSpeechEngine();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowTextToSpeech engine = TestSupport.engineStarted();

        activity.findViewById(R.id.ll_test_voice).performClick();

        // The click speaks the test sentence from resources.
        assertEquals(activity.getString(R.string.test_voice_content), engine.getLastSpokenText());
    }

    @Test
    public void testVoiceIsDisabledWithoutAUsableEngine() {
        // No engine is installed, so the voice test row is disabled.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.engineStarted();

        assertFalse(activity.findViewById(R.id.ll_test_voice).isEnabled());
    }

    @Test
    public void aboutMenuItemOpensTheAboutScreenWithNameAndVersion() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_about, 0);

        // The menu action starts AboutActivity; building a new AboutActivity from that same intent
        // shows version 1.0 in the about_version format.
        Intent intent = nextStarted(activity);
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals(about.getString(R.string.about_version, "1.0"),
                ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
    }

    @Test
    public void feedbackMenuItemMailsTheFeedbackAddressWithTheDebugFooter() {
        // Installs a mail app so the feedback intent has somewhere to go.
        TestSupport.installMailApp();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_feedback, 0);

        Intent intent = nextStarted(activity);
        // A mailto send-to intent with the feedback address as its only recipient; its text
        // carries a debug footer whose version label uses a full-width colon.
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("mailto:", intent.getDataString());
        assertArrayEquals(new String[]{activity.getString(R.string.feedback_email)},
                intent.getStringArrayExtra(Intent.EXTRA_EMAIL));
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("--debug info--") && text.contains("App Version：1.0"));
    }
}
