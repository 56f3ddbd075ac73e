package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;

/** Stand-in for Google Mobile Ads' PublisherAdView: a DFP banner (see BaseAdView for loading). It shows its first size. */
public class PublisherAdView extends BaseAdView {
    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdSizes(AdSize... adSizes) {
        if (adSizes.length == 0) {
            throw new IllegalArgumentException("At least one ad size is required");
        }
        applyAdSize(adSizes[0]);
    }

    public void loadAd(PublisherAdRequest request) {
        startLoad(request != null);
    }
}
