/*
 * Robolectric tests of the Heyzap ad bridge running against a launched GameCenter. They read what
 * reached Lua from Cocos2dxLuaJavaBridge.CALLS and what was logged from ShadowLog under
 * Heyzap.TAG. Before each test the setup starts a fresh GameCenter, registers the listeners, makes
 * Lua handle 7 the incentivized-ad callback and empties CALLS.
 */
package com.selratra.ad;

import android.content.Intent;

import com.selratra.gamecenter.GameCenter;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HeyzapTest {
    private static final List<String> CALLS = Cocos2dxLuaJavaBridge.CALLS;

    @Before
    public void launchGameAndSetCallbacks() {
        Robolectric.buildActivity(GameCenter.class, new Intent()).setup();
        Heyzap.setNetworkCallbackListener();
        Heyzap.setupCallbacks();
        Heyzap.setShowIncentivizedAdCallback(7);
        // CALLS is cleared after the setter runs, so a release of a handle left by an earlier test
        // never shows up in the assertions.
        CALLS.clear();
    }

    /**
     * Collects only the message text, so assertions can check for a message whatever its log
     * level.
     */
    private static List<String> logged() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Heyzap.TAG)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void autoFetchedIncentivizedAdShownHandsSuccessToLua() {
        Heyzap.initHeyzap(true);
        Heyzap.setGdprConsent(true);
        Heyzap.startTestActivity();
        assertTrue(Heyzap.isIncentivizedAdAvailable());
        Heyzap.showIncentivizedAd();
        // Exactly one call is expected: a success for handle 7.
        assertEquals("[call 7 success]", CALLS.toString());
        // Showing uses up the fetched ad, so none remains until the next fetch.
        assertFalse(Heyzap.isIncentivizedAdAvailable());
        assertTrue(logged().contains("heyzap test activity"));
        assertTrue(logged().contains("An ad has been successfully shown to the user"));
    }

    @Test
    public void withoutAutoFetchNothingIsAvailableUntilFetchedAndShowingNothingHandsFail() {
        // An earlier start in this JVM may have fetched ads: showing uses them up.
        Heyzap.showIntersititialAd();
        Heyzap.showVideoAd();
        Heyzap.showIncentivizedAd();
        // With false, nothing is fetched automatically, so every availability check below starts
        // false.
        Heyzap.initHeyzap(false);
        assertFalse(Heyzap.isInterstitialAdAvailable());
        assertFalse(Heyzap.isVideoAdAvailable());
        assertFalse(Heyzap.isIncentivizedAdAvailable());
        CALLS.clear();
        Heyzap.showIncentivizedAd();
        // Showing with no incentivized ad loaded still answers on handle 7, with fail.
        assertEquals("[call 7 fail]", CALLS.toString());

        Heyzap.fetchInterstitialAd();
        Heyzap.fetchVideoAd();
        assertTrue(Heyzap.isInterstitialAdAvailable());
        assertTrue(Heyzap.isVideoAdAvailable());
        assertFalse(Heyzap.isIncentivizedAdAvailable());
        Heyzap.showVideoAd();
        assertFalse(Heyzap.isVideoAdAvailable());
        Heyzap.fetchIncentivizedAd();
        Heyzap.showIncentivizedAd();
        // Fetching and then showing adds a success after the earlier fail, and CALLS keeps both in
        // order.
        assertEquals("[call 7 fail, call 7 success]", CALLS.toString());
    }

    @Test
    public void callbackSetterReleasesTheHandleItReplaces() {
        // The trace expected: setting 8 releases 7, setting -1 releases 8, and setting 9 releases
        // nothing because -1 means no handle was held.
        Heyzap.setShowIncentivizedAdCallback(8);
        Heyzap.setShowIncentivizedAdCallback(-1);
        Heyzap.setShowIncentivizedAdCallback(9);
        assertEquals("[release 7, release 8]", CALLS.toString());
    }
}
