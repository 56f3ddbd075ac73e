package com.obdaro.android.mln.app.data.ads.mlnads;

import com.obdaro.android.mln.ads.adagogo.MlnAd;
import com.obdaro.android.mln.app.data.ads.AppOpenNativeAd;

/**
 * The app-open ad from the MLN ad server.
 */
public class NativeMLNAppOpenAd extends NativeMLNAd implements AppOpenNativeAd {
    public NativeMLNAppOpenAd(MlnAd ad) {
        super(ad);
    }
}
