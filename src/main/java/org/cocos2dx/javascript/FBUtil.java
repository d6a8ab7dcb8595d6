/*
 * Holds the analytics event names and parameter keys used by the app, plus static wrappers that
 * send events to Firebase Analytics. One static FirebaseAnalytics instance is shared by all
 * methods. It is set by init, or created on first use by setCurrentScreen and logEvent from the
 * given context's application context. logEventGift and logEventJsCustom each build a Bundle, pass
 * it through AppActivity.getBundleWithParams, and then call logEvent, which adds the channel id
 * before sending. getTypeFromUrl turns a url into a short label that can be used as a parameter
 * value.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;

import org.cocos2dx.javascript.util.JsonUtil;

/**
 * Only static members, so callers use the class directly and the Firebase instance lives for the
 * whole process.
 */
public class FBUtil {
    public final static String OPEN_ANDROID_WEBVIEW = "openAndroidWebView";
    public final static String OPEN_ANDROID_WEBVIEW_PAGE_TYPE = "pageType";
    public final static String JS_CALL_ANDROID_REWORD_VIDEO_AD = "jsCallAndroidRewordVideoAD";
    public final static String SHOW_SIMULATOR_DIALOG = "showSimulatorDialog";

    public final static String JS_CALL_ANDROID_INTERSTITIAL_AD = "jsCallAndroidInterstitialAD";

    final public static String GET_DIAMOND = "getDiamond";

    /**
     * Prepended to every EVENT_REWARD_*, EVENT_INTERSTITIAL_* and EVENT_BANNER_* name, so
     * EVENT_REWARD_LOAD evaluates to "admob_rewardLoad"; changing it renames all of those events
     * at once.
     */
    final public static String PREFIX = "admob_";
    final public static String AD_ERROR_CODE = "adErrorCode";

    final public static String PARAM_REWARD_LOCATION = "rewardLocation";
    final public static String REWARD_CLICK_TO_SHOW_1 = "rewardClick2Show1";
    final public static String REWARD_CLICK_TO_SHOW_2 = "rewardClick2Show2";
    final public static String REWARD_CLICK_TO_SHOW_3 = "rewardClick2Show3";
    final public static String REWARD_CLICK_TO_SHOW_4 = "rewardClick2Show4";


    // 激励视频
    final public static String EVENT_REWARD_NOT_LOADED = PREFIX + "rewardNoLoaded";//AD object is still not initialized
    final public static String EVENT_REWARD_LOAD = PREFIX + "rewardLoad";
    final public static String EVENT_REWARD_LOAD_FAIL = PREFIX + "rewardLoadFail";
    final public static String EVENT_REWARD_LOAD_SUCCESS = PREFIX + "rewardLoadSuccess";
    final public static String EVENT_REWARD_CLICK_TO_SHOW = PREFIX + "rewardClick2Show";//用户点击广告到弹出广告的时间差
    final public static String EVENT_REWARD_VIEW_ERROR = PREFIX + "rewardNoAd";
    final public static String EVENT_REWARD_SHOW_FAIL = PREFIX + "rewardShowFail";
    final public static String EVENT_REWARD_SHOW_SUCCESS = PREFIX + "rewardShowSuccess";
    final public static String EVENT_REWARD_COMPLETE = PREFIX + "rewardComplete";
    final public static String EVENT_REWARD_CLOSE_COMPLETE = PREFIX + "rewardCloseComplete";
    final public static String EVENT_REWARD_CLOSE_NOT_COMPLETE = PREFIX + "rewardCloseNotComplete";

    final public static String PARAM_INTERSTITIAL_LOCATION = "interstitialLocation";
    final public static String INTERSTITIAL_CLICK_TO_SHOW_1 = "interstitialClick2Show1";
    final public static String INTERSTITIAL_CLICK_TO_SHOW_2 = "interstitialClick2Show2";

