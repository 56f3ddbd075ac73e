/*
 * Wraps a Google Mobile Ads AdView so the mediation layer can drive it through the GmAdAdapter
 * interface. The constructor fixes the ad unit and size. attachMediationTargeting builds the
 * request that loadAdRequest later sends, so it must run first. The lifecycle methods pass
 * straight through to the view.
 */
package com.obdaro.android.mln.ads.adapters;

import android.app.Activity;
import android.location.Location;
import android.view.View;

import com.obdaro.android.mediation.AppAdvisor;
import com.obdaro.android.mln.ads.mediation.MediatorId;
import com.obdaro.android.tools.data.Preconditions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.NetworkExtras;

import java.util.List;
import java.util.Map;

public class AdMobMediationAdapter implements GoogleMediationAdapter.GmAdAdapter {
    private final AdView mAdView;
    /**
     * Null until attachMediationTargeting runs; each call replaces it.
     */
    private AdRequest mAdRequest;
    public AdMobMediationAdapter(Activity activity, MediatorId id, AdSize adSize) {
        mAdView  = new AdView(activity);
        mAdView.setAdUnitId(id.getValue());
        mAdView.setAdSize(adSize);
    }

    @Override
    public void attachMediationTargeting(AppAdvisor appAdvisor, Map<String, String> extraMap, Location location) {
        // Supplies the custom-event and AdMob extras built from the app settings and advice; the
        // location is added only when present.
        List<NetworkExtras> networkExtras = GoogleAdRequestUtils.getMediationExtras(appAdvisor, extraMap);
        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        for (NetworkExtras ne : networkExtras) {
            requestBuilder.addNetworkExtras(ne);
        }
        if (location != null) {
            requestBuilder.setLocation(location);
        }
        mAdRequest = requestBuilder.build();
    }

    @Override
    public View getAdView() {
        return mAdView;
    }

    @Override
    public void setAdListener(AdListener listener) {
        // The listener is attached only after the main-thread check passes.
        Preconditions.checkOnMainThread();
        mAdView.setAdListener(listener);
    }

    @Override
    public void loadAdRequest() {
        // Sends whichever request the most recent attachMediationTargeting built.
        mAdView.loadAd(mAdRequest);
    }

    @Override
    public void onResume() {
        mAdView.resume();
    }

    @Override
    public void onPause() {
        mAdView.pause();
    }

    @Override
    public void onDestroy() {
        mAdView.destroy();
    }

}
