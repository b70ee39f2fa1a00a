/*
 * Stand-in for the Heyzap ads SDK (not served here): the state of one ad type, shared by
 * InterstitialAd, VideoAd and IncentivizedAd. A fetch after start makes one ad available; display
 * uses it up, reporting shown and hidden (incentivized: complete), else failed (incomplete).
 */
package com.heyzap.sdk.ads;

class Ad {
    static final Ad INTERSTITIAL = new Ad("interstitial");
    static final Ad VIDEO = new Ad("video");
    static final Ad INCENTIVIZED = new Ad("incentivized");
    private static final String TAG = "default";

    private final String type;
    boolean available;
    HeyzapAds.OnStatusListener status;
    HeyzapAds.OnIncentiveResultListener result;

    private Ad(String type) {
        this.type = type;
    }

    void fetch() {
        available = HeyzapAds.started;
        HeyzapAds.report(type + (available ? " fetched" : " fetch failed"));
        if (status != null) {
            if (available) {
                status.onAvailable(TAG);
            } else {
                status.onFailedToFetch(TAG);
            }
        }
    }

    void display() {
        boolean shown = available;
        available = false;
        HeyzapAds.report(type + (shown ? " shown" : " show failed"));
        if (status != null) {
            if (shown) {
                status.onShow(TAG);
                status.onHide(TAG);
            } else {
                status.onFailedToShow(TAG);
            }
        }
        if (result != null) {
            if (shown) {
                result.onComplete(TAG);
            } else {
                result.onIncomplete(TAG);
            }
        }
    }
}
