package com.dorroto.sdk.amberadsdk.banner.base;

/**
 * What a banner tells its owner, from the request to the clicks.
 */
public interface AmberBannerAdListener {
    void onAdRequest(AmberBannerAdImpl ad);

    void onAdLoaded(AmberBannerAdImpl ad);

    void onError(String msg);

    void onAdClicked(AmberBannerAdImpl ad);

    void onLoggingImpression(AmberBannerAdImpl ad);
}
