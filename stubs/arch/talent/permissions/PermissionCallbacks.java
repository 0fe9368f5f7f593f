/*
 * Replacement for the arch.talent.permissions library (no registry serves it): the members this
 * project calls, written from its callers.
 */
package arch.talent.permissions;

import java.util.List;

/**
 * Told how a chain ended: granted or denied, then finished.
 */
public abstract class PermissionCallbacks {

    public abstract void onPermissionGranted(int requestCode, List<String> perms, boolean isAll);

    public abstract void onPermissionDenied(int requestCode, List<String> perms, List<String> deniedPermanently);

    public void onFinishPermissionRequest(int type) {
    }
}
