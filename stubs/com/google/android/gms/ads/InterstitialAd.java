/*
 * Stand-in for the AdMob SDK's full-screen ad. A load answers through AdRequest; show() shows
 * nothing and only logs, under the tag "InterstitialAd", the ad unit that it would have shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private final AdRequest.Loadable ad = new AdRequest.Loadable();
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        ad.listener = listener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.answer(ad);
    }

    public boolean isLoaded() {
        return ad.loaded;
    }

    public void show() {
        if (ad.loaded) {
            Log.i("InterstitialAd", "show " + adUnitId);
            ad.loaded = false;
        }
    }
}
