/*
 * Replacement for the arch.talent.permissions library (no registry serves it): the members this
 * project calls, written from its callers.
 */
package arch.talent.permissions.proto;

import android.content.Context;

import arch.talent.permissions.Chain;

/**
 * Asks the user for a permission. The last registered scheduler that matches is used.
 */
public interface FeaturePermissionScheduler {
    boolean matchFeature(Context context, String permission);

    void scheduleRequestPermission(Starter starter, Chain chain, int requestCode) throws Throwable;
}
