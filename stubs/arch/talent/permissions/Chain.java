/*
 * Replacement for the arch.talent.permissions library (no registry serves it): the members this
 * project calls, written from its callers.
 */
package arch.talent.permissions;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import arch.talent.permissions.impls.DefaultUIFactory;
import arch.talent.permissions.impls.StarterFragment;

/**
 * One request for some permissions: it checks them, shows the rationale when it has one, hands the
 * request to the matching scheduler, checks again on the result and reports to its callbacks.
 */
public class Chain {
    private static int sNextRequestCode = 1;

    private final FragmentActivity activity;
    private final String[] permissions;
    private final Bundle rationaleBundle;
    private final Bundle appSettingsBundle;
    private final boolean noticeOnDeniedPermanently;
    private final Runnable runOnGrantedBeforeRequest;
    private final RationaleCallbacks rationCallbacks;
    private final PermissionCallbacks callback;
    private final int requestCode = sNextRequestCode++ & 0xffff;
    private StarterFragment starter;

    private Chain(Builder builder) {
        activity = (FragmentActivity) builder.context;
        permissions = builder.permissions;
        rationaleBundle = builder.rationaleBundle;
        appSettingsBundle = builder.appSettingsBundle;
        noticeOnDeniedPermanently = builder.noticeOnDeniedPermanently;
        runOnGrantedBeforeRequest = builder.runOnGrantedBeforeRequest;
        rationCallbacks = builder.rationCallbacks;
        callback = builder.callback;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public void request() {
        if (missingPermissions().isEmpty()) {
            if (runOnGrantedBeforeRequest != null) {
                runOnGrantedBeforeRequest.run();
            }
            finishGranted();
            return;
        }
        if (rationaleBundle == null) {
            schedule();
            return;
        }
        DefaultUIFactory.showDialog(activity, rationaleBundle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (rationCallbacks != null) {
                    rationCallbacks.onRationaleAccepted(Chain.this);
                }
                schedule();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (rationCallbacks != null) {
                    rationCallbacks.onRationaleDenied(Chain.this);
                }
                finishDenied(missingPermissions(), Collections.<String>emptyList());
            }
        });
    }

    private void schedule() {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        starter = new StarterFragment();
        starter.setChain(this);
        fragmentManager.beginTransaction().add(starter, "permissions-" + requestCode).commitNowAllowingStateLoss();
        try {
            PermissionsDog.getDefault().findScheduler(activity, missingPermissions().get(0))
                    .scheduleRequestPermission(starter, this, requestCode);
        } catch (Throwable e) {
            onResult(false);
        }
    }

    /**
     * Called with the request's result. After the system's dialog, a denied permission that the
     * system will not ask for again is denied permanently.
     */
    public void onResult(boolean fromSystemRequest) {
        activity.getSupportFragmentManager().beginTransaction().remove(starter).commitAllowingStateLoss();
        List<String> denied = missingPermissions();
        if (denied.isEmpty()) {
            finishGranted();
            return;
        }
        List<String> deniedPermanently = new ArrayList<>();
        if (fromSystemRequest) {
            for (String permission : denied) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    deniedPermanently.add(permission);
                }
            }
        }
        finishDenied(denied, deniedPermanently);
        if (noticeOnDeniedPermanently && appSettingsBundle != null && !deniedPermanently.isEmpty()) {
            DefaultUIFactory.showDialog(activity, appSettingsBundle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:" + activity.getPackageName())));
                }
            }, null);
        }
    }

    private List<String> missingPermissions() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!PermissionsDog.hasPermission(activity, requestCode, permission)) {
                missing.add(permission);
            }
        }
        return missing;
    }

    private void finishGranted() {
        if (callback != null) {
            callback.onPermissionGranted(requestCode, Arrays.asList(permissions), true);
            callback.onFinishPermissionRequest(requestCode);
        }
    }

    private void finishDenied(List<String> denied, List<String> deniedPermanently) {
        if (callback != null) {
            callback.onPermissionDenied(requestCode, denied, deniedPermanently);
            callback.onFinishPermissionRequest(requestCode);
        }
    }

    /**
     * Values that no flow here uses (retry and rationale counts, flags, compat switches) are only
     * kept.
     */
    public static class Builder {
        private final Context context;
        private String[] permissions = new String[0];
        private Bundle rationaleBundle;
        private Bundle appSettingsBundle;
        private boolean noticeOnDeniedPermanently;
        private Runnable runOnGrantedBeforeRequest;
        private RationaleCallbacks rationCallbacks;
        private PermissionCallbacks callback;
        private boolean accessBelowApi23;
        private boolean accurateCompatEnable;
        private boolean showRationAutomic;
        private int maxRetryCount;
        private int maxRationCount;
        private int flags;

        Builder(Context context) {
            this.context = context;
        }

        public Builder requestPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public Builder rationaleBundle(Bundle bundle) {
            this.rationaleBundle = bundle;
            return this;
        }

        public Builder appSettingsBundle(Bundle bundle) {
            this.appSettingsBundle = bundle;
            return this;
        }

        public Builder noticeOnDeniedPermanently(boolean notice) {
            this.noticeOnDeniedPermanently = notice;
            return this;
        }

        public Builder runOnGrantedBeforeRequest(Runnable runnable) {
            this.runOnGrantedBeforeRequest = runnable;
            return this;
        }

        public Builder rationCallbacks(RationaleCallbacks callbacks) {
            this.rationCallbacks = callbacks;
            return this;
        }

        public Builder callback(PermissionCallbacks callback) {
            this.callback = callback;
            return this;
        }

        public Builder accessBelowApi23(boolean access) {
            this.accessBelowApi23 = access;
            return this;
        }

        public Builder accurateCompatEnable(boolean enable) {
            this.accurateCompatEnable = enable;
            return this;
        }

        public Builder showRationAutomic(boolean automatic) {
            this.showRationAutomic = automatic;
            return this;
        }

        public Builder maxRetryCount(int count) {
            this.maxRetryCount = count;
            return this;
        }

        public Builder maxRationCount(int count) {
            this.maxRationCount = count;
            return this;
        }

        public Builder addFlags(int flags) {
            this.flags |= flags;
            return this;
        }

        public Chain build() {
            return new Chain(this);
        }
    }
}
