/*
 * Wraps one AdMob rewarded ad for reuse. The constructor creates the RewardedAd and starts loading
 * at once. Load results go to the optional load callback and are logged through FBUtil, and a
 * failed load is retried up to MAX_RETRY_TIME times. show() hands the ad to the SDK with a
 * per-show callback and passes reward, open, close and show-failure events on to the caller. After
 * the close, the caller calls load() again, which replaces the used RewardedAd with a fresh one.
 */
package org.cocos2dx.javascript.ad;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.HashMap;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.FBUtil;
import org.cocos2dx.javascript.network.STaskTool;

public class YXAdmobRewardAD {
    private AdmobRewardAdLoadCallback admobRewardAdLoadCallback;
    private AdmobRewardAdCallback admobRewardAdCallback;
    private String rewardAdId;
    private Activity activity;
    /**
     * isLoaded is set by the load callback and cleared when the ad opens. isFinish records whether
     * the current show has paid out its reward.
     */
    private boolean isLoaded = false;
    private boolean isFinish = false;

    private RewardedAd rewardedAd;
    private RewardedAdLoadCallback rewardedAdLoadCallback;
    private RewardedAdCallback rewardedAdCallback;
    /**
     * isLoading is true from the moment a load is issued until either load callback fires. load()
     * uses it to avoid starting a second load while one is still pending.
     */
    private boolean isLoading = false;

    private int retryTime = 0;
    /**
     * Together with retryTime, this allows at most one automatic retry per load() call, because
     * load() resets retryTime to zero.
     */
    private static final int MAX_RETRY_TIME = 1;

    public YXAdmobRewardAD(String rewardAdId, Activity activity, AdmobRewardAdLoadCallback admobRewardAdLoadCallback) {
        this.rewardAdId = rewardAdId;
        this.activity = activity;
        this.admobRewardAdLoadCallback = admobRewardAdLoadCallback;
        // A single load callback object is created once and shared by every load, including loads
        // on the replacement RewardedAd objects made later by load().
        rewardedAdLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                isLoaded = true;
                isLoading = false;
                if(YXAdmobRewardAD.this.admobRewardAdLoadCallback != null){
                    YXAdmobRewardAD.this.admobRewardAdLoadCallback.onRewardedAdLoaded();
                }
                FBUtil.logEvent(YXAdmobRewardAD.this.activity,FBUtil.EVENT_REWARD_LOAD_SUCCESS,AppActivity.getCommonBundle());
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                isLoaded = false;
                isLoading = false;
                if(YXAdmobRewardAD.this.admobRewardAdLoadCallback != null){
                    YXAdmobRewardAD.this.admobRewardAdLoadCallback.onRewardedAdFailedToLoad(errorCode);
                }
                FBUtil.logEvent(YXAdmobRewardAD.this.activity,FBUtil.EVENT_REWARD_LOAD_FAIL,AppActivity.getCommonBundle());
                // With MAX_RETRY_TIME = 1, the first failure (retryTime 0) reissues the load and
                // raises retryTime to 1. A second failure is reported and logged but not retried.
                if(retryTime < MAX_RETRY_TIME) {
                    loadAd();
                    retryTime ++;
                }
            }
        };
        rewardedAd = new RewardedAd(this.activity,this.rewardAdId);
        // Loading starts inside the constructor, so the load callback can fire before the caller
        // has used the new instance.
        loadAd();
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void load(){
        // This asks the SDK whether the current object is loaded, rather than checking the
        // isLoaded field, and returns early so a ready ad is not thrown away.
        if(rewardedAd.isLoaded()){
            return;
        }
        if(isLoading){
            return;
        }
        retryTime = 0;
        // A RewardedAd object loads only once, so each new load takes a new one.
        rewardedAd = new RewardedAd(this.activity,this.rewardAdId);
        loadAd();
    }

    private void loadAd(){
        isLoading = true;
        rewardedAd.loadAd(new AdRequest.Builder().build(), rewardedAdLoadCallback);
        FBUtil.logEvent(activity,FBUtil.EVENT_REWARD_LOAD,AppActivity.getCommonBundle());
    }

    /**
     * Converts every Bundle value to a string with toString(). A null value throws, and that
     * exception is caught, so the map keeps only the entries added before it. A null Bundle yields
     * an empty map.
     */
    public HashMap<String, String> bundleToMap(Bundle extras) {

        HashMap<String, String> map=new HashMap<>();
        if(extras==null)
        {
            return map;
        }

        try {
            for(String k :extras.keySet())
            {
                map.put(k,extras.get(k).toString());
            }
        }catch (Exception ex)
        {

        }
        return map;
    }

    public void show(Activity activity, AdmobRewardAdCallback callback){
        // The latest callback is stored in a field, but the anonymous callback below calls the
        // callback parameter it captured for this show.
        admobRewardAdCallback = callback;
        // Reward and close arrive as separate callbacks. isFinish carries the reward state into
        // onRewardedAdClosed, so on close the caller learns whether this show earned the reward.
        isFinish = false;
        rewardedAd.show(activity, new RewardedAdCallback() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                isFinish = true;
                if(callback != null){
                    callback.onUserEarnedReward(rewardItem);
                }
                try{
                    Bundle bundle = new Bundle();
                    bundle.putString("location","common");
                    bundle.putString("event","ad");
                    Bundle baseBundle =  AppActivity.getBundleWithParams(bundle);
                    HashMap<String, String> map = bundleToMap(baseBundle);
                    // The reward is reported to the user-log endpoint with a null callback, so the
                    // request runs on its own and its result is ignored. Any exception while
                    // building it is swallowed, so reporting never blocks the reward.
                    STaskTool.get(STaskTool.URL_USER_LOG_AD, map, null);
                }catch (Exception e){
                }

            }

            @Override
            public void onRewardedAdOpened() {
                super.onRewardedAdOpened();
                // The shown ad is used up.
                isLoaded = false;
                if(callback != null){
                    callback.onRewardedAdShowSuccess();
                }
            }

            @Override
            public void onRewardedAdClosed() {
                super.onRewardedAdClosed();
                if(callback != null){
                    // isFinish is true here only if onUserEarnedReward ran during this show.
                    callback.onRewardedAdClosed(isFinish);
                }
            }

            @Override
            public void onRewardedAdFailedToShow(int errorCode) {
                super.onRewardedAdFailedToShow(errorCode);
                if(callback != null){
                    callback.onRewardedAdShowFailed(errorCode);
                }
            }
        });
    }

    /**
     * Callbacks for one show() call, delivered through the RewardedAdCallback.
     */
    public interface AdmobRewardAdCallback{
        void onUserEarnedReward(RewardItem rewardItem);
        void onRewardedAdShowSuccess();
        void onRewardedAdShowFailed(int errorCode);
        void onRewardedAdClosed(boolean isFinish);
    }

    /**
     * Callbacks for every load this instance starts, including automatic retries, so a failure may
     * be followed by a success.
     */
    public interface AdmobRewardAdLoadCallback{
        void onRewardedAdLoaded();
        void onRewardedAdFailedToLoad(int errorCode);
    }
}
