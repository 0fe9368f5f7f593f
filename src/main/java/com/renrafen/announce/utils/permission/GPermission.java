/*
 * Singleton wrapper around the PermissionsDog library. Its private constructor runs once, when
 * Holder is first loaded through getInstance, and registers checkers and schedulers for
 * notification-listener and notification-policy access. That lets those access strings go through
 * the same chain API as runtime permissions. The request methods build a chain whose rationale
 * bundle comes from the app's tip strings and pass results to the caller's callbacks. The query
 * methods report what is already held, and hasAllMustCheckPermissions combines several of them
 * into one check.
 */
package com.renrafen.announce.utils.permission;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationManagerCompat;

import arch.talent.permissions.PermissionCallbacks;
import arch.talent.permissions.PermissionsDog;
import arch.talent.permissions.RationaleCallbacks;
import arch.talent.permissions.impls.DefaultUIFactory;
import arch.talent.permissions.proto.FeaturePermissionScheduler;
import arch.talent.permissions.proto.PermissionChecker;
import arch.talent.permissions.proto.PermissionConfigurator;

import com.renrafen.announce.R;
import com.renrafen.announce.utils.permission.permission.AccessNotificationPolicyFeatureScheduler;
import com.renrafen.announce.utils.permission.permission.AccessNotificationPolicyPermissionChecker;
import com.renrafen.announce.utils.permission.permission.NotificationListenerServiceFeatureScheduler;
import com.renrafen.announce.utils.permission.permission.NotificationListenerServicePermissionChecker;

import java.util.List;

public class GPermission {

    /**
     * This string is both a settings intent action, used by requestAccessNotification, and the
     * permission name given to the chain in requestNotificationListenerServiceEnabled.
     */
    public static final String ACTION_NOTIFICATION_LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";
    public static final String NOTIFICATION_POLICY_ACCESS_SETTINGS = "android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS";
    public static final String ACCESS_NOTIFICATION_POLICY = "android.permission.ACCESS_NOTIFICATION_POLICY";

    /**
     * Each add(1, x) pushes the current index-1 entry right. After both calls, the
     * notification-policy entry sits at index 1 and the listener entry at index 2, both after
     * whatever was at index 0. Each list must already hold at least one element, or add(1, …)
     * throws IndexOutOfBoundsException.
     */
    private GPermission() {
        PermissionsDog.configEnginePreBoost(new PermissionConfigurator() {
            @Override
            public void configPermissionChecker(@NonNull List<PermissionChecker> list) {
                list.add(1,new NotificationListenerServicePermissionChecker());
                list.add(1,new AccessNotificationPolicyPermissionChecker());
            }

            @Override
            public void configFeatureScheduler(@NonNull List<FeaturePermissionScheduler> list) {
                list.add(1,new NotificationListenerServiceFeatureScheduler());
                list.add(1,new AccessNotificationPolicyFeatureScheduler());
            }
        });
    }

    /**
     * Holder is initialized only on first access, and JVM class initialization guarantees that
     * exactly one instance is built, even across threads.
     */
    public static GPermission getInstance() {
        return Holder.sINSTANCE;
    }

    /**
     * Main chain: access below API 23 is off, retry and rationale counts are 0, a notice is given
     * on permanent denial, and the rationale is shown automatically. autoGrantBlock goes to
     * runOnGrantedBeforeRequest; the shorter overloads pass null for it. Note which bundle goes
     * where: permissionGrantBundle is the rationale bundle and permissionBundle is the
     * app-settings bundle.
     */
    public void requestPermissions(Context context, final String[] permissions, Bundle permissionGrantBundle, Bundle permissionBundle , RationaleCallbacks rationCallbacks, PermissionCallbacks permissionCallbacks, Runnable autoGrantBlock) {
        PermissionsDog.getDefault().newChain(context)
                .accessBelowApi23(false)
                .accurateCompatEnable(false)
                .rationaleBundle(permissionGrantBundle)
                .maxRetryCount(0)
                .maxRationCount(0)
                .appSettingsBundle(permissionBundle)
                .noticeOnDeniedPermanently(true)
                .showRationAutomic(true)
                .requestPermissions(permissions)
                .addFlags(8)
                .runOnGrantedBeforeRequest(autoGrantBlock)
                .rationCallbacks(rationCallbacks)
                .callback(permissionCallbacks)
                .build().request();
    }

    /**
     * Same as the next overload, with no autoGrantBlock.
     */
    public void requestPermissions(Context context, final String[] permissions, RationaleCallbacks rationCallbacks, PermissionCallbacks permissionCallbacks, String title) {
        requestPermissions(context, permissions, rationCallbacks, permissionCallbacks,title,null);
    }
    /**
     * Passes null as the rationale bundle. The tip dialog built from the shared title, positive
     * and negative strings, with the caller's title as its message, goes in the app-settings slot.
     */
    public void requestPermissions(Context context, final String[] permissions, RationaleCallbacks rationaleCallbacks, PermissionCallbacks permissionCallbacks, String title, Runnable autoGrantBlock) {
        requestPermissions(context, permissions, null, DefaultUIFactory.toDefaultRationBundle(
                context.getString(R.string.permission_tip_title),
                context.getString(R.string.permission_tip_positive),
                context.getString(R.string.permission_tip_negative),
        title, 0),rationaleCallbacks,permissionCallbacks,autoGrantBlock);
    }



