/*
 * Replacement for the arch.talent.permissions library (no registry serves it): the members this
 * project calls, written from its callers.
 */
package arch.talent.permissions.proto;

import android.content.Intent;

/**
 * Starts a request whose result comes back to the chain.
 */
public interface Starter {
    void startActivityForResult(Intent intent, int requestCode);

    void requestPermissions(String[] permissions, int requestCode);
}
