/*
 * Stand-in for the Heyzap ads SDK's incentivized ads (not served here); see Ad.
 */
package com.heyzap.sdk.ads;

import android.app.Activity;

public class IncentivizedAd {
    public static void fetch() {
        Ad.INCENTIVIZED.fetch();
    }

    public static boolean isAvailable() {
        return Ad.INCENTIVIZED.available;
    }

    /**
     * The activity is ignored here, while the SDK shows the ad in it.
     */
    public static void display(Activity activity) {
        Ad.INCENTIVIZED.display();
    }

    public static void setOnStatusListener(HeyzapAds.OnStatusListener listener) {
        Ad.INCENTIVIZED.status = listener;
    }

    public static void setOnIncentiveResultListener(HeyzapAds.OnIncentiveResultListener listener) {
        Ad.INCENTIVIZED.result = listener;
    }
}
