/*
 * Replacement for the arch.talent.permissions library (no registry serves it): the members this
 * project calls, written from its callers.
 */
package arch.talent.permissions.proto;

import android.content.Context;

/**
 * Tells whether a permission is held. Among the checkers that match a permission, the one of the
 * highest priority answers.
 */
public interface PermissionChecker {
    boolean matchFeature(Context context, String permission, int requestCode);

    boolean hasPermission(Context context, String permission, int requestCode);

    int priority();
}
