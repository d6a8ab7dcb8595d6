package com.google.android.gms.ads.rewarded;

/**
 * Stand-in for the Google Mobile Ads SDK's reward, handed to onUserEarnedReward.
 */
public interface RewardItem {
}
