package com.obdaro.android.mln.app.data.ads.dfp;

import com.obdaro.android.mln.app.data.ads.AppOpenNativeAd;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;
import com.google.common.base.Optional;

/**
 * The app-open ad from a DFP custom-template ad.
 */
public class NativeDfpAppOpenAd extends NativeDfpTemplateAd implements AppOpenNativeAd {
    private NativeDfpAppOpenAd(NativeCustomTemplateAd ad) {
        super(ad);
    }

    /**
     * Absent when the ad has no image.
     */
    public static Optional<NativeDfpAppOpenAd> create(NativeCustomTemplateAd ad) {
        return imageOf(ad) == null ? Optional.<NativeDfpAppOpenAd>absent() : Optional.of(new NativeDfpAppOpenAd(ad));
    }
}
