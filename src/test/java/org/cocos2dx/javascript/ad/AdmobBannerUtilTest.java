/*
 * Robolectric tests of AdmobBannerUtil. They cover the banner event names logged as a banner is
 * placed, loaded and clicked, a load with an empty ad unit id, and the dp-to-px scaling. Events
 * that come from AdView listener calls appear only after the main looper is idled, because AdView
 * posts them there.
 */
package org.cocos2dx.javascript.ad;

import static org.cocos2dx.javascript.FBUtilTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdmobBannerUtilTest {
    /**
     * Each check wants exactly one event of that name, and its params must name the given
     * bannerLocation.
     */
    private static void assertLoggedOnceAt(String event, String location) {
        assertEquals(event, 1, logged(event).size());
        assertTrue(logged(event).get(0).contains("bannerLocation=" + location));
    }

    @Test
    public void bannerInParentLogsLoadAndClickEvents() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        AdView adView = AdmobBannerUtil.showAdmobBanner(activity, AppActivity.BANNER_AD_UNIT_ID, "shop", parent, null);
        assertEquals(adView, parent.getChildAt(0));
        assertLoggedOnceAt("admob_bannerClick2Show", "shop");
        // These two are logged before the looper runs, while the load success waits for the posted
        // onAdLoaded.
        assertLoggedOnceAt("admob_bannerLoad", "shop");
        shadowOf(Looper.getMainLooper()).idle();
        assertLoggedOnceAt("admob_bannerLoadSuccess", "shop");

        // A click posts clicked, opened and closed in that order, which the test expects as the
        // click, show-success and close events.
        adView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertLoggedOnceAt("admob_bannerClick", "shop");
        assertLoggedOnceAt("admob_bannerShowSuccess", "shop");
        assertLoggedOnceAt("admob_bannerClose", "shop");

        AdmobBannerUtil.showAdmobBanner(activity, "", "empty", parent, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertLoggedOnceAt("admob_bannerLoadFail", "empty");
        // The empty-id banner logs no success, so the count from the shop banner is unchanged.
        assertEquals(1, logged("admob_bannerLoadSuccess").size());
    }

    @Test
    public void dp2pxScalesByDensity() {
        RuntimeEnvironment.setQualifiers("xhdpi");
        // xhdpi is density 2, so 320 dp gives 640 px; hdpi is 1.5, so 50 dp gives 75 px.
        assertEquals(640, AdmobBannerUtil.dp2px(Robolectric.buildActivity(AppActivity.class).setup().get(), 320));
        RuntimeEnvironment.setQualifiers("hdpi");
        assertEquals(75, AdmobBannerUtil.dp2px(Robolectric.buildActivity(AppActivity.class).setup().get(), 50));
    }
}
