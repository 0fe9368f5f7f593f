/*
 * Reports the notification-listener key as granted when GPermission's isNotificationServiceEnable
 * says so. It claims only the settings action string that the matching scheduler uses as its key,
 * and shares priority 60 with the notification-policy checker.
 */
package com.renrafen.announce.utils.permission.permission;

import android.content.Context;
import android.provider.Settings;

import arch.talent.permissions.impls.checkers.DefaultPermissionChecker;

import com.renrafen.announce.utils.permission.GPermission;

public class NotificationListenerServicePermissionChecker extends DefaultPermissionChecker {

    @Override
    public boolean matchFeature(Context context, String permission, int requestCode) {
        return Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS.equals(permission);
    }

    @Override
    public boolean hasPermission(Context context, String permission, int requestCode) {
        return GPermission.getInstance().isNotificationServiceEnable(context);
    }

    @Override
    public int priority() {
        return 60;
    }

}
