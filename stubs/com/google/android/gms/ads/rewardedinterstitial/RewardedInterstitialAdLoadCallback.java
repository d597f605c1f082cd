package com.google.android.gms.ads.rewardedinterstitial;

import com.google.android.gms.ads.LoadAdError;

/**
 * Stand-in for com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
 * (play-services-ads, not served): told how a rewarded-interstitial load ended. The stand-in never
 * has an ad, so only onAdFailedToLoad is ever called.
 */
public abstract class RewardedInterstitialAdLoadCallback {
    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
