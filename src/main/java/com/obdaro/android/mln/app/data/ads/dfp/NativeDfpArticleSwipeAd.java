package com.obdaro.android.mln.app.data.ads.dfp;

import com.google.android.gms.ads.formats.NativeCustomTemplateAd;
import com.google.common.base.Optional;

/**
 * A gallery ad page from a DFP custom-template ad.
 */
public class NativeDfpArticleSwipeAd extends NativeDfpTemplateAd {
    private NativeDfpArticleSwipeAd(NativeCustomTemplateAd ad) {
        super(ad);
    }

    /**
     * Absent when the ad has no image.
     */
    public static Optional<NativeDfpArticleSwipeAd> create(NativeCustomTemplateAd ad) {
        return imageOf(ad) == null ? Optional.<NativeDfpArticleSwipeAd>absent() : Optional.of(new NativeDfpArticleSwipeAd(ad));
    }
}
