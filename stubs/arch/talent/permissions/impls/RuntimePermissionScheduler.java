/*
 * Replacement for the arch.talent.permissions library (no registry serves it): the members this
 * project calls, written from its callers.
 */
package arch.talent.permissions.impls;

import android.content.Context;

import arch.talent.permissions.Chain;
import arch.talent.permissions.proto.FeaturePermissionScheduler;
import arch.talent.permissions.proto.Starter;

/**
 * Asks the system's runtime-permission dialog; it matches every permission.
 */
public class RuntimePermissionScheduler implements FeaturePermissionScheduler {

    @Override
    public boolean matchFeature(Context context, String permission) {
        return true;
    }

    @Override
    public void scheduleRequestPermission(Starter starter, Chain chain, int requestCode) {
        starter.requestPermissions(chain.getPermissions(), requestCode);
    }
}
