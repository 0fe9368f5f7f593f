/*
 * Tests AppUtil's intent builders against a Robolectric activity: the store listing, the developer
 * page, launching another app, adding a contact and composing mail. Activity checking is on by
 * default, so an intent that nothing registered can handle makes the start fail and AppUtil's
 * fallback is what the test sees. TestSupport registers the browser, store, mail and target apps
 * each test needs.
 */
package com.renrafen.utils;

import static com.renrafen.announce.TestSupport.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;

import com.renrafen.announce.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With checking on, startActivity throws ActivityNotFoundException for an intent no
        // registered activity resolves.
        shadowOf(app()).checkActivities(true);
    }

    private Intent nextStarted() {
        // Each call takes the next started intent off the queue and gives null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theStoreListingOpensInTheStoreAppOrElseOnTheWeb() {
        // Only a browser handles https, so the market link cannot start and the web URL is used
        // instead.
        TestSupport.addActivity("com.example.browser", Intent.ACTION_VIEW, "https");
        AppUtil.goGooglePlayMarket(activity, "com.example.mail");
        assertEquals("https://play.google.com/store/apps/details?id=com.example.mail", nextStarted().getDataString());
        // Called with the application context, the intent is started through the application, so
        // it is read from the application's shadow.
        AppUtil.goGooglePlayMarket(app(), "com.example.mail");
        assertEquals("https://play.google.com/store/apps/details?id=com.example.mail",
                shadowOf(app()).getNextStartedActivity().getDataString());

        // Once a store app handles the market scheme, the market URI wins over the web URL.
        TestSupport.addActivity("com.android.vending", Intent.ACTION_VIEW, "market");
        AppUtil.goGooglePlayMarket(activity, "com.example.mail");
        assertEquals("market://details?id=com.example.mail", nextStarted().getDataString());
    }

    @Test
    public void pagesAppsAndContactsGetTheirIntentsAndEmptyInputDoesNothing() {
        // Checking is off here, so the missing app and the empty number at the end start nothing
        // only because AppUtil skips them itself.
        shadowOf(app()).checkActivities(false);
        TestSupport.installApp("com.example.mail", "Mail", false);

        AppUtil.goGpCallerTeamPage(activity);
        assertEquals("https://play.google.com/store/apps/developer?id=EXAMPLE.STUDIO", nextStarted().getDataString());
        AppUtil.startApp(activity, "com.example.mail");
        // Expected to start the component that the installed package declares.
        assertEquals("com.example.mail.Main", nextStarted().getComponent().getClassName());
        AppUtil.goAddContactForPhoneNumber(activity, "5550100");
        Intent contact = nextStarted();
        assertEquals(Intent.ACTION_INSERT, contact.getAction());
        assertEquals("5550100", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        AppUtil.startApp(activity, "com.example.missing");
        AppUtil.goAddContactForPhoneNumber(activity, "");
        assertNull(nextStarted());
    }

    @Test
    public void mailsCarryRecipientsSubjectAndTextAndNeedAMailApp() {
        AppUtil.composeEmail(activity, new String[]{"ann@example.com"}, "Hello", "One<br/>Two");
        // No mail app is registered yet, so with checking on nothing starts.
        assertNull(nextStarted());

        TestSupport.installMailApp();
        AppUtil.composeEmail(activity, new String[]{"ann@example.com"}, "Hello", "One<br/>Two");
        Intent mail = nextStarted();
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{"ann@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The HTML line break arrives as a real newline in a CharSequence extra.
        assertEquals("One\nTwo", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());

        AppUtil.composeEmailWithContent(activity, new String[]{"ben@example.com"}, "Hi");
        // This variant sets a fixed feedback subject of its own.
        assertEquals("Notification Announcer-Feedback", nextStarted().getStringExtra(Intent.EXTRA_SUBJECT));

        AppUtil.composeEmail(activity, "Hello", "Plain");
        mail = nextStarted();
        // The two-argument form sends to the feedback_email resource and keeps the text as a plain
        // String.
        assertArrayEquals(new String[]{activity.getString(R.string.feedback_email)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Plain", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
