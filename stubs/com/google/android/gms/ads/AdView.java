/*
 * Stand-in for the AdMob SDK's banner view: an empty view that layouts inflate; loadAd answers
 * through AdRequest.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private final AdRequest.Loadable ad = new AdRequest.Loadable();

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        ad.listener = listener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.answer(ad);
    }
}
