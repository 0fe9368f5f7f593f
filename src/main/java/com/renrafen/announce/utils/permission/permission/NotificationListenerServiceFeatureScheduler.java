/*
 * Opens the notification-listener settings screen when the requested key is the settings action
 * string itself, not a manifest permission. The paired checker matches the same string, so both
 * sides must keep using this constant.
 */
package com.renrafen.announce.utils.permission.permission;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import arch.talent.permissions.Chain;
import arch.talent.permissions.proto.FeaturePermissionScheduler;
import arch.talent.permissions.proto.Starter;

public class NotificationListenerServiceFeatureScheduler implements FeaturePermissionScheduler{

    @Override
    public boolean matchFeature(Context context, String permission) {
        return Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS.equals(permission);
    }

    @Override
    public void scheduleRequestPermission(Starter starter, Chain chain, int requestCode) throws Throwable {
        try {
            starter.startActivityForResult(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS), requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
