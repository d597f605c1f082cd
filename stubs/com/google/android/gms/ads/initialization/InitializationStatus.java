package com.google.android.gms.ads.initialization;

/**
 * Stand-in for com.google.android.gms.ads.initialization.InitializationStatus (play-services-ads,
 * not served): what MobileAds.initialize hands its listener. The app reads nothing from it.
 */
public interface InitializationStatus {
}