    /**
     * Wraps the single permission in a one-element array and uses the multi-permission path.
     */
    public void requestPermission(Context context, final String permission, RationaleCallbacks rationaleCallbacks, PermissionCallbacks permissionCallbacks, String title, Runnable autoGrantBlock) {
        requestPermissions(context, new String[]{permission}, rationaleCallbacks, permissionCallbacks, title, autoGrantBlock);
    }

    public void requestPermission(Context context, final String permission, RationaleCallbacks rationaleCallbacks, PermissionCallbacks permissionCallbacks, String title) {
        requestPermission(context, permission, rationaleCallbacks, permissionCallbacks,title,null);
    }


    /**
     * Unlike the general path, the rationale is not shown automatically, the notification-policy
     * tip goes in the rationale bundle rather than the app-settings bundle, and maxRationCount is
     * left at the library default.
     */
    public void requestAccessNotificationPolicy(Context context, RationaleCallbacks rationaleCallback, PermissionCallbacks permissionCallbacks) {
        PermissionsDog.getDefault().newChain(context)
                .addFlags(8)
                .requestPermissions(ACCESS_NOTIFICATION_POLICY)
                .rationCallbacks(rationaleCallback)
                .callback(permissionCallbacks)
                .showRationAutomic(false)
                .rationaleBundle(DefaultUIFactory.toDefaultRationBundle(
                        context.getString(R.string.permission_tip_title),
                        context.getString(R.string.permission_tip_positive),
                        context.getString(R.string.permission_tip_negative),
                        context.getString(R.string.permission_grant_tip_access_notification_policy), 0))
                .maxRetryCount(0)
                .noticeOnDeniedPermanently(true)
                .build().request();
    }

    /**
     * Opens the system listener settings screen directly, with no callback. Whether access was
     * turned on has to be checked afterwards with isNotificationServiceEnable.
     */
    public void requestAccessNotification(Context context) {
        context.startActivity(new Intent(ACTION_NOTIFICATION_LISTENER_SETTINGS));
    }

    /**
     * True only if this app's own package is among the packages that currently have
     * notification-listener access.
     */
    public boolean isNotificationServiceEnable(Context context) {
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    public boolean hasPermission(Context context, String permission) {
        return PermissionsDog.hasPermission(context,0,permission);
    }

    public boolean hasPermissions(Context context, String... permission) {
        return PermissionsDog.hasPermissions(context, permission);
    }

    /**
     * True on API 24 and above.
     */
    public boolean isNeedNotificationPolicyAccess() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * Below API 24 this returns true without asking the system, so callers treat older devices as
     * already granted.
     */
    public boolean isNotificationPolicyAccessGranted(Context context) {
        if (!isNeedNotificationPolicyAccess()) {
            return true;
        }
        return ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).isNotificationPolicyAccessGranted();
    }

    /**
     * && binds tighter than ||, so this is true for API 21 to 25 or exactly 28. It is false for 20
     * and below, for 26 and 27, and for 29 and up. Example: at API 27 the first clause fails and
     * 27 is not 28, so the result is false.
     */
    public boolean isNeedNotificationListenerService(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.P;
    }

    /**
     * Same shape as requestAccessNotificationPolicy, but it requests listener access with the
     * listener tip text and does not add flag 8.
     */
    public void requestNotificationListenerServiceEnabled(Context context, RationaleCallbacks rationaleCallbacks, PermissionCallbacks permissionCallbacks) {
        PermissionsDog.getDefault().newChain(context)
                .requestPermissions(ACTION_NOTIFICATION_LISTENER_SETTINGS)
                .rationCallbacks(rationaleCallbacks)
                .callback(permissionCallbacks)
                .showRationAutomic(false)
                .rationaleBundle(
                        DefaultUIFactory.toDefaultRationBundle(context.getString(R.string.permission_tip_title),
                                context.getString(R.string.permission_tip_positive),
                                context.getString(R.string.permission_tip_negative),
                                context.getString(R.string.permission_grant_tip_notification_listener_service), 0))
                .maxRetryCount(0)
                .noticeOnDeniedPermanently(true)
                .build().request();
    }
    
    /**
     * Requires READ_PHONE_STATE, READ_CALL_LOG and CALL_PHONE, plus ANSWER_PHONE_CALLS on API 26
     * and up, plus an enabled listener wherever isNeedNotificationListenerService is true.
     * Example: API 27 checks all four permissions but skips the listener, while API 28 checks
     * both. Notification-policy access is never part of this check, and evaluation stops at the
     * first false.
     */
    public boolean hasAllMustCheckPermissions(Context context) {
        return hasPermissions(context, Manifest.permission.READ_PHONE_STATE,Manifest.permission.READ_CALL_LOG,Manifest.permission.CALL_PHONE) &&
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? true : hasPermission(context, Manifest.permission.ANSWER_PHONE_CALLS)) &&
                (isNeedNotificationListenerService() ? isNotificationServiceEnable(context) : true);
    }

    private static final class Holder {
        private static final GPermission sINSTANCE = new GPermission();
    }
}
