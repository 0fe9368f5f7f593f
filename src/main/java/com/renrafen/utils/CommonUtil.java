package com.renrafen.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Context and package helpers shared by the utilities.
 */
public class CommonUtil {

    protected CommonUtil() {
    }

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * False for a null context and for an activity that is finishing or destroyed, so no UI is
     * shown on a screen that is going away.
     */
    public static boolean isValidateContext(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * An empty string when the package manager does not know this package.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