    // 插屏广告
    final public static String EVENT_INTERSTITIAL_NOT_LOADED = PREFIX + "interstitialNoLoaded";//AD object is still not initialized
    final public static String EVENT_INTERSTITIAL_LOAD = PREFIX + "interstitialLoad";
    final public static String EVENT_INTERSTITIAL_LOAD_FAIL = PREFIX + "interstitialLoadFail";
    final public static String EVENT_INTERSTITIAL_LOAD_SUCCESS = PREFIX + "interstitialLoadSuccess";
    final public static String EVENT_INTERSTITIAL_CLICK_TO_SHOW = PREFIX + "interstitialClick2Show";//用户点击广告到弹出广告的时间差
    final public static String EVENT_INTERSTITIAL_SHOW_SUCCESS = PREFIX + "interstitialShowSuccess";
    final public static String EVENT_INTERSTITIAL_VIEW_ERROR = PREFIX + "interstitialNoAd";
    final public static String EVENT_INTERSTITIAL_CLICK = PREFIX + "interstitialClick";
    final public static String EVENT_INTERSTITIAL_CLOSE = PREFIX + "interstitialClose";

    final public static String PARAM_BANNER_LOCATION = "bannerLocation";
    // Banner广告
    final public static String EVENT_BANNER_LOAD = PREFIX + "bannerLoad";
    final public static String EVENT_BANNER_LOAD_FAIL = PREFIX + "bannerLoadFail";
    final public static String EVENT_BANNER_LOAD_SUCCESS = PREFIX + "bannerLoadSuccess";
    final public static String EVENT_BANNER_SHOW_SUCCESS = PREFIX + "bannerShowSuccess";


    final public static String EVENT_BANNER_CLICK = PREFIX + "bannerClick";
    final public static String EVENT_BANNER_CLICK_2_SHOW = PREFIX + "bannerClick2Show";
    final public static String EVENT_BANNER_CLOSE = PREFIX + "bannerClose";

    /**
     * These two names and the keys below them have no PREFIX, unlike the ad events above.
     */
    final public static String EVENT_CLICK_COCOS = "buttonClick";//用户在cocos里点击事件
    final public static String EVENT_PAGE_VIEW_COCOS = "cocosPV";//用户在cocos里PV

    final public static String KEY_CLICK_COCOS = "clickLocation";
    final public static String KEY_PAGE_VIEW_COCOS = "cocosPVLocation";

    public final static String VIDEO_REQUEST="video_request";//当视频请求被创建的时候
    public final static String VIDEO_SHOW_FAIL="video_show_fail";//激励视频无法展示
    public final static String VIDEO_SHOW_SUCCESS="video_show_success";//视频加载完成并成功弹出
    public final static String VIDEO_CLICK="video_click";//玩家视频被点击
    public final static String VIDEO_CLOSE="video_close";//玩家关闭视频

    public final static String YODO1_REWORD_VIDEO_SHOW_SUCCESS="yodo1_rewordVideo_show_success";
    public final static String YODO1_REWORD_VIDEO_SHOW_FAIL="yodo1_rewordVideo_show_fail";
    public final static String YODO1_REWORD_VIDEO_CLOSE="yodo1_rewordVideo_close";
    public final static String YODO1_REWORD_VIDEO_CLICK="yodo1_rewordVideo_click";

    public final static String YODO1_ERROR_CODE="yodao1_error_code";
    public final static String YODO1_ERROR_NAME="yodao1_error_name";
    public final static String YODO1_INTERSTITIAL_REQUEST="yodo1_interstitial_request";
    public final static String YODO1_INTERSTITIAL_REQUEST_AD="yodo1_interstitial_request_ad";
    // 请求广告无广告
    public final static String YODO1_INTERSTITIAL_NO_AD="yodo1_interstitial_no_ad";

    // 点击播放时ok，点击播放时not ok
    public final static String YODO1_INTERSTITIAL_READY_WHEN_CLICK_TO_SHOW_1="yodo1_interReadyWhenShow1";
    public final static String YODO1_INTERSTITIAL_READY_WHEN_CLICK_TO_SHOW_2="yodo1_interReadyWhenShow2";
    public final static String YODO1_INTERSTITIAL_READY_WHEN_CLICK_TO_SHOW_3="yodo1_interReadyWhenShow3";
    public final static String YODO1_INTERSTITIAL_NOT_READY_WHEN_CLICK_TO_SHOW_1="yodo1_interNotReadyWhenShow1";
    public final static String YODO1_INTERSTITIAL_NOT_READY_WHEN_CLICK_TO_SHOW_2="yodo1_interNotReadyWhenShow2";
    public final static String YODO1_INTERSTITIAL_NOT_READY_WHEN_CLICK_TO_SHOW_3="yodo1_interNotReadyWhenShow3";
    public final static String YODO1_INTERSTITIAL_CLICK="yodo1_interstitial_click";
    public final static String YODO1_INTERSTITIAL_CLICK_1="yodo1_interClick1";
    public final static String YODO1_INTERSTITIAL_CLICK_2="yodo1_interClick2";
    public final static String YODO1_INTERSTITIAL_CLICK_3="yodo1_interClick3";

