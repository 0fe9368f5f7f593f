/*
 * Reads and writes the rating prompt's state, and a theme counter, in one private
 * SharedPreferences file; each getter returns a fixed default when its key was never written. The
 * evaluation classes use it to decide whether the rating dialog may appear and to record that it
 * appeared or was answered. Writes go through apply(), so reads in the same process see them at
 * once while the disk write happens asynchronously.
 */
package com.renrafen.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class UtilsPreference {

    private static final String SP_NAME = "utils_preference";
    private static final String IS_APP_EVALUATED = "isAppEvaluated";
    private static final String KEY_EVALUATION_DIALOG_SHOW_TIME = "evaluation_dialog_show_time";
    private static final String KEY_THEME_SET_TIMES = "KEY_THEME_SET_TIMES";
    private static final String IS_FIRST_SHOW_EVALUATED = "is_first_show_evaluated";


    /**
     * 保存是否点击过
     *
     * @param context
     * @param result
     */
    public static void setHasAppEvaluate(Context context,
                                         boolean result) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putBoolean(IS_APP_EVALUATED, result).apply();
    }

    /**
     * 获取是否显示评价弹框的状态
     *
     * @param context
     * @return
     */
    public static boolean isAppHasEvaluated(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // False until setHasAppEvaluate stores a value; EvaluationGuideDialog stores true after
        // its confirm button is pressed.
        return sp.getBoolean(IS_APP_EVALUATED, false);
    }

    public static void setEvaluationDialogShowTime(Context context, long time) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putLong(KEY_EVALUATION_DIALOG_SHOW_TIME, time).apply();
    }

    public static long getEvaluationDialogShowTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Returns 0 when the dialog has never been created; EvaluationGuideDialog writes the
        // current time in onCreate.
        return sp.getLong(KEY_EVALUATION_DIALOG_SHOW_TIME, 0);
    }


    public static long getThemeSetTimes(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Defaults to 1, not 0, when nothing was stored.
        long times = sp.getLong(KEY_THEME_SET_TIMES, 1l);
        return times;
    }

    /**
     * Stores the count passed in and returns it unchanged; any increment is left to the caller.
     */
    public static long updateThemeSetTimes(Context context, long times) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putLong(KEY_THEME_SET_TIMES, times).apply();
        return times;
    }


    public static boolean isFirstShowEvaluate(Context context) {
        // True until updateFirstShowEvaluate writes false, after which it stays false for as long
        // as the stored preferences last.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean(IS_FIRST_SHOW_EVALUATED, true);
    }

    public static void updateFirstShowEvaluate(Context context) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putBoolean(IS_FIRST_SHOW_EVALUATED, false).apply();
    }
}
