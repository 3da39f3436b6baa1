package com.norsaZa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.norsaZa.activities.ProjectMain;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

/**
 * The rate prompt, the close dialog and the full-screen ad that the three screens share. The
 * state is static: app_launched keeps the context and the activity that the dialogs and ads use.
 * The prompt's answers and the launch count live in the "apprater" preferences.
 */
public class rateDialog {
    private static final int LAUNCHES_UNTIL_PROMPT = 3;

    /** True once a StartApp banner has been served: later screens then ask StartApp first. */
    public static boolean showStartApp = false;
    public static boolean showRateDialogBool = false;
    /** JSON object with gift1, gift2 and gift3, the package names that the gift button offers. */
    public static String giftApp;
    public static Context context;
    private static Activity activity;
    private static int startAppBanners = 0;
    private static InterstitialAd interstitialAd;
    private static StartAppAd startAppAd;

    /**
     * Counts this launch and sets showRateDialogBool when the prompt is due and has not been
     * declined for good. showGift is posted, since ProjectMain assigns gift after this returns.
     */
    public static void app_launched(Context mContext, Activity mActivity) {
        context = mContext;
        activity = mActivity;
        giftApp = mContext.getString(R.string.gift_apps);
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                ProjectMain.showGift(context);
            }
        });

        SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        if (prefs.getBoolean("dontshowagain", false)) {
            showRateDialogBool = false;
            return;
        }
        long launchCount = prefs.getLong("launch_count", 0) + 1;
        prefs.edit().putLong("launch_count", launchCount).commit();
        showRateDialogBool = launchCount >= LAUNCHES_UNTIL_PROMPT;
    }

    /**
     * Rate now opens the store page and, like No thanks, ends the prompt for good; Later counts the
     * launches again from zero.
     */
    public static void showRateDialog(final SharedPreferences.Editor editor) {
        showRateDialogBool = false;
        new AlertDialog.Builder(activity)
                .setTitle("Rate " + activity.getString(R.string.app_name))
                .setMessage("If you enjoy this app, please take a moment to rate it.")
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        editor.putBoolean("dontshowagain", true).commit();
                        openStorePage(activity.getPackageName());
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        editor.putLong("launch_count", 0).commit();
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        editor.putBoolean("dontshowagain", true).commit();
                    }
                })
                .show();
    }

    /**
     * Yes finishes the activity handed to app_launched, no only closes the dialog.
     */
    public static void createCloseDialog() {
        new AlertDialog.Builder(activity)
                .setMessage("Do you want to close " + activity.getString(R.string.app_name) + "?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    /**
     * Loads this class's own full-screen ad, apart from AdmobUtils's, and shows it once loaded when
     * show is true. If AdMob fails, a StartApp ad is loaded in its place and shown the same way.
     */
    public static void loadInterstitialAD(final boolean show) {
        final InterstitialAd admobAd = new InterstitialAd(activity);
        interstitialAd = admobAd;
        admobAd.setAdUnitId(activity.getString(R.string.interstitial_id));
        admobAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (show) {
                    admobAd.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                final StartAppAd fallback = new StartAppAd(activity);
                fallback.loadAd(new AdEventListener() {
                    @Override
                    public void onReceiveAd(Ad ad) {
                        startAppAd = fallback;
                        if (show) {
                            fallback.showAd();
                        }
                    }

                    @Override
                    public void onFailedToReceiveAd(Ad ad) {
                    }
                });
            }
        });
        admobAd.loadAd(new AdRequest.Builder().build());
    }

    /** Shows the AdMob ad if it has loaded, else the StartApp ad that took its place. */
    public static void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else if (startAppAd != null) {
            startAppAd.showAd();
        }
    }

    public static void startAppCount() {
        startAppBanners++;
        showStartApp = startAppBanners > 0;
    }

    /** The store app's page, or the web page when no store app handles market: links. */
    private static void openStorePage(String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
