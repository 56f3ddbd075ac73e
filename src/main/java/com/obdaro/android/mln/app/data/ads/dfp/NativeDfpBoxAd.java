package com.obdaro.android.mln.app.data.ads.dfp;

import android.content.Context;
import android.net.Uri;

import com.obdaro.android.mln.app.data.ads.FrontPageBoxNativeAd;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.common.base.Optional;

import java.util.List;

/**
 * The front page box ad from a DFP content ad: its first image, clicked through the image asset.
 */
public class NativeDfpBoxAd implements FrontPageBoxNativeAd {
    private final NativeContentAd ad;
    private final Uri imageUri;

    private NativeDfpBoxAd(NativeContentAd ad, Uri imageUri) {
        this.ad = ad;
        this.imageUri = imageUri;
    }

    /**
     * Absent when the ad has no image.
     */
    public static Optional<NativeDfpBoxAd> create(NativeContentAd ad) {
        List<NativeAd.Image> images = ad.getImages();
        if (images == null || images.isEmpty() || images.get(0) == null || images.get(0).getUri() == null) {
            return Optional.absent();
        }
        return Optional.of(new NativeDfpBoxAd(ad, images.get(0).getUri()));
    }

    @Override
    public Uri getImageUri() {
        return imageUri;
    }

    @Override
    public void performClick(Context context) {
        ad.performClick(NativeDfpTemplateAd.IMAGE_ASSET);
    }
}
