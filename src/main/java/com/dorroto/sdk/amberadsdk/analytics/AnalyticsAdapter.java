/*
 * Tags ad errors with the platform and placement given at construction and writes them to the SDK
 * log as warnings; nothing else is recorded.
 */
package com.dorroto.sdk.amberadsdk.analytics;

import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;

/**
 * Records an ad's events together with its platform and placement.
 */
public class AnalyticsAdapter {
    private final String platformName;
    private final String placementId;

    public AnalyticsAdapter(String platformName, String placementId) {
        this.platformName = platformName;
        this.placementId = placementId;
    }

    public void sendAdError(String message) {
        AmberAdLog.w("ad error: platform = " + platformName + ", placementId = " + placementId + ", " + message);
    }
}
