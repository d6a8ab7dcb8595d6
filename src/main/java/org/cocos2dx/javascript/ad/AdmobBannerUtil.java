/*
 * Builds AdMob banners of the standard BANNER size, starts each one loading and attaches it to a
 * layout, returning the AdView so the caller can later remove or destroy it. The first overload
 * adds the banner to a caller-supplied parent. It logs FBUtil analytics events tagged with a
 * location string: once when the banner is requested, once after the load is issued, and from the
 * AdListener as load, open, click and close callbacks arrive. The second overload pins the banner
 * to the bottom centre of the activity's content view and logs nothing. dp2px is a standalone
 * density conversion helper.
 */
package org.cocos2dx.javascript.ad;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.FBUtil;

public class AdmobBannerUtil {
    public static final int BANNER_LOCATION_HOME_BOTTOM = 1;
    public static final int BANNER_LOCATION_ACTIVITY_BOTTOM = 2;

    public static AdView showAdmobBanner(final Activity activity, String adUnitId, final String location, ViewGroup parentLayout, Bundle params){
        // The request is logged before the AdView is even built, so this event counts every
        // attempt, including ones that later fail to load.
        FBUtil.logEvent(activity,FBUtil.EVENT_BANNER_CLICK_2_SHOW, AppActivity.getBundleWithParams(getBundleWithLocation(location)));
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(adUnitId);
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                // 广告加载时执行
                FBUtil.logEvent(activity,FBUtil.EVENT_BANNER_LOAD_SUCCESS, AppActivity.getBundleWithParams(getBundleWithLocation(location)));
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                FBUtil.logEvent(activity,FBUtil.EVENT_BANNER_LOAD_FAIL, AppActivity.getBundleWithParams(getBundleWithLocation(location)));
            }

            @Override
            public void onAdOpened() {
                // The analytics event for a successful show is tied to the open callback rather
                // than to onAdLoaded.
                FBUtil.logEvent(activity,FBUtil.EVENT_BANNER_SHOW_SUCCESS, AppActivity.getBundleWithParams(getBundleWithLocation(location)));
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClicked() {
                FBUtil.logEvent(activity,FBUtil.EVENT_BANNER_CLICK, AppActivity.getBundleWithParams(getBundleWithLocation(location)));
            }

            @Override
            public void onAdClosed() {
                FBUtil.logEvent(activity,FBUtil.EVENT_BANNER_CLOSE, AppActivity.getBundleWithParams(getBundleWithLocation(location)));
            }
        });

        // Loading is asynchronous, so the listener callbacks arrive after this call returns.
        adView.loadAd(new AdRequest.Builder().build());
        // EVENT_BANNER_LOAD is logged after the load has been issued, and the view is added to the
        // parent only after that.
        FBUtil.logEvent(activity,FBUtil.EVENT_BANNER_LOAD, AppActivity.getBundleWithParams(getBundleWithLocation(location)));
        parentLayout.addView(adView);
        return adView;
    }

    /**
     * Each event gets a fresh Bundle holding only the location, which is then passed through
     * AppActivity.getBundleWithParams.
     */
    private static Bundle getBundleWithLocation(String location){
        Bundle bundle = new Bundle();
        bundle.putString(FBUtil.PARAM_BANNER_LOCATION,location);
        return bundle;
    }

    public static AdView showAdmobBanner(final Activity activity, String adUnitId, final int location, Bundle params){
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(adUnitId);
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
            }
        });

        adView.loadAd(new AdRequest.Builder().build());
        // android.R.id.content is the activity's root FrameLayout, so the banner overlays whatever
        // content is already there.
        FrameLayout content = activity.findViewById(android.R.id.content);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Together with WRAP_CONTENT, this gravity keeps the banner at its own size, centred
        // horizontally against the bottom edge.
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        layoutParams.bottomMargin = 0;
        content.addView(adView,layoutParams);
        return adView;
    }

    public static int dp2px(Activity context, float dpValue) {
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            final float scale = dm.density;
            // Adding 0.5f before the int cast rounds to the nearest pixel; for example, 50dp at
            // density 2.75 gives 137.5 + 0.5 = 138px.
            return (int) (dpValue * scale + 0.5f);
        }catch (Exception ex){
            // If the display metrics cannot be read, the dp value is returned unscaled, truncated
            // to an int.
            return (int) dpValue;
        }
    }
}
