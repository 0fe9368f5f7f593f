/*
 * Base for settings stored in one SharedPreferences file. The constructor opens the file whose
 * name and mode the subclass's getTabName and getTabMode answer, and the getConfig and setConfig
 * overloads read and write long, int and boolean values under string keys.
 */
package com.renrafen.lib.storage.impl;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value settings kept in the SharedPreferences file that a subclass names with getTabName and
 * getTabMode.
 */
public abstract class AbsConfigSharedPreference {

    private final SharedPreferences mSharedPreferences;

    public AbsConfigSharedPreference(Context context) {
        // getTabName and getTabMode run from this constructor, before the subclass's fields are
        // initialized, so they must not read those fields.
        mSharedPreferences = context.getSharedPreferences(getTabName(context), getTabMode(context));
    }

    protected abstract String getTabName(Context context);

    protected abstract int getTabMode(Context context);

    protected long getConfig(Context context, String key, long defValue) {
        // A key stored with a different type makes SharedPreferences throw ClassCastException
        // instead of answering defValue.
        return mSharedPreferences.getLong(key, defValue);
    }

    protected int getConfig(Context context, String key, int defValue) {
        return mSharedPreferences.getInt(key, defValue);
    }

    protected boolean getConfig(Context context, String key, boolean defValue) {
        return mSharedPreferences.getBoolean(key, defValue);
    }

    protected void setConfig(Context context, String key, long value) {
        // apply changes memory at once and writes to disk in the background, so a read right after
        // sees the new value.
        mSharedPreferences.edit().putLong(key, value).apply();
    }

    protected void setConfig(Context context, String key, int value) {
        mSharedPreferences.edit().putInt(key, value).apply();
    }

    protected void setConfig(Context context, String key, boolean value) {
        mSharedPreferences.edit().putBoolean(key, value).apply();
    }
}
