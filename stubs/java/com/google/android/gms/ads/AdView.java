package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for Google Mobile Ads' AdView: an AdMob banner of one size (see BaseAdView for loading). */
public class AdView extends BaseAdView {
    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        applyAdSize(adSize);
    }

    public void loadAd(AdRequest request) {
        startLoad(request != null);
    }
}
