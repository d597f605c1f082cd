/*
 * Wraps a single rewarded interstitial ad load as a Runnable, so it can be handed to an executor
 * or handler. The constructor captures the context, ad unit id, request and callback. run passes
 * them unchanged to RewardedInterstitialAd.load, and the result of the load reaches the callback.
 */
package app.ads;

import android.content.Context;

import com.google.android.gms.internal.ads.AdsCrashReporter;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

public final class RewardedInterstitialLoader implements Runnable {

    /**
     * These fields are fixed at construction, and run only reads them.
     */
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
        try {
            RewardedInterstitialAd.load(context, adUnitId, adRequest, loadCallback);
        } catch (IllegalStateException e) {
            // An IllegalStateException from the load goes to the ads crash reporter under a fixed
            // label instead of propagating. Other exceptions still propagate.
            AdsCrashReporter.getInstance(context).report(e, "RewardedInterstitialAd.load");
        }

    }
}
