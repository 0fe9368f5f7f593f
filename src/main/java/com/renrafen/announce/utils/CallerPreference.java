/*
 * Reads and writes six boolean flags in one private SharedPreferences file: a first-open-guide
 * marker and switches for overall, call, SMS, app and vibrate. Every getter returns true when its
 * key has never been written, so all switches start out on and the guide counts as not yet shown.
 * Setters use apply(), which updates the in-memory values at once and writes to disk in the
 * background, so a getter called right after a setter already sees the new value.
 */
package com.renrafen.announce.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class CallerPreference {
    /**
     * Renaming the file name or any key leaves the saved values unread, and every flag falls back
     * to its default of true.
     */
    private static final String SP_NAME = "call_announce";
    private static final String FIRST_OPEN_GUIDE = "first_open_guide";
    private static final String OVERALL_SWITCH = "overall_switch";
    private static final String CALL_SWITCH = "call_switch";
    private static final String SMS_SWITCH = "sms_switch";
    private static final String APP_SWITCH = "app_switch";
    private static final String VIBRATE_SWITCH = "vibrate_switch";

    /**
     * Stays true until updateFirstOpenGuide runs; no method in this class writes true back.
     */
    public static boolean isFirstOpenGuide(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(FIRST_OPEN_GUIDE, true);
    }

    /**
     * One-way switch: after this call, isFirstOpenGuide returns false on every later read.
     */
    public static void updateFirstOpenGuide(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putBoolean(FIRST_OPEN_GUIDE, false).apply();
    }

    /**
     * The overall switch has its own key, separate from the call, SMS, app and vibrate switches;
     * none of these methods combines them.
     */
    public static boolean getOverallChecked(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(OVERALL_SWITCH, true);
    }

    public static void setOverallChecked(Context context, boolean isChecked) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putBoolean(OVERALL_SWITCH, isChecked).apply();
    }

    public static boolean getVibrateChecked(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(VIBRATE_SWITCH, true);
    }

    public static void setVibrateChecked(Context context, boolean isChecked) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putBoolean(VIBRATE_SWITCH, isChecked).apply();
    }

    public static boolean getCallChecked(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(CALL_SWITCH, true);
    }

    public static void setCallChecked(Context context, boolean isChecked) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putBoolean(CALL_SWITCH, isChecked).apply();
    }

    public static boolean getSmsChecked(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(SMS_SWITCH, true);
    }

    public static void setSmsChecked(Context context, boolean isChecked) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putBoolean(SMS_SWITCH, isChecked).apply();
    }

    public static boolean getAppChecked(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(APP_SWITCH, true);
    }

    public static void setAppChecked(Context context, boolean isChecked) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putBoolean(APP_SWITCH, isChecked).apply();
    }
}
