/*
 * Loads and shows full-screen interstitial ads, with a StartApp interstitial as the fallback when
 * the AdMob request fails. loadAdsFull records whether the ad should appear as soon as it is
 * ready, builds a fresh AdMob interstitial and starts loading it. The listener shows that ad on
 * load, or on failure loads a StartApp ad and shows it when it arrives. showAdsFull shows
 * whichever ad is ready. All state sits in static fields shared by every caller.
 */
package com.norsaZa.utils;

import android.app.Activity;
import android.util.Log;

import com.norsaZa.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.ads.nativead.NativeAdDetails;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class AdmobUtils {
    private static InterstitialAd interstitialAd;
    public static StartAppAd startAppAd;
    /**
     * Written by each loadAdsFull call and read by the load callbacks, so the latest call decides
     * whether an ad that finishes loading appears at once.
     */
    static boolean showAds = false;
    /**
     * True only after a StartApp ad arrives; a successful AdMob load resets it, so showAdsFull
     * does not fall back to an older StartApp ad.
     */
    static boolean startAppLoaded = false;
    public static NativeAdDetails nativeAd = null;

    public static InterstitialAd newInterstitialAd(final Activity activity){
        InterstitialAd interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(activity.getString(R.string.interstitial_id));
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                startAppLoaded =false;
                if (showAds){
                    showAdsFull();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("Admob", "onAdFailedToLoad");
                // fall back to a StartApp interstitial
                startAppAd = new StartAppAd(activity);
                startAppAd.loadAd(new AdEventListener() {

                    @Override
                    public void onReceiveAd(Ad ad) {
                        startAppLoaded = true;
                        if (showAds){
                            startAppAd.showAd();
                        }
                    }

                    @Override
                    public void onFailedToReceiveAd(Ad ad) {
                    }
                });
            }

            @Override
            public void onAdClosed() {

            }
        });
        return interstitialAd;
    }

    public static void loadAdsFull(final Activity activity, boolean isShow){
        showAds = isShow;
        // Each call replaces the stored interstitial, so callbacks from the previous one can still
        // fire and show ads.
        interstitialAd =newInterstitialAd(activity);

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Needs a prior loadAdsFull, which sets interstitialAd. AdMob is tried first, then StartApp,
     * and nothing is shown if neither is ready.
     */
    public static void showAdsFull(){

        if(interstitialAd.isLoaded()){
            interstitialAd.show();
        }else if(startAppLoaded){
            startAppAd.showAd();
        }
    }

}
