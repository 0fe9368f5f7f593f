/*
 * Replacement for the arch.talent.permissions library (no registry serves it): the members this
 * project calls, written from its callers.
 */
package arch.talent.permissions.proto;

import java.util.List;

/**
 * Adds checkers and schedulers to the engine's lists, which start with the runtime-permission
 * pair.
 */
public interface PermissionConfigurator {
    void configPermissionChecker(List<PermissionChecker> list);

    void configFeatureScheduler(List<FeaturePermissionScheduler> list);
}
