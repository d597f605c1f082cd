package com.google.android.gms.ads;

/**
 * Stand-in for com.google.android.gms.ads.LoadAdError (play-services-ads, not served): why an ad
 * did not load, as the stand-in's loads always answer (code 3, no fill).
 */
public class LoadAdError {
    private final int code;
    private final String message;
    private final String domain;

    public LoadAdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }
}
