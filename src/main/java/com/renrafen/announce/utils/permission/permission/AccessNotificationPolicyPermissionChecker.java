/*
 * Decides whether notification-policy access is held by asking GPermission's
 * isNotificationPolicyAccessGranted instead of the default check. It claims only the same
 * permission string as the matching scheduler and reports priority 60, the same as the
 * notification-listener checker.
 */
package com.renrafen.announce.utils.permission.permission;

import android.Manifest;
import android.content.Context;

import arch.talent.permissions.impls.checkers.DefaultPermissionChecker;

import com.renrafen.announce.utils.permission.GPermission;

public class AccessNotificationPolicyPermissionChecker extends DefaultPermissionChecker {

    @Override
    public boolean matchFeature(Context context, String permission, int requestCode) {
        return Manifest.permission.ACCESS_NOTIFICATION_POLICY.equals(permission);
    }

    @Override
    public boolean hasPermission(Context context, String permission, int requestCode) {
        return GPermission.getInstance().isNotificationPolicyAccessGranted(context);
    }

    @Override
    public int priority() {
        return 60;
    }

}
