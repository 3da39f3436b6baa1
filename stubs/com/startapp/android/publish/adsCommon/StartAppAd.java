/*
 * Stand-in for the StartApp SDK's full-screen ad. A load answers on the main looper, as an empty
 * ad served, unless a test sets failLoads; showAd() shows nothing and only logs, under the tag
 * "StartAppAd", that it would have shown one.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class StartAppAd extends Ad {
    /** The one switch of this stand-in: every StartApp load, banners too, fails while it is set. */
    public static boolean failLoads = false;

    private boolean loaded;

    public StartAppAd(Context context) {
    }

    public static void disableSplash() {
    }

    public void loadAd(final AdEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = !failLoads;
                if (loaded) {
                    listener.onReceiveAd(StartAppAd.this);
                } else {
                    listener.onFailedToReceiveAd(StartAppAd.this);
                }
            }
        });
    }

    public void showAd() {
        if (loaded) {
            Log.i("StartAppAd", "show");
            loaded = false;
        }
    }
}
