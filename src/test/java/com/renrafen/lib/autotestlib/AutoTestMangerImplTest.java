/*
 * Tests the auto-test event logger. With a config database on external storage that enables this
 * package, events go into a testlog table and the latest one appears in an overlay TextView.
 * Without that file, nothing is created. setUp clears the manager's static open flag, database
 * helper and database name, because those statics outlive a single test.
 */
package com.renrafen.lib.autotestlib;

import static com.renrafen.announce.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.SystemClock;
import android.view.WindowManager;
import android.widget.TextView;

import com.renrafen.lib.autotestlib.db.DatabaseUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The library's package is instrumented so that its clock is the sandbox's, which the test sets. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.renrafen.lib.autotestlib")
public class AutoTestMangerImplTest {

    @Before
    public void setUp() {
        // Without this reset, a helper left by the first test would make the null check in the
        // second test meaningless.
        AutoTestMangerImpl.isOpenAutoTest = false;
        AutoTestMangerImpl.logDbHelper = null;
        AutoTestMangerImpl.DBNAME = null;
    }

    @Test
    public void aConfiguredAppStoresItsEventsAndShowsTheLatestInTheFloatWindow() {
        // Creates the config database at the path the library reads, with the table and columns it
        // queries. The one row enables both logging and the float view for this package.
        SQLiteDatabase config = SQLiteDatabase.openOrCreateDatabase(
                new File(Environment.getExternalStorageDirectory(), DatabaseUtils.TEST_CONFIG_DB_NAME), null);
        config.execSQL("CREATE TABLE AmberAppInfo (packageName TEXT, opentest INTEGER, openfloatview INTEGER)");
        config.execSQL("INSERT INTO AmberAppInfo VALUES (?, 1, 1)", new Object[]{app().getPackageName()});
        config.close();
        // Grants overlay permission so the float window can be added.
        ShadowSettings.setCanDrawOverlays(true);
        Calendar afternoon = Calendar.getInstance();
        afternoon.set(2030, Calendar.JANUARY, 2, 13, 5, 0);
        afternoon.set(Calendar.MILLISECOND, 0);
        // A fixed clock gives the exact "2030-01-02 13:05:00" expected both inside the value and
        // in the time column.
        SystemClock.setCurrentTimeMillis(afternoon.getTimeInMillis());
        AutoTestMangerImpl manager = new AutoTestMangerImpl();

        // A LinkedHashMap fixes the pair order, so the stored value reads "slot=banner&id=7", with
        // the library adding time= at the end.
        Map<String, String> pairs = new LinkedHashMap<>();
        pairs.put("slot", "banner");
        pairs.put("id", "7");
        manager.onSetAutoTestLog(app(), "open", pairs);
        // Stores a row with an empty value; the float view still shows "open" afterwards, so this
        // call does not update the window.
        manager.onSaveTestLogOnly(app(), "close");

        List<String> rows = new ArrayList<>();
        try (Cursor cursor = AutoTestMangerImpl.logDbHelper.getReadableDatabase()
                .rawQuery("SELECT eventName, eventValue, time FROM testlog", null)) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(0) + "|" + cursor.getString(1) + "|" + cursor.getString(2));
            }
        }
        assertEquals(List.of("open|slot=banner&id=7&time=2030-01-02 13:05:00|2030-01-02 13:05:00",
                "close||2030-01-02 13:05:00"), rows);
        WindowManager windowManager = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        // The first view added to the window manager is the float TextView.
        TextView floatView = (TextView) ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().get(0);
        assertEquals("2030-01-02 13:05:00\nopen\nslot=banner&id=7&time=2030-01-02 13:05:00", floatView.getText().toString());
    }

    @Test
    public void withoutTheConfigFileNothingIsStored() {
        new AutoTestMangerImpl().onSetAutoTestLog(app(), "open");

        // With no config file, no log database helper is ever created.
        assertNull(AutoTestMangerImpl.logDbHelper);
    }
}
