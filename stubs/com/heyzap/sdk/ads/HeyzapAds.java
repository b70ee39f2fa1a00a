/*
 * Stand-in for the Heyzap ads SDK's entry point (not served here): it serves no real ads and reaches
 * no network. start() marks the SDK started and, unless flag 1 is given, fetches every ad type at once.
 */
package com.heyzap.sdk.ads;

import android.content.Context;
import android.util.Log;

public class HeyzapAds {
    public interface NetworkCallbackListener {
        void onNetworkCallback(String network, String tag);
    }

    public interface OnStatusListener {
        void onAvailable(String tag);
        void onShow(String tag);
        void onClick(String tag);
        void onHide(String tag);
        void onFailedToFetch(String tag);
        void onFailedToShow(String tag);
        void onAudioStarted();
        void onAudioFinished();
    }

    public interface OnIncentiveResultListener {
        void onComplete(String tag);
        void onIncomplete(String tag);
    }

    static boolean started;
    private static NetworkCallbackListener networkListener;

    public static void start(String publisherId, Context context) {
        start(publisherId, context, 0);
    }

    public static void start(String publisherId, Context context, int flags) {
        started = true;
        report("started " + publisherId);
        if ((flags & 1) == 0) {
            Ad.INTERSTITIAL.fetch();
            Ad.VIDEO.fetch();
            Ad.INCENTIVIZED.fetch();
        }
    }

    public static void startTestActivity(Context context) {
        // This stub only logs, while the SDK opens its test activity.
        report("test activity");
    }

    public static void setGdprConsent(boolean consent, Context context) {
        report("gdpr consent " + consent);
    }

    public static void setNetworkCallbackListener(NetworkCallbackListener listener) {
        networkListener = listener;
    }

    static void report(String event) {
        Log.d("HeyzapAds", event);
        if (networkListener != null) {
            networkListener.onNetworkCallback("heyzap", event);
        }
    }
}
