/*
 * Keeps one checked flag per package name in a single SQLite table that is created on first open,
 * and reads and writes it through static methods. getDatabase builds the open helper lazily on the
 * application instance, so AnnounceApplication.onCreate must have run first. insertAppInfo adds a
 * package as unchecked without touching an existing row, changeSwitchStatus overwrites the row,
 * and queryAppChecked reads it back.
 */
package com.renrafen.announce.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renrafen.announce.AnnounceApplication;
import com.renrafen.announce.bean.AppInfo;

/**
 * Stores, per package, whether its notifications are announced. One row per package; the database
 * is opened through the application instance, so callers pass no context.
 */
public class DatabaseTools {
    private static final String DB_NAME = "announce.db";
    private static final String TABLE_APP = "app_info";
    private static final String COLUMN_PACKAGE = "package_name";
    private static final String COLUMN_CHECKED = "checked";

    private static SQLiteOpenHelper sHelper;

    private DatabaseTools() {
    }

    /**
     * It is synchronized so two threads cannot both see a null helper and build two. Each call
     * answers the helper's writable database, which the helper keeps open between calls.
     */
    private static synchronized SQLiteDatabase getDatabase() {
        if (sHelper == null) {
            sHelper = new SQLiteOpenHelper(AnnounceApplication.getInstance(), DB_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // package_name is the primary key, which lets CONFLICT_IGNORE and
                    // CONFLICT_REPLACE below act per package.
                    db.execSQL("CREATE TABLE " + TABLE_APP + " (" + COLUMN_PACKAGE + " TEXT PRIMARY KEY, "
                            + COLUMN_CHECKED + " INTEGER NOT NULL DEFAULT 0)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return sHelper.getWritableDatabase();
    }

    /**
     * A new app starts unchecked; an app already stored keeps the user's choice.
     */
    public static void insertAppInfo(AppInfo appInfo) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_PACKAGE, appInfo.getPackageName());
        values.put(COLUMN_CHECKED, 0);
        getDatabase().insertWithOnConflict(TABLE_APP, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * An unknown package reads as unchecked.
     */
    public static boolean queryAppChecked(String packageName) {
        try (Cursor cursor = getDatabase().query(TABLE_APP, new String[]{COLUMN_CHECKED},
                COLUMN_PACKAGE + "=?", new String[]{packageName}, null, null, null)) {
            // Column 0 is checked, the only column requested; any stored value other than 1 reads
            // as false.
            return cursor.moveToFirst() && cursor.getInt(0) == 1;
        }
    }

    public static void changeSwitchStatus(String packageName, boolean checked) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_PACKAGE, packageName);
        values.put(COLUMN_CHECKED, checked ? 1 : 0);
        // CONFLICT_REPLACE deletes the package's existing row and inserts this one, so a package
        // never stored before is added as well.
        getDatabase().insertWithOnConflict(TABLE_APP, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
