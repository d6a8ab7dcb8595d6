package com.google.android.gms.ads.rewarded;

/**
 * Stand-in for the Google Mobile Ads SDK's rewarded-ad show callback.
 */
public abstract class RewardedAdCallback {
    /** The code a show fails with when no ad is loaded. */
    public static final int ERROR_CODE_NOT_READY = 2;

    public abstract void onUserEarnedReward(RewardItem rewardItem);

    public void onRewardedAdOpened() {
    }

    public void onRewardedAdClosed() {
    }

    public void onRewardedAdFailedToShow(int errorCode) {
    }
}
