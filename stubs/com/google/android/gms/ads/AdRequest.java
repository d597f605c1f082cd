package com.google.android.gms.ads;

/**
 * Stand-in for com.google.android.gms.ads.AdRequest (play-services-ads, not served): an ad request
 * made with new AdRequest.Builder().build(). It carries nothing, since no ad is ever fetched.
 */
public class AdRequest {
    private AdRequest() {
    }

    /**
     * The request as the SDK's loaders read it (RewardedInterstitialLoader hands it to bc0): here
     * the request itself.
     */
    public AdRequest a() {
        return this;
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
