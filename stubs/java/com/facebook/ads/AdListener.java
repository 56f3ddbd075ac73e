package com.facebook.ads;

/** Stand-in for Facebook Audience Network's AdListener: the outcome of a load and the clicks. */
public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
