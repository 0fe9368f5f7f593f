/*
 * Static helpers that hand work to other apps through implicit intents: opening an app's store
 * listing, composing feedback email, adding a contact, launching another package and opening a
 * developer page, plus a reflective switch for the hidden-API warning on Android 9 and later.
 * Every launcher adds FLAG_ACTIVITY_NEW_TASK, so callers may pass an application or service
 * Context, not only an Activity. Failures are caught inside each method, so callers get no signal
 * when nothing opened. Package name, app name and context checks come from CommonUtil, and
 * DeviceUtil decides the email body format.
 */
package com.renrafen.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 应用相关的工具类
 */
public class AppUtil {

    private AppUtil() {
        // can not new
    }

    public static String getPackageName(Context context) {
        return CommonUtil.getAppPackageName(context);
    }

    /**
     * Opens the calling app's own store listing, using the package name CommonUtil reports for the
     * context.
     */
    public static void goGooglePlayMarket(Context context) {
        String packageName = getPackageName(context);
        goGooglePlayMarket(context, packageName);
    }

    /**
     * 直接跳转到对应应用的GP商店
     *
     * @param context
     * @param packageName
     */
    public static void goGooglePlayMarket(Context context, String packageName) {
        // Stays true only if the store-app launch returns without throwing; a false value selects
        // the web fallback below.
        boolean isSuccess = true;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            Uri marketUri = Uri.parse("market://details?id=" + packageName);
            // setPackage pins the intent to the Google Play Store app, so when that app is missing
            // or disabled, startActivity throws instead of offering a chooser, which routes
            // control to the fallback.
            intent.setData(marketUri).setPackage("com.android.vending");
            context.startActivity(intent);

            Log.d("ROWAN", "goGooglePlayMarket: market://details?id=" + packageName);

        } catch (Exception e) {
            isSuccess = false;
        }

        if (!isSuccess) {
            // Play Store app unavailable, fall back to the browser
            try {
                // The same listing as an https URL, handled by any browser; exceptions here are
                // swallowed, so if neither route works the call does nothing.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                        + packageName));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(intent);

                Log.d("ROWAN", "goGooglePlayMarket: https://play.google.com/store/apps/details?id="
                        + packageName);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Opens an email composer addressed to mailTo with the given subject. The body is a plain
     * string when DeviceUtil.isMiui is true; otherwise content is parsed as HTML, so tags such as
     * <br/> become line breaks. EvaluationGuideDialog calls this with HTML built by its
     * IEvaluationOperate.
     */
    public static void composeEmail(Context mContext, String[] mailTo, String subject, String content) {
        try {
            // ACTION_SENDTO with a mailto: URI limits the possible handlers to email apps.
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setType("text/html")
                    .setData(Uri.parse("mailto:"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .putExtra(Intent.EXTRA_EMAIL, mailTo)
                    .putExtra(Intent.EXTRA_SUBJECT, subject);

            if (DeviceUtil.isMiui(mContext)) {
                intent.putExtra(Intent.EXTRA_TEXT, content);
            } else {
                intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(content));
            }

            // Starting only when some activity resolves avoids the ActivityNotFoundException that
            // startActivity would throw with no email app; in that case the method silently does
            // nothing.
            if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                mContext.startActivity(intent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same flow as the four-argument composeEmail, but the subject is built here as the app name,
     * a hyphen and the email_feedback string, matching DefaultEvaluationOperate.getEmailSubject.
     */
    public static void composeEmailWithContent(Context mContext, String[] mailTo, String content) {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setType("text/html")
                    .setData(Uri.parse("mailto:"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .putExtra(Intent.EXTRA_EMAIL, mailTo)
                    .putExtra(Intent.EXTRA_SUBJECT, CommonUtil.getAppName(mContext) + "-"
                            + mContext.getResources().getString(R.string.email_feedback));

            if (DeviceUtil.isMiui(mContext)) {
                intent.putExtra(Intent.EXTRA_TEXT, content);
            } else {
                intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(content));
            }

            if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                mContext.startActivity(intent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 发送Email，调用系统进行发送邮件.
     *
     * @param mContext
     * @param subject
     * @param content
     */
    public static void composeEmail(Context mContext, String subject, String content) {
        // Unlike the other composers, this one returns early when CommonUtil rejects the context,
        // always addresses the feedback_email resource, sends content as a raw string with no HTML
        // parsing, and prints rather than hides exceptions.
        try {
            if (!CommonUtil.isValidateContext(mContext)) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setType("text/html")
                    .setData(Uri.parse("mailto:"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .putExtra(Intent.EXTRA_EMAIL, new String[]{mContext.getString(R.string.feedback_email)})
                    .putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, content);
            if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                mContext.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void goAddContactForPhoneNumber(Context context, String phoneNumber) {
        try {
            // A null context or an empty or null number ends the call before any intent is built.
            if (context == null || TextUtils.isEmpty(phoneNumber)) {
                return;
            }

            // Targets the contacts provider's contacts directory with an insert action, so that a
            // contacts editor opens prefilled with the number.
            Intent intent = new Intent(Intent.ACTION_INSERT, Uri.withAppendedPath(Uri.parse("content://com.android.contacts"), "contacts"));

            // limit item to display while saving
            intent.setType("vnd.android.cursor.dir/person");
            intent.setType("vnd.android.cursor.dir/contact");
            intent.setType("vnd.android.cursor.dir/raw_contact");

            // add data to populate
            intent.putExtra(android.provider.ContactsContract.Intents.Insert.PHONE, phoneNumber);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 启动其它嚯应用
     *
     * @param context
     * @param packageName
     */
    public static void startApp(Context context, String packageName) {
        try {
            // The lookup yields the launcher intent of packageName; any exception from looking it
            // up or starting it is printed and swallowed.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳到浏览器至团队GP下的其它应用
     *
     * @param context
     */
    public static void goGpCallerTeamPage(Context context) {
        try {
            // Opens the team's developer page on the Google Play web store in whatever app handles
            // the URL.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=EXAMPLE.STUDIO"));

            // setFlags replaces any existing flags rather than adding to them, leaving only
            // FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭9.0系统的警告弹框
     */
    public static void closeAndroidPDialog(){
        // Below API level 28 the method does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        try {
            // Looks up the hidden PackageParser$Package constructor and marks it accessible; any
            // failure is printed and the second block still runs.
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Reads the current ActivityThread through its hidden static accessor and sets its
            // mHiddenApiWarningShown field to true, so the platform treats its hidden-API warning
            // as already shown for this process. Each reflective step can throw where the member
            // is absent; the exception is printed and nothing else changes.
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
