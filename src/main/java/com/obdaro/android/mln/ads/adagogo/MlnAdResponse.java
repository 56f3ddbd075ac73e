package com.obdaro.android.mln.ads.adagogo;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * The MLN ad server's answer for one position; a response without ads is unfilled.
 */
public class MlnAdResponse {
    private List<MlnAd> ads;

    public boolean wasFilled() {
        return !getAds().isEmpty();
    }

    public List<MlnAd> getAds() {
        return ads == null ? ImmutableList.<MlnAd>of() : ads;
    }
}
