package com.obdaro.android.mln.app.data.ads.dfp;

import android.content.Context;
import android.net.Uri;

import com.obdaro.android.mln.app.data.ads.AppOpenNativeAd;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;
import com.google.common.base.Optional;

/**
 * The app-open ad from a DFP custom-template ad: its "Image" asset, clicked through that asset.
 */
public class NativeDfpAppOpenAd implements AppOpenNativeAd {
    static final String IMAGE_ASSET = "Image";

    private final NativeCustomTemplateAd ad;
    private final Uri imageUri;

    private NativeDfpAppOpenAd(NativeCustomTemplateAd ad, Uri imageUri) {
        this.ad = ad;
        this.imageUri = imageUri;
    }

    /**
     * Absent when the ad has no image.
     */
    public static Optional<NativeDfpAppOpenAd> create(NativeCustomTemplateAd ad) {
        NativeAd.Image image = ad.getImage(IMAGE_ASSET);
        return image == null || image.getUri() == null
                ? Optional.<NativeDfpAppOpenAd>absent()
                : Optional.of(new NativeDfpAppOpenAd(ad, image.getUri()));
    }

    @Override
    public Uri getImageUri() {
        return imageUri;
    }

    @Override
    public void performClick(Context context) {
        ad.performClick(IMAGE_ASSET);
    }
}