    // 点击游戏中的弹出插屏
    public final static String YODO1_INTERSTITIAL_CLICK_TO_SHOW_1="yodo1_interClick2show1";
    public final static String YODO1_INTERSTITIAL_CLICK_TO_SHOW_2="yodo1_interClick2show2";
    public final static String YODO1_INTERSTITIAL_CLICK_TO_SHOW_3="yodo1_interClick2show3";
    public final static String YODO1_INTERSTITIAL_CLOSE="yodo1_interstitial_close";
    public final static String YODO1_INTERSTITIAL_CLOSE_1="yodo1_interClose1";
    public final static String YODO1_INTERSTITIAL_CLOSE_2="yodo1_interClose2";
    public final static String YODO1_INTERSTITIAL_CLOSE_3="yodo1_interClose3";
    public final static String YODO1_INTERSTITIAL_SHOW_FAIL="yodo1_interstitial_show_fail";
    public final static String YODO1_INTERSTITIAL_SHOW_FAIL_1="yodo1_interShowFail1";
    public final static String YODO1_INTERSTITIAL_SHOW_FAIL_2="yodo1_interShowFail2";
    public final static String YODO1_INTERSTITIAL_SHOW_FAIL_3="yodo1_interShowFail3";
    public final static String YODO1_INTERSTITIAL_SHOW_SUCCESS="yodo1_interstitial_show_success";
    public final static String YODO1_INTERSTITIAL_SHOW_SUCCESS_1="yodo1_interShowSuccess1";
    public final static String YODO1_INTERSTITIAL_SHOW_SUCCESS_2="yodo1_interShowSuccess2";
    public final static String YODO1_INTERSTITIAL_SHOW_SUCCESS_3="yodo1_interShowSuccess3";


    public final static String YODO1_BANNER_REQUEST="yodo1_banner_request";
    public final static String YODO1_BANNER_SHOW_FAIL="yodo1_banner_show_fail";
    public final static String YODO1_BANNER_SHOW_SUCCESS="yodo1_banner_show_success";
    public final static String YODO1_BANNER_CLICK="yodo1_banner_click";
    public final static String YODO1_BANNER_CLOSE="yodo1_banner_close";


    // 激励视频广告
    public final static String YODO1_REWORD_CLICK_TO_SHOW_1="yodo1_rewordClick2Show1";
    public final static String YODO1_REWORD_CLICK_TO_SHOW_2="yodo1_rewordClick2Show2";
    public final static String YODO1_REWORD_CLICK_TO_SHOW_3="yodo1_rewordClick2Show3";

    /**
     * The longest names in this group, such as "yodo1_rewordCloseNotComplete1" with 29 characters,
     * are also under the 40-character event name limit.
     */
    public final static String YODO1_REWORD_NOT_READY_WHEN_CLICK_TO_SHOW_1="yodo1_rewordNotReadyWhenShow1";
    public final static String YODO1_REWORD_NOT_READY_WHEN_CLICK_TO_SHOW_2="yodo1_rewordNotReadyWhenShow2";
    public final static String YODO1_REWORD_NOT_READY_WHEN_CLICK_TO_SHOW_3="yodo1_rewordNotReadyWhenShow3";
    public final static String YODO1_REWORD_IS_READY_WHEN_CLICK_TO_SHOW_1="yodo1_rewordIsReadyWhenShow1";
    public final static String YODO1_REWORD_IS_READY_WHEN_CLICK_TO_SHOW_2="yodo1_rewordIsReadyWhenShow2";
    public final static String YODO1_REWORD_IS_READY_WHEN_CLICK_TO_SHOW_3="yodo1_rewordIsReadyWhenShow3";

    public final static String YODO1_REWORD_CLICK_1="yodo1_rewordClick1";
    public final static String YODO1_REWORD_CLICK_2="yodo1_rewordClick2";
    public final static String YODO1_REWORD_CLICK_3="yodo1_rewordClick3";

