package com.obdaro.android.mln.ads.adagogo;

/**
 * The positions the MLN ad server fills; a request names one by its constant name.
 */
public enum MlnAdType {
    MOBILE_OPEN,
    MOBILE_FRONT_BOX,
    MOBILE_INTERSTITIAL,
    FEED,
}
