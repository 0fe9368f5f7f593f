/*
 * Replacement for the arch.talent.permissions library (no registry serves it): the members this
 * project calls, written from its callers.
 */
package arch.talent.permissions.impls.checkers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import arch.talent.permissions.proto.PermissionChecker;

/**
 * Checks a runtime permission with the system; it matches every permission at the lowest priority.
 */
public class DefaultPermissionChecker implements PermissionChecker {

    @Override
    public boolean matchFeature(Context context, String permission, int requestCode) {
        return true;
    }

    @Override
    public boolean hasPermission(Context context, String permission, int requestCode) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public int priority() {
        return 0;
    }
}
