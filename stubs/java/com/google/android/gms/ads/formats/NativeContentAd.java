package com.google.android.gms.ads.formats;

import android.content.Context;

import java.util.Collections;
import java.util.List;

/** Stand-in for Google Mobile Ads' NativeContentAd: a headline, body and one image naming the ad unit. */
public class NativeContentAd extends NativeAd {

    /** Receives a loaded content ad. */
    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }

    public NativeContentAd(Context context, String adUnitId) {
        super(context, adUnitId);
    }

    public CharSequence getHeadline() {
        return "Ad from " + adUnitId;
    }

    public CharSequence getBody() {
        return "Placeholder content ad for unit " + adUnitId;
    }

    public List<NativeAd.Image> getImages() {
        return Collections.singletonList(image);
    }

    /** Any asset opens the ad's click target. */
    public void performClick(String assetName) {
        openClickTarget();
    }
}
