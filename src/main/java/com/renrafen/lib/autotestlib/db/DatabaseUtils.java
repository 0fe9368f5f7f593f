package com.renrafen.lib.autotestlib.db;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;

/**
 * Opens the test configuration that the test tools put on external storage. Its table AmberAppInfo
 * holds, per packageName, the opentest and openfloatview flags.
 */
public class DatabaseUtils {

    public static final String TEST_CONFIG_DB_NAME = "AmberAutoTest.db";

    private DatabaseUtils() {
    }

    /**
     * Read-only; null when the file is absent.
     */
    public static SQLiteDatabase openDataBase() {
        File file = new File(Environment.getExternalStorageDirectory(), TEST_CONFIG_DB_NAME);
        if (!file.exists()) {
            return null;
        }
        return SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
    }
}
