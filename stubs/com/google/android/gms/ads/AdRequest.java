/*
 * Stand-in for the AdMob SDK's AdRequest. There is no ad network: a load answers on the main
 * looper, as an empty ad served, unless a test sets failLoads.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    /** The one switch of this stand-in: every AdMob load fails while it is set. */
    public static boolean failLoads = false;

    private AdRequest() {
    }

    /** Answers the load on the main looper, to the listener set by then. */
    static void answer(final Loadable ad) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ad.loaded = !failLoads;
                if (ad.listener == null) {
                    return;
                }
                if (failLoads) {
                    ad.listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                } else {
                    ad.listener.onAdLoaded();
                }
            }
        });
    }

    /** What AdView and InterstitialAd share: a listener and whether an ad is loaded. */
    static class Loadable {
        AdListener listener;
        boolean loaded;
    }

    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
