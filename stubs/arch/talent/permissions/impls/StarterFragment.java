/*
 * Replacement for the arch.talent.permissions library (no registry serves it): the members this
 * project calls, written from its callers.
 */
package arch.talent.permissions.impls;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import arch.talent.permissions.Chain;
import arch.talent.permissions.proto.Starter;

/**
 * A fragment without a view that starts a chain's request and hands the result back to it.
 */
public class StarterFragment extends Fragment implements Starter {
    private Chain chain;

    public void setChain(Chain chain) {
        this.chain = chain;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        chain.onResult(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        chain.onResult(true);
    }
}
