/*
 * Tests the permission helper, both through the app's own screens and directly on a bare
 * FragmentActivity. The guide and main screen tests follow notification listener access: a
 * rationale dialog, the system settings screen, then a return once access is on, which the sandbox
 * sees after idling the main looper for 200 ms. The direct tests pass one Recorder as both
 * permission and rationale callbacks, so the events list shows the order of grant, denial,
 * rationale answer and finish. The cases cover a held permission, a requested one, a permanent
 * denial and policy access, and there is a check of the must-check permission set.
 */
package com.renrafen.announce.utils.permission;

import static com.renrafen.announce.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;

import arch.talent.permissions.Chain;
import arch.talent.permissions.PermissionCallbacks;
import arch.talent.permissions.RationaleCallbacks;

import com.renrafen.announce.R;
import com.renrafen.announce.TestSupport;
import com.renrafen.announce.ui.activity.GuideActivity;
import com.renrafen.announce.ui.activity.MainActivity;
import com.renrafen.announce.ui.view.CustomSwitch;
import com.renrafen.announce.utils.CallerPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GPermissionTest {
    /**
     * Filled by the recorder; it starts empty in each test because JUnit builds a new test
     * instance per test.
     */
    private final List<String> events = new ArrayList<>();
    private final Recorder recorder = new Recorder();

    /** Writes down what a chain reports, in order. */
    private class Recorder extends PermissionCallbacks implements RationaleCallbacks {
        @Override
        public void onPermissionGranted(int requestCode, List<String> perms, boolean isAll) {
            events.add("granted");
        }

        @Override
        public void onPermissionDenied(int requestCode, List<String> perms, List<String> deniedPermanently) {
            // Only the count of permanent denials is kept, so one such denial reads as "denied 1".
            events.add("denied " + deniedPermanently.size());
        }

        @Override
        public void onFinishPermissionRequest(int type) {
            events.add("finish");
        }

        @Override
        public void onRationaleAccepted(Chain chain) {
            events.add("accepted");
        }

        @Override
        public void onRationaleDenied(Chain chain) {
            events.add("declined");
        }
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.resetAppState();
    }

    /**
     * Presses a button on the latest dialog, then idles the main looper so the work that button
     * posted runs.
     */
    private static void answerDialog(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Text of the latest dialog, used to tell which rationale or denial message was shown.
     */
    private static String rationaleMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void grantFromTheGuideOpensTheListenerSettingsAndMovesOnOnceAccessIsOn() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();

        // Grant first shows the listener-service rationale; accepting it starts the listener
        // settings for a result.
        TestSupport.clickText(guide, R.string.guide_grant);
        assertEquals(guide.getString(R.string.permission_grant_tip_notification_listener_service), rationaleMessage());
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
                shadowOf(guide).getNextStartedActivityForResult().intent.getAction());

        // Access is turned on while settings are up; after 200 ms of idling, the guide has started
        // an intent, which the test builds as a relaunched guide that goes on to the main screen.
        TestSupport.grantNotificationAccess();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        GuideActivity relaunched = Robolectric.buildActivity(GuideActivity.class,
                shadowOf(guide).getNextStartedActivity()).setup().get();
        assertEquals(MainActivity.class.getName(),
                shadowOf(relaunched).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void decliningTheGuidesRationaleShowsTheDenialToast() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();

        TestSupport.clickText(guide, R.string.guide_grant);
        // Declining the rationale shows the denial toast and starts no settings screen.
        answerDialog(DialogInterface.BUTTON_NEGATIVE);

        assertEquals(guide.getString(R.string.permission_deny_tip), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(guide).getNextStartedActivityForResult());
    }

    @Test
    public void accessGrantedFromTheMainScreensSnackbarTurnsTheMasterSwitchOn() {
        // Master switch stored off and no access, so the snackbar with its button is on screen.
        CallerPreference.setOverallChecked(app(), false);
        TestSupport.installSpeechEngine();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        TestSupport.engineStarted();

        activity.findViewById(R.id.tv_button).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
        // Paused as if settings were in front; once access is on and the looper idles 200 ms, the
        // switch turns on and is stored on.
        controller.pause();
        TestSupport.grantNotificationAccess();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertTrue(((CustomSwitch) activity.findViewById(R.id.over_switch)).isChecked());
        assertTrue(CallerPreference.getOverallChecked(app()));
    }

    @Test
    public void aHeldPermissionIsGrantedWithoutAnyDialog() {
        // Already held, so the chain reports granted then finish, with no dialog and no system
        // request.
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        GPermission.getInstance().requestPermission(activity, Manifest.permission.CALL_PHONE, recorder, recorder, "Calls");

        assertEquals(List.of("granted", "finish"), events);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void aMissingPermissionGoesThroughTheSystemRequestAndIsCheckedAgainOnTheResult() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        GPermission.getInstance().requestPermission(activity, Manifest.permission.CALL_PHONE, recorder, recorder, "Calls");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Granted in the sandbox before the result is delivered, so the permission reads as
        // granted when it is checked against the result.
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        assertEquals(List.of(Manifest.permission.CALL_PHONE), List.of(request.requestedPermissions));
        assertEquals(List.of("granted", "finish"), events);
    }

    @Test
    public void aPermanentDenialReportsItAndOffersTheAppSettings() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        GPermission.getInstance().requestPermission(activity, Manifest.permission.CALL_PHONE, recorder, recorder, "Calls");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // A bare denial is reported as one permanent denial; the "Calls" text becomes the dialog
        // message, and accepting it opens the app details settings.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals(List.of("denied 1", "finish"), events);
        assertEquals("Calls", rationaleMessage());
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void policyAccessIsAskedOnItsSettingsScreen() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Policy access is not held at first.
        assertFalse(GPermission.getInstance().hasPermission(activity, Manifest.permission.ACCESS_NOTIFICATION_POLICY));

        // Asked through a rationale dialog and its own settings screen rather than the runtime
        // request, so "accepted" precedes "granted" in the events.
        GPermission.getInstance().requestAccessNotificationPolicy(activity, recorder, recorder);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, settings.intent.getAction());
        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(true);
        // Returning from settings after access is on makes the chain report granted, then finish.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);

        assertEquals(List.of("accepted", "granted", "finish"), events);
        assertTrue(GPermission.getInstance().hasPermission(activity, Manifest.permission.ACCESS_NOTIFICATION_POLICY));
    }

    @Test
    public void mustCheckPermissionsNeedTheAnswerCallsPermissionFromAndroidO() {
        // Three phone permissions are not enough; answer phone calls is needed as well before the
        // must-check set passes.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.CALL_PHONE);
        assertFalse(GPermission.getInstance().hasAllMustCheckPermissions(app()));

        shadowOf(app()).grantPermissions(Manifest.permission.ANSWER_PHONE_CALLS);
        assertTrue(GPermission.getInstance().hasAllMustCheckPermissions(app()));
    }
}
