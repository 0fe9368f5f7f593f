/*
 * Robolectric tests for the Facebook and MoPub banner controllers. Each test records, in events,
 * the names of the listener callbacks it receives, then checks their order and the views added to
 * a shared FrameLayout. The main looper is idled after loading so that posted callbacks run before
 * the assertions.
 */
package com.dorroto.sdk.amberadsdk.banner;

import static com.renrafen.announce.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;

import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerAdListener;
import com.dorroto.sdk.amberadsdk.banner.base.AmberBannerController;
import com.dorroto.sdk.amberadsdk.banner.facebook.FacebookBannerController;
import com.dorroto.sdk.amberadsdk.banner.mopub.MopubBannerController;
import com.facebook.ads.AdView;
import com.mopub.mobileads.MoPubView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BannerControllerTest {
    private final List<String> events = new ArrayList<>();
    private final FrameLayout container = new FrameLayout(app());
    /**
     * A dynamic proxy implements every listener method by appending the method's name; the boolean
     * from add is ignored, because the methods return void.
     */
    private final AmberBannerAdListener listener = (AmberBannerAdListener) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[]{AmberBannerAdListener.class},
            (proxy, method, args) -> events.add(method.getName()));

    private static Map<String, String> ids(String placementId) {
        // Both keys are present, with ad unit unit-1; each test varies only the placement id.
        return Map.of(AmberBannerController.KEY_AD_UNIT_ID, "unit-1", AmberBannerController.KEY_PLACEMENT_ID, placementId);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void facebookLoadsABannerIntoTheContainerAndReportsItsClicks() {
        new FacebookBannerController(1, app(), "app-1", ids("fb-1"), listener, 0, 1001, container).loadBannerAd();
        idle();

        assertEquals(List.of("onAdRequest", "onAdLoaded"), events);
        // The loaded banner must be the container's first child, and clicking it must add
        // onAdClicked after the two load events.
        AdView banner = (AdView) container.getChildAt(0);
        banner.performClick();
        assertEquals(List.of("onAdRequest", "onAdLoaded", "onAdClicked"), events);
    }

    @Test
    public void mopubLoadsABannerIntoTheContainerAndReportsOnlyItsFirstLoad() {
        new MopubBannerController(1, app(), "app-1", ids("mp-1"), listener, 0, 1001, container).loadBannerAd();
        idle();
        MoPubView banner = (MoPubView) container.getChildAt(0);
        // Loading the same view a second time must not report onAdLoaded again: the expected list
        // holds it once.
        banner.loadAd();
        idle();
        banner.performClick();

        assertEquals(List.of("onAdRequest", "onAdLoaded", "onAdClicked"), events);
    }

    @Test
    public void anEmptyPlacementIdIsAnErrorAndRequestsNothing() {
        new FacebookBannerController(1, app(), "app-1", ids(""), listener, 0, 1001, container).loadBannerAd();
        new MopubBannerController(1, app(), "app-1", ids(""), listener, 0, 1001, container).loadBannerAd();
        idle();

        // An empty placement id gives one onError per controller, with no onAdRequest and no view
        // in the container.
        assertEquals(List.of("onError", "onError"), events);
        assertEquals(0, container.getChildCount());
    }
}
