package com.google.android.gms.internal.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ads SDK's internal crash reporter (play-services-ads, not served):
 * getInstance(context) gives the reporter, report(throwable, label) reports an exception the SDK
 * caught. Nothing is sent anywhere: the report goes to the log under the tag "Ads".
 */
public final class AdsCrashReporter {
    private static AdsCrashReporter instance;

    private AdsCrashReporter() {
    }

    public static synchronized AdsCrashReporter getInstance(Context context) {
        if (instance == null) {
            instance = new AdsCrashReporter();
        }
        return instance;
    }

    public void report(Throwable throwable, String label) {
        Log.w("Ads", label, throwable);
    }
}
