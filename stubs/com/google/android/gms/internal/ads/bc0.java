package com.google.android.gms.internal.ads;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

/**
 * Stand-in for the ads SDK's internal rewarded-interstitial ad (play-services-ads, not served) that
 * app.ads.RewardedInterstitialLoader builds with a context and an ad unit id. d(request, callback)
 * loads: it reaches no network and answers the callback at once with no ad (no fill).
 */
public final class bc0 {
    private final Context context;
    private final String adUnitId;

    public bc0(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    public void d(AdRequest request, RewardedInterstitialAdLoadCallback callback) {
        callback.onAdFailedToLoad(new LoadAdError(3, "No ad to show.", "com.google.android.gms.ads"));
    }
}
