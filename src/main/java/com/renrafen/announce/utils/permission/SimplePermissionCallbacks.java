/*
 * Permission callback that does nothing on grant. On any denial, including permanent ones, it
 * shows the generic deny tip through ToastUtil.
 */
package com.renrafen.announce.utils.permission;

import android.content.Context;
import android.support.annotation.NonNull;

import arch.talent.permissions.PermissionCallbacks;

import com.renrafen.announce.AnnounceApplication;
import com.renrafen.announce.R;
import com.renrafen.announce.utils.ToastUtil;

import java.util.List;

public class SimplePermissionCallbacks extends PermissionCallbacks {

    @Override
    public void onPermissionGranted(int requestCode, @NonNull List<String> perms, boolean isAll) {

    }

    @Override
    public void onPermissionDenied(int requestCode, @NonNull List<String> perms, @NonNull List<String> deniedPermanently) {
        // Uses the application instance rather than an activity, so the toast does not depend on
        // the screen that made the request.
        Context context = AnnounceApplication.getInstance();
        ToastUtil.show(context,context.getString(R.string.permission_deny_tip));
    }
}
