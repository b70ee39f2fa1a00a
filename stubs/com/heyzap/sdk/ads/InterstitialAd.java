/*
 * Stand-in for the Heyzap ads SDK's interstitial ads (not served here); see Ad.
 */
package com.heyzap.sdk.ads;

import android.app.Activity;

public class InterstitialAd {
    public static void fetch() {
        Ad.INTERSTITIAL.fetch();
    }

    public static boolean isAvailable() {
        return Ad.INTERSTITIAL.available;
    }

    /**
     * The activity is ignored here, while the SDK shows the ad in it.
     */
    public static void display(Activity activity) {
        Ad.INTERSTITIAL.display();
    }

    public static void setOnStatusListener(HeyzapAds.OnStatusListener listener) {
        Ad.INTERSTITIAL.status = listener;
    }
}
