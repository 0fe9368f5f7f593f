/*
 * Starts a Facebook banner load. It checks the placement id inherited from AmberBannerController,
 * then creates a FacebookBannerAd bound to the shared listener adapter and starts its request.
 */
package com.dorroto.sdk.amberadsdk.banner.facebook;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAdListener;
import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerController;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;

import java.util.Map;

public class FacebookBannerController extends AmberBannerController {
    public FacebookBannerController(int step, @NonNull Context context, @NonNull String amberAppId, @NonNull Map<String, String> adUnitIds, @Nullable AmberBannerAdListener adListener,
                                    int loadMethod, int bannerSize, ViewGroup containerView) {
        super(step, context, amberAppId, adUnitIds, adListener, loadMethod, containerView, bannerSize);
    }

    @Override
    public void loadBannerAd() {
        // TextUtils.isEmpty treats both a null id and an empty id as missing. The failure is
        // reported through the adapter and no ad object is created.
        if (TextUtils.isEmpty(placementId)) {
            AmberAdLog.w("facebook placementId is null");
            mAdListenerAdapter.onError("placementId is null");
            return;
        }
        FacebookBannerAd bannerAd = new FacebookBannerAd(step, context, amberAppId, adUnitId, placementId, mAdListenerAdapter, loadMethod, bannerSize, activityContext, containerView);
        // The ad's constructor has already built its view, so loading can begin straight away.
        bannerAd.loadAd();
    }
}
