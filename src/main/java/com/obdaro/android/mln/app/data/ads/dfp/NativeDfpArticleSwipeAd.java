package com.obdaro.android.mln.app.data.ads.dfp;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;
import com.google.common.base.Optional;

/**
 * A gallery ad page from a DFP custom-template ad: its "Image" asset, clicked through that asset.
 */
public class NativeDfpArticleSwipeAd {
    private final NativeCustomTemplateAd ad;
    private final Uri imageUri;

    private NativeDfpArticleSwipeAd(NativeCustomTemplateAd ad, Uri imageUri) {
        this.ad = ad;
        this.imageUri = imageUri;
    }

    /**
     * Absent when the ad has no image.
     */
    public static Optional<NativeDfpArticleSwipeAd> create(NativeCustomTemplateAd ad) {
        NativeAd.Image image = ad.getImage(NativeDfpAppOpenAd.IMAGE_ASSET);
        return image == null || image.getUri() == null
                ? Optional.<NativeDfpArticleSwipeAd>absent()
                : Optional.of(new NativeDfpArticleSwipeAd(ad, image.getUri()));
    }

    public NativeCustomTemplateAd getNativeAd() {
        return ad;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public void performClick(Context context) {
        ad.performClick(NativeDfpAppOpenAd.IMAGE_ASSET);
    }
}
