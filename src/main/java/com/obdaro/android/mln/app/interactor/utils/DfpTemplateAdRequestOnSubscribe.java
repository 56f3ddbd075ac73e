/*
 * Wraps one DFP custom template ad request in an Observable. call stores the subscriber, builds an
 * AdLoader with this object as both the template listener and the ad listener, adds mediation
 * extras from the advisor and the request advice, and starts loading. The finished flag and the
 * unsubscribed check let only the first callback reach the subscriber. Each new subscription
 * replaces the stored subscriber and resets finished, so later callbacks report to the latest
 * subscriber.
 */
package com.obdaro.android.mln.app.interactor.utils;

import android.content.Context;

import com.obdaro.android.mediation.AppAdvisor;
import com.obdaro.android.mln.ads.adapters.GoogleAdRequestUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;
import com.google.android.gms.ads.mediation.NetworkExtras;
import com.google.common.base.Preconditions;

import java.lang.ref.WeakReference;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;

import timber.log.Timber;

/**
 * One object serves as the subscribe action and as both ad callbacks. It emits at most one custom
 * template ad, then completes; a no-fill completes without an ad, any other failure is an error.
 */
public class DfpTemplateAdRequestOnSubscribe extends AdListener implements Observable.OnSubscribe<NativeCustomTemplateAd>,
        NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener {

    /**
     * Set in call; null until the first subscription.
     */
    private Subscriber<? super NativeCustomTemplateAd> subscriber;
    /**
     * Held weakly, so this object does not keep the context alive while the request is pending.
     */
    private final WeakReference<Context> contextWeakReference;
    private final AppAdvisor appAdvisor;
    private final String dfpAdUnit;
    private final String customTemplateId;
    private final String categoryName;
    private final String subcategoryName;
    private final Map<String, String> requestAdvice;
    private boolean finished = false;

    public DfpTemplateAdRequestOnSubscribe(Context context, AppAdvisor advisor, String dfpAdUnit,
                                           String customTemplateId, String categoryName,
                                           String subcategoryName, Map<String, String> advice) {
        this.contextWeakReference = new WeakReference<>(context);
        this.appAdvisor = advisor;
        this.dfpAdUnit = dfpAdUnit;
        this.customTemplateId = customTemplateId;
        this.categoryName = categoryName;
        this.subcategoryName = subcategoryName;
        // A null advice map fails here, at construction, rather than when the request is built.
        this.requestAdvice = Preconditions.checkNotNull(advice);
    }

    @Override
    public void call(Subscriber<? super NativeCustomTemplateAd> subscriber) {
        this.subscriber = subscriber;
        // Reset so that a new subscription can receive a result again.
        finished = false;
        // The template-loaded callback and the failure callback both come back to this object; no
        // click listener is passed for the template.
        final AdLoader adLoader = new AdLoader.Builder(contextWeakReference.get(), dfpAdUnit)
                .forCustomTemplateAd(customTemplateId, this, null)
                .withAdListener(this)
                .build();
        PublisherAdRequest.Builder request = new PublisherAdRequest.Builder();
        // Each NetworkExtras returned for this advisor, category, subcategory and advice is added
        // to the request.
        for (NetworkExtras extras : GoogleAdRequestUtils.getMediationExtras(appAdvisor, categoryName,
                subcategoryName, requestAdvice)) {
            request.addNetworkExtras(extras);
        }
        adLoader.loadAd(request.build());
        Timber.d("Dfp custom template ad %s requested", customTemplateId);
    }

    @Override
    public void onCustomTemplateAdLoaded(NativeCustomTemplateAd ad) {
        // Ignored once a result has been reported or after the subscriber unsubscribed.
        if (!finished && !subscriber.isUnsubscribed()) {
            Timber.d("Dfp custom template ad %s received", customTemplateId);
            finished = true;
            subscriber.onNext(ad);
            subscriber.onCompleted();
        }
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        if (!finished && !subscriber.isUnsubscribed()) {
            finished = true;
            // A no-fill completes without an item, so downstream sees an empty stream rather than
            // an error.
            if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
                Timber.d("Dfp custom template ad %s: no fill", customTemplateId);
                subscriber.onCompleted();
            } else {
                Timber.e("Dfp custom template ad %s failed with error code %d", customTemplateId, errorCode);
                // For example, a network error gives "Dfp custom template ad error:
                // ERROR_CODE_NETWORK_ERROR", and an unlisted code 7 gives "... error code 7".
                subscriber.onError(new Exception("Dfp custom template ad error: " + describe(errorCode)));
            }
        }
    }

    /**
     * No-fill is not listed, because onAdFailedToLoad handles it before calling this.
     */
    private static String describe(int errorCode) {
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                return "ERROR_CODE_INTERNAL_ERROR";
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                return "ERROR_CODE_INVALID_REQUEST";
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                return "ERROR_CODE_NETWORK_ERROR";
            default:
                return "error code " + errorCode;
        }
    }
}
