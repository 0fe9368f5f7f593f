/*
 * Replacement for the arch.talent.permissions library (no registry serves it): the members this
 * project calls, written from its callers.
 */
package arch.talent.permissions;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import arch.talent.permissions.impls.RuntimePermissionScheduler;
import arch.talent.permissions.impls.checkers.DefaultPermissionChecker;
import arch.talent.permissions.proto.FeaturePermissionScheduler;
import arch.talent.permissions.proto.PermissionChecker;
import arch.talent.permissions.proto.PermissionConfigurator;

/**
 * The engine: its lists of checkers and schedulers start with the runtime-permission pair.
 */
public final class PermissionsDog {
    private static PermissionsDog sDefault;

    private final List<PermissionChecker> checkers = new ArrayList<>();
    private final List<FeaturePermissionScheduler> schedulers = new ArrayList<>();

    private PermissionsDog() {
        checkers.add(new DefaultPermissionChecker());
        schedulers.add(new RuntimePermissionScheduler());
    }

    public static synchronized PermissionsDog getDefault() {
        if (sDefault == null) {
            sDefault = new PermissionsDog();
        }
        return sDefault;
    }

    public static void configEnginePreBoost(PermissionConfigurator configurator) {
        PermissionsDog engine = getDefault();
        configurator.configPermissionChecker(engine.checkers);
        configurator.configFeatureScheduler(engine.schedulers);
    }

    public static boolean hasPermission(Context context, int requestCode, String permission) {
        PermissionChecker checker = null;
        for (PermissionChecker candidate : getDefault().checkers) {
            if (candidate.matchFeature(context, permission, requestCode)
                    && (checker == null || candidate.priority() > checker.priority())) {
                checker = candidate;
            }
        }
        return checker.hasPermission(context, permission, requestCode);
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (!hasPermission(context, 0, permission)) {
                return false;
            }
        }
        return true;
    }

    public Chain.Builder newChain(Context context) {
        return new Chain.Builder(context);
    }

    FeaturePermissionScheduler findScheduler(Context context, String permission) {
        for (int i = schedulers.size() - 1; i >= 0; i--) {
            if (schedulers.get(i).matchFeature(context, permission)) {
                return schedulers.get(i);
            }
        }
        return null;
    }
}
