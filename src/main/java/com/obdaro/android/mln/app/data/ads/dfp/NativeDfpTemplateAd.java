package com.obdaro.android.mln.app.data.ads.dfp;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;

/**
 * An ad shown from a DFP custom-template ad: its "Image" asset, clicked through that asset.
 */
abstract class NativeDfpTemplateAd {
    static final String IMAGE_ASSET = "Image";

    private final NativeCustomTemplateAd ad;

    NativeDfpTemplateAd(NativeCustomTemplateAd ad) {
        this.ad = ad;
    }

    /**
     * Null when the ad has no image.
     */
    @Nullable
    static Uri imageOf(NativeCustomTemplateAd ad) {
        NativeAd.Image image = ad.getImage(IMAGE_ASSET);
        return image == null ? null : image.getUri();
    }

    public NativeCustomTemplateAd getNativeAd() {
        return ad;
    }

    public Uri getImageUri() {
        return imageOf(ad);
    }

    public void performClick(Context context) {
        ad.performClick(IMAGE_ASSET);
    }
}
