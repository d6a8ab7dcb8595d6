/*
 * Robolectric tests of AppActivity. One test builds it and checks the screen log line and where
 * the banner sits. The other swaps the shadow ConnectivityManager's active network and reads back
 * the net type that the common bundle reports. Analytics calls are observed through the log lines
 * written under the tag FirebaseAnalytics.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @Test
    public void startLogsScreenAndShowsBottomBanner() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The application object is App, so App.onCreate has run FBUtil.init before the activity
        // starts.
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(item -> item.msg.equals("setCurrentScreen AppActivity AppActivity")));

        FrameLayout content = activity.findViewById(android.R.id.content);
        // The banner is expected as the last child of the content frame, so it must be added after
        // any other content view.
        AdView banner = (AdView) content.getChildAt(content.getChildCount() - 1);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params.gravity);
        assertEquals(FrameLayout.LayoutParams.WRAP_CONTENT, params.width);
    }

    @Test
    public void commonBundleFollowsActiveNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        // getCommonBundle reads ANDROID_ID at each call, so the bundle carries the value put here.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        Robolectric.buildActivity(AppActivity.class).setup();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        setNetwork(manager, ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        assertEquals(FBUtil.NAME_WIFI, AppActivity.getCommonBundle().getString(FBUtil.PARAM_NET_TYPE));
        setNetwork(manager, ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED);
        assertEquals(FBUtil.NAME_MOBILE, AppActivity.getCommonBundle().getString(FBUtil.PARAM_NET_TYPE));
        // Wi-Fi in state DISCONNECTED still gives not-connected, because isConnected is checked
        // before the type.
        setNetwork(manager, ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED);
        assertEquals(FBUtil.NAME_NOT_CONNECTED, AppActivity.getCommonBundle().getString(FBUtil.PARAM_NET_TYPE));
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals(FBUtil.NAME_NOT_CONNECTED, AppActivity.getCommonBundle().getString(FBUtil.PARAM_NET_TYPE));

        Bundle extra = new Bundle();
        extra.putString("level", "3");
        Bundle bundle = AppActivity.getBundleWithParams(extra);
        assertEquals("device-1", bundle.getString(FBUtil.DEVICE_ID));
        assertEquals("3", bundle.getString("level"));
        // The active network is still the null one set above, so the merged bundle also reports
        // not-connected.
        assertEquals(FBUtil.NAME_NOT_CONNECTED, bundle.getString(FBUtil.PARAM_NET_TYPE));
    }

    private static void setNetwork(ConnectivityManager manager, int type, NetworkInfo.State state) {
        // The detailed state is CONNECTED every time and only the State argument changes, so the
        // tests expect that argument to decide isConnected. The 0 and true are the subtype and the
        // availability.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, state));
    }
}
