/*
 * Holds the shared state of one network's banner: the context, placement id, size, container and
 * the listener the controller hands in, plus an AnalyticsAdapter tagged with this banner's
 * platform and placement. Subclasses supply initAd, loadAd, destroy and the platform accessors,
 * and keep the loaded view through setAdView.
 */
package com.dorroto.sdk.amberadsdk.banner.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dorroto.sdk.amberadsdk.analytics.AnalyticsAdapter;

import java.lang.ref.WeakReference;

/**
 * One banner of one ad network. A subclass builds the network's view in initAd, and once the view
 * has loaded it records it with setAdView.
 */
public abstract class AmberBannerAdImpl {
    protected final Context mContext;
    protected final String placementId;
    protected final int bannerSize;
    protected final ViewGroup containerView;
    protected final AmberBannerAdListener mAdListener;
    protected final AnalyticsAdapter analyticsAdapter;
    protected long startRequestTime;
    private View adView;

    protected AmberBannerAdImpl(int step, Context context, String amberAppId, String adUnitId, String placementId,
                                AmberBannerAdListener adListener, int loadMethod, WeakReference<Context> activityContext,
                                int bannerSize, ViewGroup containerView) {
        this.mContext = context;
        this.placementId = placementId;
        this.mAdListener = adListener;
        this.bannerSize = bannerSize;
        this.containerView = containerView;
        // getPlatformName is abstract and runs here, inside the base constructor, before the
        // subclass's own fields are initialized, so an override must answer without reading them.
        this.analyticsAdapter = new AnalyticsAdapter(getPlatformName(), placementId);
    }

    protected void setAdView(View adView) {
        this.adView = adView;
    }

    protected abstract void initAd();

    protected abstract void loadAd();

    public abstract void destroy();

    public abstract int getPlatform();

    public abstract String getPlatformName();
}
