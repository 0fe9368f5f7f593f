/*
 * Wraps a Facebook Audience Network AdView as a banner ad. The constructor builds the view through
 * initAd, loadAd starts the request, and the view's listener later passes load, error, click and
 * impression events to the shared banner listener. On a successful load the view is registered
 * with the base class and becomes the only child of the container, if one was given. Every error
 * and load callback is passed on as it arrives, with no guard against repeats.
 */
package com.dorroto.sdk.amberadsdk.banner.facebook;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAdImpl;
import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAdListener;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.lang.ref.WeakReference;

public class FacebookBannerAd extends AmberBannerAdImpl {
    private final String TAG = FacebookBannerAd.class.getSimpleName();

    private AdView adView;

    protected FacebookBannerAd(int step, @NonNull Context context, @NonNull String amberAppId, @NonNull String adUnitId, @NonNull String placementId, @NonNull AmberBannerAdListener adListener,
                               int loadMethod, int bannerSize, WeakReference<Context> activityContext, ViewGroup containerView) {
        super(step, context, amberAppId, adUnitId, placementId, adListener, loadMethod, activityContext, bannerSize, containerView);
        // Building the view here guarantees adView is non-null before loadAd or destroy can be
        // called.
        initAd();
    }

    @Override
    protected void loadAd() {
        AmberAdLog.v(TAG + " loadAd");
        // The start time is stamped before the network call starts, so it comes before any result
        // callback.
        startRequestTime = System.currentTimeMillis();
        adView.loadAd();
        mAdListener.onAdRequest(this);
    }

    @Override
    public void destroy() {
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    protected void initAd() {
        AmberAdLog.v(TAG + " initAd");
        AdSize adSize = null;
        // Only 1003 selects RECTANGLE_HEIGHT_250. Both 1001 and any unrecognised value give
        // BANNER_HEIGHT_50, so for example 1002 yields a 50-high banner.
        switch (bannerSize){
            case 1001:
                adSize = AdSize.BANNER_HEIGHT_50;
                break;
            case 1003:
                adSize = AdSize.RECTANGLE_HEIGHT_250;
                break;
            default:
                adSize = AdSize.BANNER_HEIGHT_50;
                break;
        }
        // If initAd runs again, the previous view is destroyed before it is replaced, so it does
        // not keep running alongside the new one.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        adView = new AdView(mContext, placementId, adSize);
        AmberAdLog.i(TAG + " placementId = " + placementId);
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                AmberAdLog.v(TAG + " onError " + adError.getErrorMessage());
                mAdListener.onError(adError.getErrorMessage());
                analyticsAdapter.sendAdError(adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                AmberAdLog.v(TAG + " onAdLoaded");
                FacebookBannerAd.this.setAdView(adView);
                // Clearing the container first leaves this banner as its only child and replaces
                // any earlier ad shown there.
                if (containerView != null) {
                    containerView.removeAllViews();
                    containerView.addView(adView);
                }
                mAdListener.onAdLoaded(FacebookBannerAd.this);
            }

            @Override
            public void onAdClicked(Ad ad) {
                AmberAdLog.v(TAG + " onAdClicked");
                mAdListener.onAdClicked(FacebookBannerAd.this);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                AmberAdLog.v(TAG + " onLoggingImpression");
                mAdListener.onLoggingImpression(FacebookBannerAd.this);
            }
        });
    }

    @Override
    public int getPlatform() {
        return 50001;
    }

    @Override
    public String getPlatformName() {
        return "facebook_banner";
    }


}
