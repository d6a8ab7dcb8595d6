/*
 * Main activity that, on creation, stores itself in a static field, reports its screen to
 * analytics and adds a banner ad along the bottom of the content frame. The static bundle builders
 * read the device's ANDROID_ID and the active network through that stored activity, so they need
 * an onCreate to have run first.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;

import org.cocos2dx.javascript.ad.AdmobBannerUtil;

public class AppActivity extends Activity {
    public static final String BANNER_AD_UNIT_ID = "ca-app-pub-3940256099942544/6300978111";

    /**
     * The running activity, kept by onCreate, through which the common params are read.
     */
    private static AppActivity app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the calls below, so anything they run that reaches getCommonBundle finds this
        // activity.
        app = this;
        FBUtil.setCurrentScreen(this);
        AdmobBannerUtil.showAdmobBanner(this, BANNER_AD_UNIT_ID, AdmobBannerUtil.BANNER_LOCATION_HOME_BOTTOM, null);
    }

    /**
     * The params sent with the game's events: the device id and the active network's type.
     */
    public static Bundle getCommonBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(FBUtil.DEVICE_ID, Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID));
        bundle.putString(FBUtil.PARAM_NET_TYPE, getNetType());
        return bundle;
    }

    public static Bundle getBundleWithParams(Bundle params) {
        Bundle bundle = getCommonBundle();
        // Caller params go in last, so a key such as net_type in params replaces the common value.
        bundle.putAll(params);
        return bundle;
    }

    private static String getNetType() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null active network and one that is not connected both count as not connected.
        if (info == null || !info.isConnected()) {
            return FBUtil.NAME_NOT_CONNECTED;
        }
        // Any connected type other than Wi-Fi, such as mobile or ethernet, counts as mobile.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? FBUtil.NAME_WIFI : FBUtil.NAME_MOBILE;
    }
}
