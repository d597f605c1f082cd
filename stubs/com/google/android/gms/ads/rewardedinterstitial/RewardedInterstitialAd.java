package com.google.android.gms.ads.rewardedinterstitial;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

/**
 * Stand-in for com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
 * (play-services-ads, not served), whose load app.ads.RewardedInterstitialLoader starts with a
 * context, an ad unit id, a request and a callback. load reaches no network and answers the
 * callback at once with no ad (no fill).
 */
public abstract class RewardedInterstitialAd {
    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedInterstitialAdLoadCallback loadCallback) {
        loadCallback.onAdFailedToLoad(new LoadAdError(3, "No ad to show.", "com.google.android.gms.ads"));
    }
}
