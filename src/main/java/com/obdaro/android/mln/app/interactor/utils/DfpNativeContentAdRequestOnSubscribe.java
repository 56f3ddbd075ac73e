/*
 * Turns a Google Mobile Ads native content ad load into an RxJava Observable source. Each
 * subscription stores the subscriber, resets the finished flag and builds an AdLoader that reports
 * back to this same object. It then starts a PublisherAdRequest carrying mediation extras derived
 * from the advisor, category names and request advice. The ad SDK calls onContentAdLoaded, which
 * emits the ad and completes, or onAdFailedToLoad, which completes empty on no fill and errors on
 * the other listed codes. Because subscriber and finished are fields, every subscription to the
 * same Observable shares them.
 */
package com.obdaro.android.mln.app.interactor.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import com.obdaro.android.mediation.AppAdvisor;
import com.obdaro.android.mln.ads.adapters.GoogleAdRequestUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.mediation.NetworkExtras;
import com.google.common.base.Preconditions;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;

import timber.log.Timber;

public class DfpNativeContentAdRequestOnSubscribe extends AdListener implements Observable.OnSubscribe<NativeContentAd>,
        NativeContentAd.OnContentAdLoadedListener {

    /**
     * Set by call before the load starts; both callbacks read it, so they rely on call having run
     * first.
     */
    Subscriber<? super NativeContentAd> subscriber;
    private final String dfpAdUnit;
    private final String categoryName;
    private final String subcategoryName;
    private final Map<String, String> requestAdvice;
    /**
     * Cleared on each subscription. Once set, later callbacks are ignored until the next one.
     */
    private boolean finished = false;
    private WeakReference<Context> contextWeakReference = new WeakReference<>(null);
    private final AppAdvisor appAdvisor;

    public DfpNativeContentAdRequestOnSubscribe(Context context, AppAdvisor advisor, String
            dfpAdUnit, String categoryName, String subcategoryName, Map<String, String> advice) {
        this.dfpAdUnit = dfpAdUnit;
        this.categoryName = categoryName;
        this.subcategoryName = subcategoryName;
        this.contextWeakReference = new WeakReference<>(context);
        this.appAdvisor = advisor;
        // The advice map must be non-null, otherwise construction throws NullPointerException; the
        // Context is kept only weakly.
        this.requestAdvice = Preconditions.checkNotNull(advice);
    }

    @Override
    public void call(Subscriber<? super NativeContentAd> subscriber) {
        this.subscriber = subscriber;
        finished = false;

        final Context context = contextWeakReference.get();

        List<NetworkExtras> networkExtras = GoogleAdRequestUtils.getMediationExtras(appAdvisor,
                categoryName,
                subcategoryName,
                requestAdvice);
        // Registering this object as both the content-ad listener and the AdListener routes
        // success to onContentAdLoaded and failure to onAdFailedToLoad.
        final AdLoader.Builder builder = new AdLoader
                .Builder(context, dfpAdUnit)
                .forContentAd(this)
                .withAdListener(this)
                .withNativeAdOptions(getNativeAdOptions());
        final AdLoader adLoader = builder.build();
        PublisherAdRequest.Builder requestBld = new PublisherAdRequest.Builder();
        // Each NetworkExtras returned for the advisor, category pair and advice is attached to the
        // same request.
        for(NetworkExtras extras : networkExtras){
            requestBld.addNetworkExtras(extras);
        }
        adLoader.loadAd(requestBld.build());
        Timber.d("Dfp Native Ad Requested");
    }

    @NonNull
    private NativeAdOptions getNativeAdOptions() {
        return new NativeAdOptions
                .Builder()
                .setImageOrientation(NativeAdOptions.ORIENTATION_PORTRAIT)
                .setRequestMultipleImages(true)
                .build();
    }

    @Override
    public void onContentAdLoaded(NativeContentAd nativeContentAd) {
        // Delivers only the first outcome, and nothing if the subscriber has already unsubscribed;
        // onNext is followed right away by onCompleted, so the Observable yields at most one ad.
        if (!finished && !subscriber.isUnsubscribed()) {
            Timber.d("Dfp Native Content Ad Received");
            finished = true;
            subscriber.onNext(nativeContentAd);
            subscriber.onCompleted();
        }
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        if (!finished && !subscriber.isUnsubscribed()) {
            // Marks the request as done before the outcome is delivered, so that a late success
            // or failure is not delivered as well, and a resubscription from the outcome (a retry)
            // keeps its own request.
            finished = true;
            switch (errorCode) {
                case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                    Timber.e("DFP Content Ad request return ERROR_CODE_INTERNAL_ERROR");
                    subscriber.onError(new Exception("Dfp Native Content Ad Error: ERROR_CODE_INTERNAL_ERROR"));
                    break;
                case AdRequest.ERROR_CODE_INVALID_REQUEST:
                    Timber.e("DFP Content Ad request return ERROR_CODE_INVALID_REQUEST");
                    subscriber.onError(new Exception("Dfp Native Content Ad Error: ERROR_CODE_INVALID_REQUEST"));
                    break;
                case AdRequest.ERROR_CODE_NETWORK_ERROR:
                    Timber.e("DFP Content Ad request return ERROR_CODE_NETWORK_ERROR");
                    subscriber.onError(new Exception("Dfp Native Content Ad " +
                            "Error: ERROR_CODE_NETWORK_ERROR"));
                    break;
                // No fill is treated as an empty result rather than an error: completing without
                // an item makes the interactor's blocking firstOrDefault return null.
                case AdRequest.ERROR_CODE_NO_FILL:
                    Timber.d("DFP Content Ad request return ERROR_CODE_NO_FILL");
                    subscriber.onCompleted();
                    break;
            }
        }
    }
}
