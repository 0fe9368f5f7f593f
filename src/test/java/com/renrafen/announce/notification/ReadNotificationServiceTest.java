/*
 * Drives the notification listener service directly with built status-bar notifications, then
 * reads what the sandboxed text-to-speech engine last said, so each assertion names the spoken
 * text or null for silence. Setup resets stored state, installs an engine, switches one chat
 * package on, creates the service and then takes the engine shadow. Posts go through the two post
 * helpers. Whenever a later post from the same package must speak, the tests first move the
 * sandbox clock forward past twenty seconds.
 */
package com.renrafen.announce.notification;

import static com.renrafen.announce.TestSupport.app;
import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Process;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import com.renrafen.announce.TestSupport;
import com.renrafen.announce.dao.DatabaseTools;
import com.renrafen.announce.ui.activity.MainActivity;
import com.renrafen.announce.utils.CallerPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;

/** The service's package is instrumented so that its clock is the sandbox's, which the tests advance. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.renrafen.announce.notification")
public class ReadNotificationServiceTest {
    private ReadNotificationService service;
    private ShadowTextToSpeech engine;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetAppState();
        TestSupport.installSpeechEngine();
        // Only this package is stored as checked; the news package used in the filtering test
        // never is.
        DatabaseTools.changeSwitchStatus("com.example.chat", true);
        service = Robolectric.buildService(ReadNotificationService.class).create().get();
        engine = TestSupport.engineStarted();
    }

    /** Posts a notification and answers what was spoken for it, or null. */
    private String post(String pkg, String ticker) {
        // The notification carries a fixed title and text plus the given ticker; passing a null
        // ticker lets a test see the title-and-text form instead.
        return post(pkg, new NotificationCompat.Builder(app(), "chat")
                .setContentTitle("Anna").setContentText("Lunch at noon?").setTicker(ticker).build());
    }

    private String post(String pkg, Notification notification) {
        // Cleared first so a dropped post reads back as null rather than as the text from an
        // earlier post.
        engine.clearLastSpokenText();
        // Posted under this process's uid and user, with the same package name as both package
        // fields and id 1.
        service.onNotificationPosted(new StatusBarNotification(pkg, pkg, 1, null, Process.myUid(), 0, 0,
                notification, Process.myUserHandle(), System.currentTimeMillis()));
        return engine.getLastSpokenText();
    }

    @Test
    public void aCheckedAppsNotificationIsSpokenAsItsTickerOrAsTitleAndText() {
        // Looks up the service as declared for the listener interface: it must be this class and
        // be guarded by the bind permission.
        ServiceInfo declared = app().getPackageManager().queryIntentServices(
                new Intent(NotificationListenerService.SERVICE_INTERFACE), 0).get(0).serviceInfo;
        assertEquals(ReadNotificationService.class.getName(), declared.name);
        assertEquals(Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE, declared.permission);

        assertEquals("Anna: Lunch at noon?", post("com.example.chat", "Anna: Lunch at noon?"));
        // Twenty-one seconds clears the twenty-second gap; with no ticker, the title and text are
        // joined by a colon with no space.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(21));
        assertEquals("Anna:Lunch at noon?", post("com.example.chat", (String) null));
    }

    @Test
    public void styledTextIsSpokenAndListValuesDoNotReplaceIt() {
        SpannableString text = new SpannableString("Lunch at noon?");
        // Bold over the first five characters shows that styled content text is still spoken as
        // its plain characters.
        text.setSpan(new StyleSpan(Typeface.BOLD), 0, 5, 0);
        // The inbox line is a list value; the expected result is the content text, not that line.
        Notification notification = new NotificationCompat.Builder(app(), "chat").setContentTitle("Anna")
                .setContentText(text).setStyle(new NotificationCompat.InboxStyle().addLine("Lunch")).build();

        assertEquals("Anna:Lunch at noon?", post("com.example.chat", notification));
    }

    @Test
    public void closingTheSettingsScreenLeavesTheServiceItsEngine() {
        // Runs the settings screen through its whole lifecycle before the engine is fetched again;
        // the service must still speak afterwards.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        engine = TestSupport.engineStarted();

        assertEquals("Hello", post("com.example.chat", "Hello"));
    }

    @Test
    public void anAppSpeaksAgainOnlyAfterTwentySeconds() {
        // The gap counts from the last spoken post: Two, 15 s later, is dropped, and Three at 21 s
        // speaks even though only 6 s passed since Two.
        assertEquals("One", post("com.example.chat", "One"));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(15));
        assertEquals(null, post("com.example.chat", "Two"));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        assertEquals("Three", post("com.example.chat", "Three"));
    }

    @Test
    public void filteredWordsSystemPackagesAndUncheckedAppsAreDropped() {
        // Dropped although the chat package is checked, so the text itself is filtered.
        assertEquals(null, post("com.example.chat", "Battery is charging"));
        // Both system packages are switched on, so their silence below comes from the package, not
        // from a missing switch.
        DatabaseTools.changeSwitchStatus("android", true);
        DatabaseTools.changeSwitchStatus("com.android.systemui", true);
        assertEquals(null, post("android", "Keyboard"));
        assertEquals(null, post("com.android.systemui", "Screenshot saved"));
        // Never switched on, so dropped.
        assertEquals(null, post("com.example.news", "Headline"));
    }

    @Test
    public void callAndSmsAppsFollowTheirSwitches() {
        // Gives this package an activity for send-to on the smsto scheme, so the service can treat
        // it as the SMS app.
        TestSupport.addActivity("com.example.sms", Intent.ACTION_SENDTO, "smsto");

        // Call and SMS packages speak without a stored app switch while the call and SMS
        // preferences are still on.
        assertEquals("Call from Anna", post("com.android.server.telecom", "Call from Anna"));
        assertEquals("Text from Anna", post("com.example.sms", "Text from Anna"));
        CallerPreference.setCallChecked(app(), false);
        CallerPreference.setSmsChecked(app(), false);
        // Moved past the gap so the silence below comes from the two preferences, not from the
        // twenty-second rule.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(21));
        // A different call package from the one above, also silent once calls are off.
        assertEquals(null, post("com.android.incallui", "Call from Ben"));
        assertEquals(null, post("com.example.sms", "Text from Ben"));
    }

    @Test
    public void theMasterSwitchAndTheSilentModeOptionSilenceIt() {
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        // In vibrate mode a post still speaks while the vibrate option is on.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        assertEquals("Hi", post("com.example.chat", "Hi"));

        // With the vibrate option off, vibrate mode silences posts; silent mode silences them too,
        // and so does the master switch in normal mode.
        CallerPreference.setVibrateChecked(app(), false);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(21));
        assertEquals(null, post("com.example.chat", "Hi again"));
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        assertEquals(null, post("com.example.chat", "Hi again"));
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        CallerPreference.setOverallChecked(app(), false);
        assertEquals(null, post("com.example.chat", "Hi again"));
    }
}
