/*
 * Robolectric tests of YXAdmobRewardAD. They cover loading on construction, one retry of a failed
 * load, the order of show callbacks with and without a reward, a show with no loaded ad, and
 * bundleToMap. The heard list records the load and show callbacks in order. RewardedAd posts each
 * callback to the main looper, so every result is checked after idle runs that queue.
 */
package org.cocos2dx.javascript.ad;

import static org.cocos2dx.javascript.FBUtilTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class YXAdmobRewardADTest {
    private static final String AD_ID = "ca-app-pub-3940256099942544/5224354917";
    private AppActivity activity;
    /** What the load and show callbacks heard, in order. */
    private final List<String> heard = new ArrayList<>();

    private final YXAdmobRewardAD.AdmobRewardAdLoadCallback loadCallback = new YXAdmobRewardAD.AdmobRewardAdLoadCallback() {
        @Override
        public void onRewardedAdLoaded() {
            heard.add("loaded");
        }

        @Override
        public void onRewardedAdFailedToLoad(int errorCode) {
            heard.add("loadFailed");
        }
    };

    private final YXAdmobRewardAD.AdmobRewardAdCallback showCallback = new YXAdmobRewardAD.AdmobRewardAdCallback() {
        @Override
        public void onUserEarnedReward(RewardItem rewardItem) {
            heard.add("reward");
        }

        @Override
        public void onRewardedAdShowSuccess() {
            heard.add("shown");
        }

        @Override
        public void onRewardedAdShowFailed(int errorCode) {
            heard.add("showFailed " + errorCode);
        }

        @Override
        public void onRewardedAdClosed(boolean isFinish) {
            heard.add("closed " + isFinish);
        }
    };

    @Before
    public void setUp() {
        // A known ANDROID_ID, so that the device id in the mapped params can be compared.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    private static void idle() {
        // Runs the main-looper tasks that are due, which is where RewardedAd delivers its
        // callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadsOnConstructionAndStacksNoRequests() {
        YXAdmobRewardAD ad = new YXAdmobRewardAD(AD_ID, activity, loadCallback);
        // The constructor has already started a load, so this call, made before that load
        // completes, must send no second request.
        ad.load();
        assertEquals(1, logged("admob_rewardLoad").size());
        idle();
        // A load once an ad is ready also sends nothing, which leaves one admob_rewardLoad event
        // and one loaded callback.
        ad.load();
        idle();
        assertEquals(List.of("loaded"), heard);
        assertTrue(ad.isLoaded());
        assertEquals(1, logged("admob_rewardLoad").size());
        assertTrue(logged("admob_rewardLoadSuccess").get(0).contains("net_type="));
    }

    @Test
    public void failedLoadIsRetriedOnce() {
        new YXAdmobRewardAD("", activity, loadCallback);
        // Draining the looper several times gives a third attempt the chance to appear, so the
        // counts of two show that retrying stops after one retry.
        for (int i = 0; i < 5; i++) {
            idle();
        }
        assertEquals(List.of("loadFailed", "loadFailed"), heard);
        assertEquals(2, logged("admob_rewardLoad").size());
        assertEquals(2, logged("admob_rewardLoadFail").size());
    }

    @Test
    public void showReportsRewardAndClosedWithUserLogParams() {
        YXAdmobRewardAD ad = new YXAdmobRewardAD(AD_ID, activity, null);
        idle();
        ad.show(activity, showCallback);
        idle();
        // shown comes before reward, matching RewardedAd opening before it grants the reward, and
        // closed true follows the earned reward.
        assertEquals(List.of("shown", "reward", "closed true"), heard);

        Bundle extra = new Bundle();
        extra.putString("location", "common");
        extra.putString("event", "ad");
        Map<String, String> map = ad.bundleToMap(AppActivity.getBundleWithParams(extra));
        // Four entries: device_id and net_type from the common bundle, plus location and event.
        assertEquals(4, map.size());
        assertEquals("ad", map.get("event"));
        assertEquals("device-1", map.get("device_id"));
        assertEquals(AppActivity.getCommonBundle().getString("net_type"), map.get("net_type"));
    }

    @Test
    public void nextAdLoadsAfterShowAndEarnsNothingWhenClosedEarly() {
        YXAdmobRewardAD ad = new YXAdmobRewardAD(AD_ID, activity, loadCallback);
        idle();
        ad.show(activity, showCallback);
        idle();
        // After a show the ad is no longer loaded and no new loaded callback has arrived, so the
        // next ad waits for this explicit load.
        assertFalse(ad.isLoaded());
        ad.load();
        idle();
        assertTrue(ad.isLoaded());
        RewardedAd.skipReward = true;
        try {
            ad.show(activity, showCallback);
            idle();
        } finally {
            // skipReward is static, so it is cleared in finally even if the show throws, which
            // keeps later tests rewarded.
            RewardedAd.skipReward = false;
        }
        // The second show closes with no reward before the close, which gives closed false.
        assertEquals(List.of("loaded", "shown", "reward", "closed true", "loaded", "shown", "closed false"), heard);
    }

    @Test
    public void showWithoutLoadedAdFails() {
        YXAdmobRewardAD ad = new YXAdmobRewardAD("", activity, null);
        ad.show(activity, showCallback);
        idle();
        // Only showFailed is heard, with ERROR_CODE_NOT_READY, which is 2. The failed construction
        // load has no load callback to reach.
        assertEquals(List.of("showFailed " + RewardedAdCallback.ERROR_CODE_NOT_READY), heard);
    }

    @Test
    public void bundleToMapTurnsValuesToStrings() {
        YXAdmobRewardAD ad = new YXAdmobRewardAD(AD_ID, activity, null);
        // A null bundle gives an empty map, not null.
        assertEquals(new HashMap<String, String>(), ad.bundleToMap(null));
        Bundle bundle = new Bundle();
        bundle.putInt("level", 3);
        // An int is turned into its text, so 3 becomes "3".
        assertEquals(Map.of("level", "3"), ad.bundleToMap(bundle));
    }
}
