/*
 * Checks that the switch stored for a package survives inserting the same app again, and that a
 * newly inserted app or a never-inserted package reads as unchecked.
 */
package com.renrafen.announce.dao;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renrafen.announce.TestSupport;
import com.renrafen.announce.bean.AppInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseToolsTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test so no switch stored by an earlier test can make these assertions
        // depend on test order.
        TestSupport.resetAppState();
    }

    @Test
    public void aStoredChoiceSurvivesReInsertAndNewOrUnknownAppsAreUnchecked() {
        AppInfo mail = new AppInfo();
        mail.setPackageName("com.example.mail");
        AppInfo clock = new AppInfo();
        clock.setPackageName("com.example.clock");

        DatabaseTools.insertAppInfo(mail);
        DatabaseTools.changeSwitchStatus("com.example.mail", true);
        // The second insert of the same package must keep the true just stored, not reset it.
        DatabaseTools.insertAppInfo(mail);
        DatabaseTools.insertAppInfo(clock);

        assertTrue(DatabaseTools.queryAppChecked("com.example.mail"));
        assertFalse(DatabaseTools.queryAppChecked("com.example.clock"));
        assertFalse(DatabaseTools.queryAppChecked("com.example.unknown"));
    }
}
