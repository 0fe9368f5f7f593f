/*
 * Builds the list of launchable apps installed on the device, leaving out this app itself, and
 * passes each entry to DatabaseTools.insertAppInfo. The list is sorted so that non-system apps
 * come before system apps. getAppInfo keeps its result in the static listCache, so getAppInfoCache
 * can return it later without scanning again; the cache is null until getAppInfo has run once.
 * getAppPackageNameList does a separate, unfiltered scan that returns bare package names.
 * isNotificationEnabled uses reflection on AppOpsManager to ask whether a given package may post
 * notifications.
 */
package com.renrafen.announce.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.renrafen.announce.bean.AppInfo;
import com.renrafen.announce.dao.DatabaseTools;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppInfoProvider {
    /**
     * Names of the hidden AppOpsManager field and method that isNotificationEnabled looks up by
     * reflection; if either is absent, the catch blocks turn the failure into a false result.
     */
    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";
    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";

    /**
     * Shared PackageManager, reassigned from the given context on every getAppInfo call.
     */
    private static PackageManager mPm;
    /**
     * Last sorted list built by getAppInfo; it is replaced as a whole on each call and is null
     * before the first call.
     */
    private static List<AppInfo> listCache;

    public static List<AppInfo> getAppInfo(Context context) {
        mPm = context.getPackageManager();
        // Return a List of all packages that are installed on the device.
        List<ApplicationInfo> appInfos = mPm.getInstalledApplications(PackageManager.GET_META_DATA);
        List<AppInfo> appInfoList = new ArrayList<>();
        for (ApplicationInfo packageInfo : appInfos) {
            if (mPm.getLaunchIntentForPackage(packageInfo.packageName) == null) {
                // Skip apps that have no launcher intent.
                continue;
            }
            // ignore this app itself.
            if (CommonUtil.getAppPackageName(context).equals(packageInfo.packageName)) {
                continue;
            }

            AppInfo appInfo = new AppInfo();
            // System apps get weight 0 and user apps get weight 1; the comparator below puts
            // higher weights first.
            if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                // Put system apps behind.
                appInfo.setWeights(0);
            } else {
                appInfo.setWeights(1);
            }
            appInfo.setIcon(packageInfo.loadIcon(mPm));
            appInfo.setName(packageInfo.loadLabel(mPm).toString());
            appInfo.setPackageName(packageInfo.packageName);
            appInfo.setUid(packageInfo.uid);
            appInfoList.add(appInfo);
            // The insert happens while the list is being built, so the database calls follow
            // install-list order, not the sorted order; every call to getAppInfo repeats the
            // insert for each app.
            DatabaseTools.insertAppInfo(appInfo);
        }
        // Sorts by weight, highest first: compare(userApp, systemApp) sees 1 > 0 and returns -1,
        // so the user app goes first. Collections.sort is stable, so apps with equal weight keep
        // the order the package manager returned.
        Collections.sort(appInfoList, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo o1, AppInfo o2) {
                int result = 1;
                if (o1.getWeights() < o2.getWeights()) {
                    result = 1;
                } else if (o1.getWeights() > o2.getWeights()) {
                    result = -1;
                } else {
                    result = 0;
                }
                return result;
            }
        });
        // The cache holds this very list object, so a caller that changes the returned list also
        // changes what getAppInfoCache returns.
        listCache = appInfoList;
        return appInfoList;
    }

    public static List<AppInfo> getAppInfoCache() {
        return listCache;
    }

    /**
     * Creates a context for the target package and gets its AppOpsManager. It reads the static
     * OP_POST_NOTIFICATION op code and calls checkOpNoThrow(op, uid, pkgName), returning true only
     * for MODE_ALLOWED. Each listed exception is caught and printed, and the result stays false.
     */
    private static boolean isNotificationEnabled(Context context, String pkgName, int uid) {
        boolean noticeBarSwitch = false;
        try {
            Context appContext = context.createPackageContext(pkgName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            AppOpsManager appOpsManager = (AppOpsManager) appContext.getSystemService(Context.APP_OPS_SERVICE);
            Class appOperationManager = Class.forName(AppOpsManager.class.getName());

            Method method = appOperationManager
                    .getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);

            Field opPostNotification = appOperationManager
                    .getDeclaredField(OP_POST_NOTIFICATION);
            // The field is static, so Field.get ignores the object argument passed to it.
            int value = (int) opPostNotification.get(Integer.class);

            Integer invoke = (Integer) method.invoke(appOpsManager,
                    value, uid, pkgName);
            noticeBarSwitch = (invoke == AppOpsManager.MODE_ALLOWED);
        } catch (InvocationTargetException e) {
            Log.e("ERROR", "isNotificationEnabled: " + e.getMessage() );
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch ( PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return noticeBarSwitch;
    }

    /**
     * Unlike getAppInfo, this passes flags 0 and does no filtering. System apps, apps with no
     * launcher entry and this app itself are all included, and neither the cache nor the database
     * is touched.
     */
    public static List<String> getAppPackageNameList(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Return a List of all packages that are installed on the device.
        List<ApplicationInfo> appInfos = packageManager.getInstalledApplications(0);
        List<String> packageNames = new ArrayList<String>();
        for (ApplicationInfo packageInfo : appInfos) {
            packageNames.add(packageInfo.packageName);
        }

        return packageNames;
    }
}
