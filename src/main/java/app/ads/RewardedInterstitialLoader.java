package app.ads;

import android.content.Context;

import com.google.android.gms.internal.ads.bc0;
import com.google.android.gms.internal.ads.n80;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

/**
 * Starts one rewarded interstitial load with the stored context, ad unit id, request and callback
 * whenever it is run.
 */
public final class RewardedInterstitialLoader implements Runnable {

    public final Context context;
    public final String adUnitId;
    public final AdRequest adRequest;
    public final RewardedInterstitialAdLoadCallback loadCallback;

    public RewardedInterstitialLoader(Context context, String adUnitId, AdRequest adRequest, RewardedInterstitialAdLoadCallback loadCallback) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.adRequest = adRequest;
        this.loadCallback = loadCallback;
    }

    @Override
    public final void run() {
        Context context = this.context;
        String adUnitId = this.adUnitId;
        AdRequest adRequest = this.adRequest;
        RewardedInterstitialAdLoadCallback loadCallback = this.loadCallback;
        try {
            bc0 ad = new bc0(context, adUnitId);
            // The result is delivered to loadCallback, not returned.
            ad.d(adRequest.a(), loadCallback);
        } catch (IllegalStateException e) {
            // An IllegalStateException from the load goes to n80.c(context).a under a fixed label
            // instead of propagating. Other exceptions still propagate.
            n80.c(context).a(e, "RewardedInterstitialAd.load");
        }

    }
}
