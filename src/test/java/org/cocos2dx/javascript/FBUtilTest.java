/*
 * Robolectric tests of FBUtil, each run after an AppActivity is built so that the common params
 * can be read. Event params are checked through the analytics log lines. For one event name,
 * logged returns the text after that name, which is the params printed as a key-sorted map.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FBUtilTest {
    private Activity activity;

    /**
     * The params of each analytics event of that name, as the stand-in writes them.
     */
    public static List<String> logged(String event) {
        // The trailing space keeps names apart: the prefix "logEvent bad " does not match a line
        // for "badge". From "logEvent evt {channelId=kid, k=v}" it leaves "{channelId=kid, k=v}".
        String prefix = "logEvent " + event + " ";
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .filter(item -> item.msg.startsWith(prefix))
                .map(item -> item.msg.substring(prefix.length()))
                .collect(Collectors.toList());
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @Test
    public void logEventAddsChannelIdAndLogsNullBundle() {
        App.kochavaId = "kid";
        Bundle params = new Bundle();
        params.putString("k", "v");
        FBUtil.logEvent(activity, "evt", params);
        FBUtil.logEvent(activity, "bare", null);
        // Put back to "" so that events logged later in the run do not carry the test id.
        App.kochavaId = "";
        assertEquals(List.of("{channelId=kid, k=v}"), logged("evt"));
        // A null bundle is logged with no keys at all, not even channelId, although kochavaId was
        // set at the time.
        assertEquals(List.of("{}"), logged("bare"));
    }

    @Test
    public void userIdReachesAnalyticsAndFbidIsInstanceId() {
        FBUtil.setUserId("u1");
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(item -> item.msg.equals("setUserId u1")));
        String id = FirebaseAnalytics.getInstance(activity).getFirebaseInstanceId();
        // getInstance hands back the same analytics object once it exists, so the id that FBUtil
        // reads must equal this one.
        assertFalse(id.isEmpty());
        assertEquals(id, FBUtil.getFBID());
    }

    @Test
    public void giftLogsOneDiamondEventWithAllParams() {
        FBUtil.logEventGift(activity, "buy", "10", "gem", "desc", "sku1", "t", "key");
        List<String> events = logged(FBUtil.GET_DIAMOND);
        assertEquals(1, events.size());
        // device_id and net_type are checked only up to the =, so any value passes.
        for (String part : new String[]{"event=buy", "amount=10", "appKey=key", "name=gem", "describe=desc", "sku=sku1", "type=t", "device_id=", "net_type="}) {
            assertTrue(part, events.get(0).contains(part));
        }
    }

    @Test
    public void jsCustomSendsValuesAsStringsAndSkipsNulls() {
        FBUtil.logEventJsCustom(activity, "js", "{\"level\":3,\"mode\":\"hard\",\"skip\":null}");
        FBUtil.logEventJsCustom(activity, "bad", "not json");
        FBUtil.logEventJsCustom(activity, "bad", "");
        String params = logged("js").get(0);
        assertTrue(params.contains("level=3") && params.contains("mode=hard") && params.contains("net_type="));
        // A JSON null is dropped, while the number 3 arrives as the text level=3.
        assertFalse(params.contains("skip"));
        // Text that is not a JSON object, and the empty string, still log the event once each.
        assertEquals(2, logged("bad").size());
    }

    @Test
    public void typeFromUrlCoversEachLabel() {
        assertEquals("redeem", FBUtil.getTypeFromUrl("https://h.example/redeem?activityToken=x"));
        assertEquals("abc", FBUtil.getTypeFromUrl("https://h.example/p?a=1&activityToken=abc"));
        assertEquals("h.example/page/x", FBUtil.getTypeFromUrl("https://h.example/page/x?q=1"));
        // Empty, null and unparsable URLs all give unknown. Otherwise a redeem path gives redeem,
        // then an activityToken value, then the host and path without the query.
        assertEquals("unknown", FBUtil.getTypeFromUrl(""));
        assertEquals("unknown", FBUtil.getTypeFromUrl(null));
        assertEquals("unknown", FBUtil.getTypeFromUrl("http://bad host/ x"));
    }
}
