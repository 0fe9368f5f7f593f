package com.renrafen.lib.autotestlib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * The test-event log, a database at the given path with one table, testlog.
 */
public class LogDbHelper extends SQLiteOpenHelper {

    public LogDbHelper(Context context, String path) {
        super(context, path, null, 1);
        // The path lies outside the app's database folder, which SQLite does not create.
        File parent = new File(path).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE testlog (eventName TEXT, eventValue TEXT, time TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
