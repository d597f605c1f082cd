package com.google.android.gms.ads.initialization;

/**
 * Stand-in for com.google.android.gms.ads.initialization.OnInitializationCompleteListener
 * (play-services-ads, not served): called back by MobileAds.initialize.
 */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
