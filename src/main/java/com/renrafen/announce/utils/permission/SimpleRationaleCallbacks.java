/*
 * Implements RationaleCallbacks with empty bodies, so accepting or declining a rationale triggers
 * nothing extra.
 */
package com.renrafen.announce.utils.permission;

import arch.talent.permissions.Chain;
import arch.talent.permissions.RationaleCallbacks;

public class SimpleRationaleCallbacks implements RationaleCallbacks {

    @Override
    public void onRationaleAccepted(Chain chain) {

    }

    @Override
    public void onRationaleDenied(Chain chain) {

    }
}
