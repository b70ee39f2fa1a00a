/*
 * Exposes the Heyzap ad SDK to a Cocos2d-x game's Lua code through static methods that all use the
 * app context from Cocos2dxApp. Each ad kind (interstitial, video, incentivized) follows fetch,
 * then availability check, then display, after the SDK is started by initHeyzap. Lua registers a
 * function handle with setShowIncentivizedAdCallback, and that handle is kept in a shared static
 * field. The incentive-result listener installed by setupCallbacks reads that field and calls the
 * Lua function with "success" or "fail", so both must be set before an incentivized ad is shown.
 */
package com.selratra.ad;

import android.util.Log;

import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.IncentivizedAd;
import com.heyzap.sdk.ads.InterstitialAd;
import com.heyzap.sdk.ads.VideoAd;
import com.selratra.base.framework.Cocos2dxApp;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class Heyzap {

    /**
     * Tag used by print_d for every log line this class writes.
     */
    public static String TAG = Heyzap.class.getSimpleName();
    /**
     * Lua function handle from the Cocos2dx Lua bridge; -1 marks that none is held, which is the
     * state the release check tests for.
     */
    protected static int showIncentivizedAdCallback = -1;
    protected static void print_d(String logStr) {
        Log.d(TAG, logStr);
    }

    /**
     * When isAutoFetch is true the two-argument start is used; otherwise the three-argument
     * overload is called with the flag 1.
     */
    public static void initHeyzap(boolean isAutoFetch) {
        String pubId = "YOUR_PUBLISHER_ID";
        if (isAutoFetch) {
            HeyzapAds.start(pubId, Cocos2dxApp.getContext());
        } else {
            HeyzapAds.start(pubId, Cocos2dxApp.getContext(), 1);
        }
    }
    public static void startTestActivity() {
        HeyzapAds.startTestActivity(Cocos2dxApp.getContext());
    }
    public static void setGdprConsent(boolean isGdprConsentGiven) {
        HeyzapAds.setGdprConsent(isGdprConsentGiven, Cocos2dxApp.getContext());
    }

    // Interstitial Ad
    public static void fetchInterstitialAd() {
        InterstitialAd.fetch();
    }
    /**
     * Only queries and logs the SDK's availability state; it does not fetch, so false means
     * fetchInterstitialAd has not yet produced a ready ad.
     */
    public static boolean isInterstitialAdAvailable() {
        boolean ret = false;
        if (InterstitialAd.isAvailable()) {
            print_d("InterstitialAd is available");
            ret = true;
        } else {
            print_d("InterstitialAd is not available");
        }
        return ret;
    }
    public static void showIntersititialAd() {
        InterstitialAd.display(Cocos2dxApp.getContext());
    }

    // Video Ad
    public static void fetchVideoAd() {
        VideoAd.fetch();
    }
    public static boolean isVideoAdAvailable() {
        boolean ret = false;
        if (VideoAd.isAvailable()) {
            print_d("VideoAd is available");
            ret = true;
        } else {
            print_d("VideoAd is not available");
        }
        return ret;
    }
    public static void showVideoAd() {
        VideoAd.display(Cocos2dxApp.getContext());
    }

    // Incentivized Ad
    public static void setShowIncentivizedAdCallback(int callback) {
        // A previously stored handle is released through the bridge before being replaced, so the
        // Lua side does not keep a reference to a function that will never be called again.
        if (showIncentivizedAdCallback != -1) {
            print_d("Release lua function showIncentivizedAdCallback :" + showIncentivizedAdCallback);
            Cocos2dxLuaJavaBridge.releaseLuaFunction(showIncentivizedAdCallback);
            showIncentivizedAdCallback = -1;
        }
        // The new value is stored as given, so passing -1 just clears the registration after
        // releasing the old handle.
        showIncentivizedAdCallback = callback;
    }
    public static void fetchIncentivizedAd() {
        IncentivizedAd.fetch();
    }
    public static boolean isIncentivizedAdAvailable() {
        boolean ret = false;
        if (IncentivizedAd.isAvailable()) {
            print_d("IncentivizedAd is available");
            ret = true;
        } else {
            print_d("IncentivizedAd is not available");
        }
        return ret;
    }
    public static void showIncentivizedAd() {
        IncentivizedAd.display(Cocos2dxApp.getContext());
    }

    // CallBacks
    public static void setNetworkCallbackListener() {
        // Registers a listener that only logs the network name and event tag; nothing is forwarded
        // to Lua.
        HeyzapAds.setNetworkCallbackListener(new HeyzapAds.NetworkCallbackListener() {
            public void onNetworkCallback(String network, String tag) {
                // Logs each event reported by an ad network
                print_d(network + " " + tag);
            }
        });
    }

    public static void setupCallbacks() {
        // One listener object is shared by all three ad kinds, so its logs do not say which kind
        // raised the event; every handler only logs.
        HeyzapAds.OnStatusListener heyzapStatusListener = new HeyzapAds.OnStatusListener() {
            public void onAvailable(String tag) {
                // An ad you fetched is now available.
                print_d("An ad you fetched is now available.");
            }

            public void onShow(String tag) {
                // An ad has been successfully shown to the user.
                print_d("An ad has been successfully shown to the user");

            }

            public void onClick(String tag) {
                // Somebody clicked on an ad.
                print_d("Somebody clicked on an ad.");
            }

            public void onHide(String tag) {
                print_d("The user has hidden the ad and has been returned to your app.");
                // The user has hidden the ad and has been returned to your app.
            }

            public void onFailedToFetch(String tag) {
                // Uh oh! The fetch did not work.
                print_d("Uh oh! The fetch did not work");
            }

            public void onFailedToShow(String tag) {
                // Uh oh! You attempted to show an ad when none had been successfully fetched
                // yet.
                print_d("Uh oh! You attempted to show an ad when none had been successfully fetched yet.");
            }

            public void onAudioStarted() {
                // It is recommended to turn off any audio playing at this point.
                print_d("onAudioStarted: It is recommended to turn off any audio playing");
            }

            public void onAudioFinished() {
                // At this point, it is safe to resume any audio.
                print_d("onAudioFinished: At this point, it is safe to resume any audio");
            }
        };

        InterstitialAd.setOnStatusListener(heyzapStatusListener);
        VideoAd.setOnStatusListener(heyzapStatusListener);
        IncentivizedAd.setOnStatusListener(heyzapStatusListener);

        // The handle is read from the static field when the result arrives, not when this listener
        // is built, so a later setShowIncentivizedAdCallback takes effect without calling
        // setupCallbacks again.
        HeyzapAds.OnIncentiveResultListener heyzapIncentiveResultListener = new HeyzapAds.OnIncentiveResultListener() {
            public void onComplete(String tag) {
                // The ad has completed; report success to the Lua callback.
                print_d("showIncentivizedAd onComplete " + showIncentivizedAdCallback + ", tag=" + tag);
                // The handle is not released here, so the same Lua function receives the result of
                // each later incentivized ad until it is replaced.
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(showIncentivizedAdCallback, "success");
            }

            public void onIncomplete(String tag) {
                // The ad was not completed; report failure to the Lua callback.
                print_d("showIncentivizedAd onIncomplete " + showIncentivizedAdCallback + ", tag=" + tag);
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(showIncentivizedAdCallback, "fail");
            }
        };

        // Only incentivized ads get a result listener; interstitial and video ads report nothing
        // back to Lua.
        IncentivizedAd.setOnIncentiveResultListener(heyzapIncentiveResultListener);
    }
}
