package com.google.android.gms.ads;

/**
 * Stand-in for com.google.android.gms.ads.AdSize (play-services-ads, not served): the banner size
 * DashboardActivity gives its AdView, 320x50 dp.
 */
public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
