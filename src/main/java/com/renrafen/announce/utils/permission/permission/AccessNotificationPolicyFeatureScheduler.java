/*
 * Sends a request for the notification-policy access permission to the system settings screen
 * rather than a runtime dialog. matchFeature claims only that permission string, and
 * scheduleRequestPermission opens the screen for a result under the caller's request code.
 */
package com.renrafen.announce.utils.permission.permission;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import arch.talent.permissions.Chain;
import arch.talent.permissions.proto.FeaturePermissionScheduler;
import arch.talent.permissions.proto.Starter;

public class AccessNotificationPolicyFeatureScheduler implements FeaturePermissionScheduler{

    @Override
    public boolean matchFeature(Context context, String permission) {
        return Manifest.permission.ACCESS_NOTIFICATION_POLICY.equals(permission);
    }

    @Override
    public void scheduleRequestPermission(Starter starter, Chain chain, int requestCode) throws Throwable {
        starter.startActivityForResult(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS), requestCode);
    }

}
