/*
 * Adapts one DFP PublisherAdView to the GmAdAdapter calls that GoogleMediationAdapter makes. The
 * constructor fixes the ad unit (from the MediatorId) and the size. attachMediationTargeting
 * builds the request that loadAdRequest later sends, and the lifecycle methods forward straight to
 * the view.
 */
package com.obdaro.android.mln.ads.adapters;

import android.app.Activity;
import android.location.Location;
import android.view.View;

import com.obdaro.android.mediation.AppAdvisor;
import com.obdaro.android.mln.ads.mediation.MediatorId;
import com.obdaro.android.tools.data.Preconditions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.NetworkExtras;

import java.util.Map;

/**
 * Wraps a single DFP PublisherAdView. attachMediationTargeting must run before loadAdRequest.
 */
public class DfpMediationAdapter implements GoogleMediationAdapter.GmAdAdapter {
    private final PublisherAdView mAdView;
    /**
     * Replaced on every attachMediationTargeting, so a load always uses the targeting from the
     * latest attach.
     */
    private PublisherAdRequest mAdRequest;

    public DfpMediationAdapter(Activity activity, MediatorId id, AdSize adSize) {
        mAdView = new PublisherAdView(activity);
        mAdView.setAdUnitId(id.getValue());
        mAdView.setAdSizes(adSize);
    }

    @Override
    public void attachMediationTargeting(AppAdvisor appAdvisor, Map<String, String> extraMap, Location location) {
        PublisherAdRequest.Builder requestBuilder = new PublisherAdRequest.Builder();
        // Every network extra returned for this app advisor and advice map is added to the
        // request.
        for (NetworkExtras ne : GoogleAdRequestUtils.getMediationExtras(appAdvisor, extraMap)) {
            requestBuilder.addNetworkExtras(ne);
        }
        // A null location leaves the request without one.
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
        // Of this class's methods, only the listener setter asserts that it runs on the main
        // thread.
        Preconditions.checkOnMainThread();
        mAdView.setAdListener(listener);
    }

    @Override
    public void loadAdRequest() {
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
