package com.obdaro.android.mln.app.data.ads.mlnads;

import com.obdaro.android.mln.ads.adagogo.MlnAd;
import com.obdaro.android.mln.app.data.ads.FrontPageBoxNativeAd;

/**
 * The front page box ad from the MLN ad server.
 */
public class NativeMLNBoxAd extends NativeMLNAd implements FrontPageBoxNativeAd {
    public NativeMLNBoxAd(MlnAd ad) {
        super(ad);
    }
}
