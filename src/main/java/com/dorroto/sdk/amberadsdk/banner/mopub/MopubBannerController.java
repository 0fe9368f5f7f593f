/*
 * Starts a MoPub banner load. It checks the placement id inherited from AmberBannerController,
 * then creates a MopubBannerAd bound to the shared listener adapter and triggers its first
 * request.
 */
package com.dorroto.sdk.amberadsdk.banner.mopub;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAdListener;
import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerController;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;

import java.util.Map;

public class MopubBannerController extends AmberBannerController {
    public MopubBannerController(int step, @NonNull Context context, @NonNull String amberAppId, @NonNull Map<String, String> adUnitIds, @Nullable AmberBannerAdListener adListener,
                                 int loadMethod, int bannerSize, ViewGroup containerView) {
        super(step, context, amberAppId, adUnitIds, adListener, loadMethod, containerView, bannerSize);
    }

    @Override
    public void loadBannerAd() {
        // A null or empty placement id is reported as an error through the adapter, and the method
        // returns before any view is built.
        if (TextUtils.isEmpty(placementId)) {
            AmberAdLog.w("mopub placementId is null");
            mAdListenerAdapter.onError("placementId is null");
            return;
        }
        MopubBannerAd bannerAd = new MopubBannerAd(step, context, amberAppId, adUnitId, placementId, mAdListenerAdapter, loadMethod, bannerSize, activityContext, containerView);
        // Only the first request is started here; later ones come from the view's auto-refresh.
        bannerAd.loadAd();
    }

}