    public final static String YODO1_REWORD_CLOSE_NOT_COMPLETE_1="yodo1_rewordCloseNotComplete1";
    public final static String YODO1_REWORD_CLOSE_NOT_COMPLETE_2="yodo1_rewordCloseNotComplete2";
    public final static String YODO1_REWORD_CLOSE_NOT_COMPLETE_3="yodo1_rewordCloseNotComplete3";
    public final static String YODO1_REWORD_CLOSE_COMPLETE_1="yodo1_rewordCloseComplete1";
    public final static String YODO1_REWORD_CLOSE_COMPLETE_2="yodo1_rewordCloseComplete2";
    public final static String YODO1_REWORD_CLOSE_COMPLETE_3="yodo1_rewordCloseComplete3";
    public final static String YODO1_REWORD_SHOW_FAIL_1="yodo1_rewordShowFail1";
    public final static String YODO1_REWORD_SHOW_FAIL_2="yodo1_rewordShowFail2";
    public final static String YODO1_REWORD_SHOW_FAIL_3="yodo1_rewordShowFail3";
    public final static String YODO1_REWORD_SHOW_SUCCESS_1="yodo1_rewordShowSuccess1";
    public final static String YODO1_REWORD_SHOW_SUCCESS_2="yodo1_rewordShowSuccess2";
    public final static String YODO1_REWORD_SHOW_SUCCESS_3="yodo1_rewordShowSuccess3";


    /**
     * Null until init runs or a logging call creates it lazily; after that every method reuses the
     * same instance.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;
    public final static String PARAM_NET_TYPE = "net_type";
    public final static String NAME_MOBILE = "mobile";
    public final static String NAME_WIFI = "wifi";
    public final static String NAME_NOT_CONNECTED = "not_connect";

    /**
     * Bundle keys that logEventGift writes under the "getDiamond" event.
     */
    public final static String DEVICE_ID = "device_id";
    public final static String OPEN_ID = "open_id";
    public final static String GET_DIAMOND_EVENT = "event";
    public final static String GET_DIAMOND_AMOUNT = "amount";
    public final static String GET_GIFT_SKU = "sku";
    public final static String GET_DIAMOND_APPKEY = "appKey";
    public final static String GET_GIFT_TYPE = "type";
    public final static String GET_GIFT_NAME = "name";
    public final static String GET_GIFT_DESCRIBE = "describe";

    public final static String NAME_LOCATION_REPLAY = "replay";
    public final static String NAME_LOCATION_ACTIVITY_H5 = "H5FullScreen";
    public final static String NAME_LOCATION_NO_ICON_ACTIVITY = "H5NoIconDialog";
    public final static String SHARE = "share";
    public final static String ACTIVITY_PAGE_LOAD_TIME = "activityPageLoadTime";
    public final static String ACTIVITY_PAGE_STAY_TIME = "activityPageStayTime";
    /**
     * logEvent writes this key into every non-null Bundle it sends.
     */
    public final static String CHANNEL_ID_STRING = "channelId";

    public final static String EVENT_APPSFLYER_SUCCESS = "appsflyerSuccess";
    public final static String EVENT_APPSFLYER_FAIL = "appsflyerFail";


    public final static String EVENT_ADJUST_ON_ATTRIBUTION = "onAdjustAttribution";
    public final static String KEY_ADJUST_ON_ATTRIBUTION = "attributionChannelId";

    public final static String EVENT_ADJUST_ON_DEEP_LINK = "launchReceivedDeeplink";
    public final static String KEY_ADJUST_ON_DEEP_LINK = "deepLinkUrl";

    public final static String URL = "url";

