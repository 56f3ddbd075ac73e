package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Google Mobile Ads' NativeCustomTemplateAd: a template ad with the assets "Headline",
 * "Image" and "ClickThroughUrl". A click goes to the custom click listener when one was given, else
 * it opens the click target.
 */
public class NativeCustomTemplateAd extends NativeAd {
    public static final String ASSET_HEADLINE = "Headline";
    public static final String ASSET_IMAGE = "Image";
    public static final String ASSET_CLICK_THROUGH_URL = "ClickThroughUrl";

    /** Receives a loaded template ad. */
    public interface OnCustomTemplateAdLoadedListener {
        void onCustomTemplateAdLoaded(NativeCustomTemplateAd ad);
    }

    /** Handles clicks itself instead of the ad opening its target. */
    public interface OnCustomClickListener {
        void onCustomClick(NativeCustomTemplateAd ad, String assetName);
    }

    private final String templateId;
    private final OnCustomClickListener clickListener;

    public NativeCustomTemplateAd(Context context, String adUnitId, String templateId,
                                  OnCustomClickListener clickListener) {
        super(context, adUnitId);
        this.templateId = templateId;
        this.clickListener = clickListener;
    }

    public String getCustomTemplateId() {
        return templateId;
    }

    /** The text asset of that name, or null. */
    public CharSequence getText(String assetName) {
        if (ASSET_HEADLINE.equals(assetName)) {
            return "Template " + templateId + " ad from " + adUnitId;
        }
        return ASSET_CLICK_THROUGH_URL.equals(assetName) ? getClickUrl() : null;
    }

    /** The image asset of that name, or null. */
    public NativeAd.Image getImage(String assetName) {
        return ASSET_IMAGE.equals(assetName) ? image : null;
    }

    public void performClick(String assetName) {
        if (clickListener != null) {
            clickListener.onCustomClick(this, assetName);
        } else {
            openClickTarget();
        }
    }
}
