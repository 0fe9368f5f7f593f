/*
 * Records test events into a SQLite table when a per-package config switches testing on. The first
 * logging call reads that config from a shared app-info database. If its opentest column is 1,
 * each call sets up the log database once, shows the event in a floating overlay when
 * openfloatview is 1 and the call is not log-only, and inserts a row of event name, joined values
 * and time. The four public entry points differ only in whether a map is given and whether the
 * overlay is skipped.
 */
package com.renrafen.lib.autotestlib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.renrafen.lib.autotestlib.db.DatabaseUtils;
import com.renrafen.lib.autotestlib.db.LogDbHelper;
import com.renrafen.lib.autotestlib.logfloat.FloatManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

@Keep
public class AutoTestMangerImpl extends AutoTestManger {

    /**
     * Both flags belong to the instance and only ever turn true, so setup and config reading each
     * happen once.
     */
    private boolean haveInit = false;
    private boolean haveInitTestConfig = false;
    /**
     * Public and static, so one helper is shared by every instance. A DBNAME set before the first
     * insert is used instead of the default path.
     */
    public static LogDbHelper logDbHelper;
    public static String DBNAME ;
    private FloatManager floatManager;
    /**
     * Static, so once any instance's config turns it on, it stays on for the process.
     */
    public static boolean isOpenAutoTest = false;//是否开启自动测试
    private boolean isShowFloatView = false;//是否显示浮窗
    /**
     * HH gives 24-hour clock values in the default locale.
     */
    public static final SimpleDateFormat ymdhhmmss = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    @Override
    protected void onSetAutoTestLog(Context context, String eventName, Map<String, String> map) {
        if (!haveInitTestConfig) {
            getTestConfig(context);
            // Set even when reading the config failed, so the read is not retried.
            haveInitTestConfig = true;
        }
        if (isOpenAutoTest) {
            initAutoTest(context);
            onSaveLogData(context, eventName, map, false);
        }
    }

    @Override
    public void onSetAutoTestLog(Context context, String eventName) {
        if (!haveInitTestConfig) {
            getTestConfig(context);
            haveInitTestConfig = true;
        }
        if (isOpenAutoTest) {
            initAutoTest(context);
            onSaveLogData(context, eventName, null, false);
        }
    }

    @Override
    public void onSaveTestLogOnly(Context context, String eventName, Map<String, String> map) {
        if (!haveInitTestConfig) {
            getTestConfig(context);
            haveInitTestConfig = true;
        }
        if (isOpenAutoTest) {
            initAutoTest(context);
            onSaveLogData(context, eventName, map, true);
        }
    }

    @Override
    public void onSaveTestLogOnly(Context context, String eventName) {
        if (!haveInitTestConfig) {
            getTestConfig(context);
            haveInitTestConfig = true;
        }
        if (isOpenAutoTest) {
            initAutoTest(context);
            onSaveLogData(context, eventName, null, true);
        }
    }

    /**
     * Pairs are joined with "&": {a=1, b=2} gives "a=1&b=2&time=...". A null map stores
     * an empty value with no time suffix.
     */
    private void onSaveLogData(Context context, String eventName, Map<String, String> map, boolean isOnlySaveLog) {
        LogBean logBean = new LogBean();
        logBean.setEventName(eventName);

        Date currentTime = new Date(System.currentTimeMillis());
        String timestring = ymdhhmmss.format(currentTime);
        StringBuffer eventValue = new StringBuffer();
        if (map != null) {
            for (String key : map.keySet()) {
                String value = map.get(key);
                eventValue.append(eventValue.length() > 0 ? "&" : "").append(key + "=" + value);
            }
            eventValue.append("&time=" + timestring);
        }
        logBean.setEventValue(eventValue.toString());
        logBean.setTime(timestring);
        // Log-only calls skip the overlay but still write the row.
        if (!isOnlySaveLog) {
            if (isShowFloatView) {
                if (floatManager == null) {
                    floatManager = new FloatManager(context);

                }
                floatManager.createOrUpdateView(context, logBean);//显示浮窗信息
            }
        }
        // Created on demand if no helper exists yet.
        if (logDbHelper == null) {
            initDataBase(context);
        }
        SQLiteDatabase sqLiteDatabase = logDbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // Prefixing an empty string turns a null event name into the text null instead of a null
        // column value.
        contentValues.put("eventName", "" + eventName);
        contentValues.put("eventValue", "" + eventValue.toString());
        contentValues.put("time", "" + timestring);
        sqLiteDatabase.insert("testlog", null, contentValues);
        // The database is opened and closed around each single insert.
        sqLiteDatabase.close();


    }


    private void initDataBase(Context context) {
        if (TextUtils.isEmpty(DBNAME)) {
            // The default path is a databases folder under the app-specific external files
            // directory, ending in LogBean.db.
            DBNAME = context.getExternalFilesDir("") + "/databases/" + "LogBean" + ".db";
        }
        logDbHelper = new LogDbHelper(context, DBNAME);
    }

    private void initAutoTest(Context context) {
        if (!haveInit) {
            initDataBase(context);
            haveInit = true;
            if (isShowFloatView) {
                floatManager = new FloatManager(context);
                // Overlay permission is requested only when the float view is enabled and drawing
                // overlays is not yet allowed.
                if (!FloatManager.canDrawOverlayViews(context)) {
                    FloatManager.applyCommonPermission(context);
                }
            }

        }

    }

    private void getTestConfig(Context context) {
        try {
            // Any row for this package with a column equal to 1 turns that switch on. No row
            // leaves both switches as they were, and exceptions are printed and swallowed.
            SQLiteDatabase appInfos = DatabaseUtils.openDataBase();
            if (appInfos != null) {
                Cursor cursor = appInfos.rawQuery("select * from " +
                        "AmberAppInfo where packageName=?", new String[]{context.getPackageName()});
                if (cursor.moveToFirst()) {
                    do {
                        int isopentest = cursor.getInt(cursor.getColumnIndex("opentest"));
                        int isopenFloatMonitor = cursor.getInt(cursor.getColumnIndex("openfloatview"));
                        if (isopentest == 1) {
                            isOpenAutoTest = true;
                        }
                        if (isopenFloatMonitor == 1) {
                            isShowFloatView = true;
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
