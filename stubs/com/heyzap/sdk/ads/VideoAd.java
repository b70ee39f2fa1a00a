/*
 * Stand-in for the Heyzap ads SDK's video ads (not served here); see Ad.
 */
package com.heyzap.sdk.ads;

import android.app.Activity;

public class VideoAd {
    public static void fetch() {
        Ad.VIDEO.fetch();
    }

    public static boolean isAvailable() {
        return Ad.VIDEO.available;
    }

    /**
     * The activity is ignored here, while the SDK shows the ad in it.
     */
    public static void display(Activity activity) {
        Ad.VIDEO.display();
    }

    public static void setOnStatusListener(HeyzapAds.OnStatusListener listener) {
        Ad.VIDEO.status = listener;
    }
}
