package com.google.android.gms.internal.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ads SDK's internal crash reporter (play-services-ads, not served): c(context)
 * gives the reporter, a(throwable, label) reports an exception the SDK caught. Nothing is sent
 * anywhere: the report goes to the log under the tag "Ads".
 */
public final class n80 {
    private static n80 instance;

    private n80() {
    }

    public static synchronized n80 c(Context context) {
        if (instance == null) {
            instance = new n80();
        }
        return instance;
    }

    public void a(Throwable throwable, String label) {
        Log.w("Ads", label, throwable);
    }
}