    /**
     * FirebaseAnalytics.getInstance returns one shared instance per process, so calling this early
     * only fixes which context creates it; later calls reuse it.
     */
    public static void init(Application application) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(application);
    }

    /**
     * Uses the Activity's simple class name as both the screen name and the screen class. Any
     * exception is swallowed, so a failure leaves no trace and does not interrupt the caller.
     */
    public static void setCurrentScreen(Activity activity) {
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity.getApplicationContext());
        }
        try {
            mFirebaseAnalytics.setCurrentScreen(activity, activity.getClass().getSimpleName(), activity.getClass().getSimpleName());
        } catch (Exception e) {
        }

    }

    /**
     * The context is used only when the shared instance is still null. A null params Bundle sends
     * the event without parameters and without the channel id. All exceptions are swallowed, so
     * logging can never break the calling flow.
     */
    public static void logEvent(Context context, String event, Bundle params) {
        try {
            if (mFirebaseAnalytics == null) {
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
            }
            // 统计到Firebase
            if (params != null) {
                // Writes into the caller's own Bundle and replaces any channelId value the caller
                // already set there.
                params.putString(CHANNEL_ID_STRING, App.kochavaId);
            }
            mFirebaseAnalytics.logEvent(event, params);
        } catch (Exception e) {

        }
    }

    /**
     * Unlike the logging methods, this does not create the instance, so init or an earlier logging
     * call must have run first.
     */
    public static void setUserId(String uid) {
        mFirebaseAnalytics.setUserId(uid);
    }

    /**
     * Returns an empty string when Firebase has not been set up yet. Because the id is appended
     * with +=, a null id becomes the text "null" rather than an empty string.
     */
    public static String getFBID() {
        String firebaseId = "";
        if (mFirebaseAnalytics != null) {
            firebaseId += mFirebaseAnalytics.getFirebaseInstanceId();
        }
        return firebaseId;
    }

    /**
     * Every argument goes into the Bundle as a string parameter, and the event is always sent
     * under the name "getDiamond". The caller's event value is stored in the "event" parameter
     * rather than used as the event name.
     */
    public static void logEventGift(Context context, String event, String amount, String name, String describe, String sku, String type, String appKey) {
        Bundle params = new Bundle();

        params.putString(GET_DIAMOND_EVENT, event);
        params.putString(GET_DIAMOND_AMOUNT, amount);
        params.putString(GET_DIAMOND_APPKEY, appKey);
        params.putString(GET_GIFT_NAME, name);
        params.putString(GET_GIFT_DESCRIBE, describe);
        params.putString(GET_GIFT_SKU, sku);
        params.putString(GET_GIFT_TYPE, type);

        logEvent(context, GET_DIAMOND, AppActivity.getBundleWithParams(params));
    }

    /**
     * Parses a JSON object string from the script side into string parameters for the given event
     * name. Each non-null value is stored through toString, so a value parsed as the number 3 is
     * stored as "3". The event is still sent, with an empty Bundle before the channel id is added,
     * when parsing yields null or no keys.
     */
    public static void logEventJsCustom(Context context, String event, String params) {
        HashMap<String, Object> map = JsonUtil.parseJSONString(params);
        Bundle paramsBundle = new Bundle();
        if (map != null && map.size() > 0) {
            Iterator<String> iterator = map.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = map.get(key);
                // A null value is skipped rather than stored, so its key is simply absent from the
                // event.
                if (value != null) {
                    paramsBundle.putString(key, value.toString());
                }
            }
        }
        logEvent(context, event, AppActivity.getBundleWithParams(paramsBundle));
    }

    /**
     * Maps a url to a short label for analytics. Returns "unknown" when the url is null or empty,
     * or when any step throws, for example a url that java.net.URI rejects.
     */
    public static String getTypeFromUrl(String url) {
        // Stays "unknown" for null or empty input, and also when a later step throws, because the
        // catch leaves it unchanged.
        String type = "unknown";
        try {
            if (!TextUtils.isEmpty(url)) {
                // The checks run in order and use plain substring matching anywhere in the url,
                // query included. A url containing both "redeem" and "activityToken" is labelled
                // "redeem".
                if (url.contains("redeem")) {
                    type = "redeem";
                } else if (url.contains("activityToken")) {
                    type = getValueByName(url,"activityToken");
                } else {
                    // Parsing can throw URISyntaxException for an invalid url, which leads to the
                    // "unknown" result.
                    URI uri = new URI(url);
                    type = uri.getAuthority()+uri.getPath();
                }
            }
        } catch (Exception e) {
            //do nothing.
        }
        return type;
    }

    /**
     * Returns the rest of the first &-separated query segment that contains name as a substring,
     * after removing "name=" from it. It returns "" when no segment matches.
     */
    private static String getValueByName(String url, String name) {
        String value = "";
        // With no "?" in the url, start is -1, so substring(0) treats the whole url as the
        // parameter list.
        int start = url.indexOf("?");
        String params = url.substring(start+1);
        String[] split = params.split("&");
        for (String s:split) {
            // This is a substring test, not an exact key match. A segment such as
            // "xactivityToken=1" also matches and yields "x1", and a matching segment without "="
            // is returned whole.
            if (s.contains(name)) {
                value = s.replace(name + "=", "");
                break;
            }
        }
        // Whatever follows in the url, such as a "#" fragment after the last parameter, stays part
        // of the returned value.
        return value;
    }
}
