/*
 * Public static string fields holding SDK identifiers; they are not final, so any code can
 * reassign them at runtime.
 */
package com.renrafen.announce.utils;

public class Constant {
    public static String UMENG_SDK_SECRET_KEY = "YOUR_UMENG_SECRET_KEY";
    public static String BUGLY_SDK_APP_ID = "YOUR_BUGLY_APP_ID";
    public static String FACEBOOK_SDK_FACEBOOK_ID = "YOUR_FACEBOOK_APP_ID";
}
