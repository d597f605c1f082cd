package com.google.android.gms.ads;

/**
 * Stand-in for com.google.android.gms.ads.AdRequest (play-services-ads, not served): an ad request
 * made with new AdRequest.Builder().build(). It carries nothing, since no ad is ever fetched.
 */
public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
