/*
 * Stand-in for the StartApp SDK's banner: an empty view that answers its listener on the main
 * looper, as an empty ad served, or as a failure while StartAppAd.failLoads is set.
 */
package com.startapp.android.publish.ads.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.startapp.android.publish.adsCommon.StartAppAd;

public class Banner extends View {

    public Banner(Activity activity, final BannerListener listener) {
        super(activity);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (StartAppAd.failLoads) {
                    listener.onFailedToReceiveAd(Banner.this);
                } else {
                    listener.onReceiveAd(Banner.this);
                }
            }
        });
    }
}
