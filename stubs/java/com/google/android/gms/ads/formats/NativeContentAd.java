package com.google.android.gms.ads.formats;

import android.content.Context;

import java.util.Collections;
import java.util.List;

/** Stand-in for Google Mobile Ads' NativeContentAd: one image, for the ad unit it was loaded for. */
public class NativeContentAd extends NativeAd {

    /** Receives a loaded content ad. */
    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }

    public NativeContentAd(Context context, String adUnitId) {
        super(context, adUnitId);
    }

    public List<NativeAd.Image> getImages() {
        return Collections.singletonList(image);
    }

    /** Any asset opens the ad's click target. */
    public void performClick(String assetName) {
        openClickTarget();
    }
}
