package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * Stand-in for com.google.android.gms.ads.AdView (play-services-ads, not served): the banner view
 * that layouts hold. It stays empty (an empty FrameLayout measures to height 0): loadAd reaches no
 * network and never shows an ad, and pause, resume and destroy have nothing to stop. As the SDK
 * does, it logs what it is asked, under the tag "Ads" with the view's id name.
 */
public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        log("loadAd");
    }

    public void pause() {
        log("pause");
    }

    public void resume() {
        log("resume");
    }

    public void destroy() {
        log("destroy");
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    private void log(String call) {
        Log.d("Ads", (getId() == NO_ID ? "AdView" : getResources().getResourceEntryName(getId())) + " " + call);
    }
}
