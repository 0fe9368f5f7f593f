/*
 * Wraps a MoPubView as a banner ad with auto-refresh turned on. The constructor builds the view,
 * loadAd starts the first request, and the view's listener passes events to the shared banner
 * listener. The loaded and failed callbacks share the hasCallBack flag, so whichever arrives first
 * is reported and later load or fail results from refreshes are ignored. Clicks and expansions are
 * passed on every time.
 */
package com.dorroto.sdk.amberadsdk.banner.mopub;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAdImpl;
import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAdListener;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.lang.ref.WeakReference;

public class MopubBannerAd extends AmberBannerAdImpl {
    private final String TAG = MopubBannerAd.class.getSimpleName();

    private MoPubView adView;
    // Only the first load result is reported; auto-refresh triggers further callbacks.
    private boolean hasCallBack = false;

    protected MopubBannerAd(int step, @NonNull Context context, @NonNull String amberAppId, @NonNull String adUnitId, @NonNull String placementId, @NonNull AmberBannerAdListener adListener,
                            int loadMethod, int bannerSize, WeakReference<Context> activityContext, ViewGroup containerView) {
        super(step, context, amberAppId, adUnitId, placementId, adListener, loadMethod, activityContext, bannerSize, containerView);
        // Building the view here guarantees adView exists before loadAd or destroy is called.
        initAd();
    }

    @Override
    protected void loadAd() {
        AmberAdLog.v(TAG + " loadAd");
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
        // A view from an earlier initAd call is destroyed, so it stops refreshing before it is
        // replaced.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        adView = new MoPubView(mContext);
        adView.setAdUnitId(placementId);
        // With refresh on, the view keeps loading new ads after the first one, which is why the
        // load and fail handlers below check hasCallBack.
        adView.setAutorefreshEnabled(true);
        AmberAdLog.i(TAG + " placementId = " + placementId);
        adView.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView moPubView) {
                // For example, a load succeeds and then a refresh fails. The first callback
                // reports onAdLoaded and sets the flag; the second finds the flag set and is
                // dropped, and later loads do not refill the container.
                if (!hasCallBack) {
                    AmberAdLog.v(TAG + " onAdLoaded");
                    MopubBannerAd.this.setAdView(adView);
                    if (containerView != null) {
                        containerView.removeAllViews();
                        containerView.addView(adView);
                    }
                    mAdListener.onAdLoaded(MopubBannerAd.this);
                    hasCallBack = true;
                }
            }

            @Override
            public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {
                if (!hasCallBack) {
                    AmberAdLog.v(TAG + " onError " + moPubErrorCode.toString());
                    mAdListener.onError(moPubErrorCode.toString());
                    analyticsAdapter.sendAdError(moPubErrorCode.toString());
                    hasCallBack = true;
                }
            }

            @Override
            public void onBannerClicked(MoPubView moPubView) {
                AmberAdLog.v(TAG + " onAdClicked");
                mAdListener.onAdClicked(MopubBannerAd.this);
            }

            @Override
            public void onBannerExpanded(MoPubView moPubView) {
                // An expansion of the banner is what gets reported to the listener as an
                // impression.
                AmberAdLog.v(TAG + " onLoggingImpression");
                mAdListener.onLoggingImpression(MopubBannerAd.this);

            }

            @Override
            public void onBannerCollapsed(MoPubView moPubView) {
            }
        });
    }

    @Override
    public int getPlatform() {
        return 50003;
    }

    @Override
    public String getPlatformName() {
        return "mopub_banner";
    }


}
