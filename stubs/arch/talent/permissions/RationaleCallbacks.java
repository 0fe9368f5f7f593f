/*
 * Replacement for the arch.talent.permissions library (no registry serves it): the members this
 * project calls, written from its callers.
 */
package arch.talent.permissions;

/**
 * Told whether the user accepted the rationale dialog.
 */
public interface RationaleCallbacks {
    void onRationaleAccepted(Chain chain);

    void onRationaleDenied(Chain chain);
}
