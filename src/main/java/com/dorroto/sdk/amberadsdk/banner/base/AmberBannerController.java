/*
 * Base for one network's banner loader. The constructor reads the ad unit and placement ids out of
 * the given map, keeps the load settings and the container, and wraps the owner's listener in an
 * adapter that drops each event when that listener is null. mAdListenerAdapter is therefore the
 * listener a subclass can pass to its banners without a null check, and loadBannerAd is where a
 * subclass starts the load.
 */
package com.dorroto.sdk.amberadsdk.banner.base;

import android.content.Context;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Loads the banners of one ad network. The ids come from the adUnitIds map, under KEY_AD_UNIT_ID
 * and KEY_PLACEMENT_ID.
 */
public abstract class AmberBannerController {
    public static final String KEY_AD_UNIT_ID = "ad_unit_id";
    public static final String KEY_PLACEMENT_ID = "placement_id";

    protected final int step;
    protected final Context context;
    protected final String amberAppId;
    protected final String adUnitId;
    protected final String placementId;
    protected final int loadMethod;
    protected final int bannerSize;
    protected final WeakReference<Context> activityContext;
    protected final ViewGroup containerView;
    protected final AmberBannerAdListener mAdListenerAdapter;

    protected AmberBannerController(int step, Context context, String amberAppId, Map<String, String> adUnitIds,
                                    final AmberBannerAdListener adListener, int loadMethod, ViewGroup containerView,
                                    int bannerSize) {
        this.step = step;
        this.context = context;
        this.amberAppId = amberAppId;
        // A key absent from the map leaves adUnitId or placementId null; a null map throws here.
        this.adUnitId = adUnitIds.get(KEY_AD_UNIT_ID);
        this.placementId = adUnitIds.get(KEY_PLACEMENT_ID);
        this.loadMethod = loadMethod;
        this.bannerSize = bannerSize;
        // The strong context field holds the same object, so this weak reference is not cleared
        // while the controller lives.
        this.activityContext = new WeakReference<>(context);
        this.containerView = containerView;
        // The owner's listener may be null, so the banners talk to this adapter instead.
        this.mAdListenerAdapter = new AmberBannerAdListener() {
            // Each callback forwards its argument unchanged, and only when the owner's listener is
            // non-null.
            @Override
            public void onAdRequest(AmberBannerAdImpl ad) {
                if (adListener != null) {
                    adListener.onAdRequest(ad);
                }
            }

            @Override
            public void onAdLoaded(AmberBannerAdImpl ad) {
                if (adListener != null) {
                    adListener.onAdLoaded(ad);
                }
            }

            @Override
            public void onError(String msg) {
                if (adListener != null) {
                    adListener.onError(msg);
                }
            }

            @Override
            public void onAdClicked(AmberBannerAdImpl ad) {
                if (adListener != null) {
                    adListener.onAdClicked(ad);
                }
            }

            @Override
            public void onLoggingImpression(AmberBannerAdImpl ad) {
                if (adListener != null) {
                    adListener.onLoggingImpression(ad);
                }
            }
        };
    }

    /**
     * The tests expect an empty placement id to give one onError and add no view, and a valid one
     * to give onAdRequest then onAdLoaded and put the banner into containerView.
     */
    public abstract void loadBannerAd();
}
