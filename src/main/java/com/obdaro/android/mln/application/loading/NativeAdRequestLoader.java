/*
 * Requests one native ad for a given position during app loading and wraps it as a deferred action
 * that later stores the ad in the shared ad module. The create method feeds the current location,
 * on an IO thread, into call. Call picks a slot configuration by position, then asks DFP for a
 * custom template or content ad, or builds an MlnAd request, depending on the module's fill
 * option. The response goes into one of three appliers, which prefetch the ad image with Picasso
 * and hand the ad to the module when applied to the activity. A location failure becomes a null
 * location, while a failing or slow request becomes a failure result.
 */
package com.obdaro.android.mln.application.loading;

import android.content.Context;
import android.location.Location;

import com.obdaro.ads.config.SlotConfiguration;
import com.obdaro.ads.config.data.ContextId;
import com.obdaro.ads.config.data.SlotId;
import com.obdaro.android.mln.ads.AdNetworkFillOption;
import com.obdaro.android.mln.ads.adagogo.MlnAd;
import com.obdaro.android.mln.ads.adagogo.MlnAdRequest;
import com.obdaro.android.mln.ads.adagogo.MlnAdResponse;
import com.obdaro.android.mln.ads.adagogo.MlnAdType;
import com.obdaro.android.mln.app.data.ads.dfp.NativeDfpAppOpenAd;
import com.obdaro.android.mln.app.data.ads.dfp.NativeDfpBoxAd;
import com.obdaro.android.mln.app.data.ads.mlnads.NativeMLNAppOpenAd;
import com.obdaro.android.mln.app.data.ads.mlnads.NativeMLNBoxAd;
import com.obdaro.android.mln.app.injection.AdModule;
import com.obdaro.android.mln.app.interactor.DfpRequestInteractor;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * Requests a native ad for one ad position (front page box or app open) while the app is loading.
 * <p>
 * On a timeout or an error the request is skipped and a null ad is used.
 */
public class NativeAdRequestLoader implements Func1<Location, LoadingResult> {

    public static final String TAG = NativeAdRequestLoader.class.getSimpleName();

    /**
     * Held weakly so the pending request does not keep the context alive; if it has been collected
     * by the time call runs, the null check throws and the error handler in create reports that
     * the request caused an error.
     */
    private final WeakReference<Context> wContext;
    private final AdModule adModule;
    private final MlnAdType positionType;
    /**
     * Created on the first DFP call and reused by later calls on this instance, so it keeps the
     * context and slot configuration from that first call.
     */
    private DfpRequestInteractor.Impl dfpRequestInteractor;

    public static Observable<LoadingResult> create(Context c, Observable<Location> currentLocationObservable, MlnAdType positionType) {
        // observeOn moves the location item and the blocking request inside map onto an IO thread;
        // defaultIfEmpty supplies null when the location source completes without a value.
        return currentLocationObservable
                .observeOn(Schedulers.io())
                .defaultIfEmpty(null)
                .onErrorReturn(new Func1<Throwable, Location>() {
                    @Override
                    public Location call(Throwable throwable) {
                        // Turns a location error into a null location so the request still runs;
                        // errors raised later by map or by the timeout go to the second
                        // onErrorReturn instead.
                        return null;
                    }
                }).map(new NativeAdRequestLoader(c, positionType))
                // On a timeout or error, suppress the failure and complete with a null ad
                .timeout(3, TimeUnit.SECONDS)
                .onErrorReturn(getSkipLoadingResultFunction(positionType));
    }

    /**
     * The ad module is looked up once here for use in call; the appliers look it up again when
     * they are applied.
     */
    private NativeAdRequestLoader(Context c, MlnAdType positionType) {
        wContext = new WeakReference<>(c);
        adModule = MobileLocalNews.getAdModule();
        this.positionType = positionType;
    }

    /**
     * Maps a failed request to a result that uses a null ad.
     *
     * @param positionType the ad position that was requested
     * @return the function producing the failure result
     */
    private static Func1<Throwable, LoadingResult> getSkipLoadingResultFunction(final MlnAdType positionType) {
        return new Func1<Throwable, LoadingResult>() {
            @Override
            public LoadingResult call(Throwable t) {
                LoadingResult result;
                // TimeoutException comes from the 3-second timeout in create; anything else, such
                // as the null-context check or an exception from a request, gets the error
                // message. Example: a MOBILE_OPEN request that times out yields "MOBILE_OPEN
                // request timed-out, using null ad".
                if (t instanceof TimeoutException) {
                    result = getResultForFailure(positionType.name() + " request timed-out, using null ad");
                } else {
                    result = getResultForFailure(positionType.name() + " request caused an error, using null ad");
                }
                return result;
            }
        };
    }

    private static LoadingResult getResultForFailure(final String message) {
        // The start time is taken when the failure is handled, not when the request began, so the
        // reported seconds count from the failure.
        return new LoadingResult(TAG, AppLoadingActivity.getElapsedMs()) {
            @Override
            public String getCompletionMessage(long currentElapsed) {
                // Example: startMS 4000 and currentElapsed 5250 give (5250 - 4000) / 1000 = 1.250,
                // appended as " after 1.250 seconds".
                float elapsedS = ((float) currentElapsed - startMS) / 1000.0f;
                return message + String.format(" after %.3f seconds", elapsedS);
            }
        };
    }


    /**
     * Depending on how our {@link AdModule} is currently configured, the ad is requested from DFP
     * or as a {@link MlnAd}.
     *
     * @param runTimeLocation - the current location, or null when none is available
     */
    @Override
    public LoadingResult call(Location runTimeLocation) {
        LoadingResult.Applier applier = null;
        // Taken just before the request so the successful result's timing covers the request
        // itself.
        final long startMs = AppLoadingActivity.getElapsedMs();
        Timber.d("Starting ad request at %s", startMs);
        Context context = wContext.get();
        Preconditions.checkNotNull(context, "Unable to request ad from null context");

        final AdNetworkFillOption adNetworkFillOption = adModule.getAdNetworkFillOption();
        String categoryName = "UNKNOWN";
        String subcategoryName = "UNKNOWN";
        SlotConfiguration configuration = null;
        // Only the front page box and app open positions pick a slot configuration; any other
        // position keeps a null configuration and "UNKNOWN" category names.
        switch (positionType) {
            case MOBILE_FRONT_BOX:
                configuration = adModule.getAdConfiguration().getSlotConfiguration(ContextId.FRONT_PAGE, SlotId.NATIVE);
                categoryName = "Front Page";
                subcategoryName = "Front Page";
                break;
            case MOBILE_OPEN:
                configuration = adModule.getAdConfiguration().getSlotConfiguration(ContextId.APP_OPEN, SlotId.NATIVE);
                categoryName = "App Open";
                subcategoryName = "App Open";
                break;
        }

        // DFP_ONLY is the only option that goes to DFP; every other option falls to the MlnAd
        // branch below.
        if (adNetworkFillOption.equals(AdNetworkFillOption.DFP_ONLY)) {
            Timber.d("%s request will be for DFP", positionType);

            if (dfpRequestInteractor == null) {
                // An absent DFP ad unit is passed as the literal "INVALID" rather than null.
                dfpRequestInteractor = new DfpRequestInteractor.Impl(
                        context,
                        adModule.getAppAdvisor(),
                        adModule.getDfpAdUnit().or("INVALID"),
                        configuration);
            }

            // With custom templates, a missing template id leaves the applier null, so the
            // returned result is built with a null applier.
            if (adModule.shouldUseCustomTemplate(positionType)) {
                Optional<String> dfpCustomTemplateId = adModule.getDfpCustomTemplateId(positionType);
                if (dfpCustomTemplateId.isPresent()) {
                    // The request methods here and below return their result directly, so call
                    // blocks this IO thread until the network answers; a slow answer trips the
                    // 3-second timeout in create.
                    Optional<NativeCustomTemplateAd> dfpOptional = dfpRequestInteractor.loadTemplateAd(
                            dfpCustomTemplateId.get(),
                            categoryName,
                            subcategoryName);

                    applier = new DfpNativeTemplateLoadingApplier(positionType, dfpOptional);
                } else {
                    Timber.d("No configured dfp template id for ad position %s", positionType);
                }
            } else {
                Optional<NativeContentAd> dfpOptional = dfpRequestInteractor.loadNativeContentAd(categoryName, subcategoryName);
                applier = new DfpNativeContentLoadingApplier(positionType, dfpOptional);
            }

        } else {
            // Only the two ADAGOGO options request an MlnAd; any other option that is not DFP_ONLY
            // leaves the applier null.
            if (adNetworkFillOption.equals(AdNetworkFillOption.ADAGOGO_AND_BFILL) || adNetworkFillOption.equals(AdNetworkFillOption.ADAGOGO_ONLY)) {
                Timber.d("%s request will be for MlnAd", positionType);
                // An empty, immutable advice map is passed, so no advice entries go with the
                // request.
                final Map<String, String> adAdvice = ImmutableMap.of();
                final MlnAdResponse response = MlnAdRequest.createRequest(positionType, adAdvice, runTimeLocation).getResponse(context);
                applier = new MlnAdLoadingApplier(positionType, response);
            }
        }
        // The applier may be null here, after a missing template id or an unsupported fill option;
        // the result is still returned with the request's start time.
        return new LoadingResult(TAG, startMs, applier);
    }

    /**
     * Handles when a mln-ad comes back as the response of a request
     */
    private static class MlnAdLoadingApplier implements LoadingResult.Applier {
        private final MlnAdType positionType;
        MlnAdResponse adResponse;

        public MlnAdLoadingApplier(MlnAdType positionType, MlnAdResponse adResponse) {
            this.positionType = Preconditions.checkNotNull(positionType);
            // Both arguments must be non-null; a null response throws NullPointerException inside
            // call, which reaches the error handler in create.
            this.adResponse = Preconditions.checkNotNull(adResponse);
        }

        @Override
        public void applyLoadingResult(AppLoadingActivity activity) {
            // The module is looked up at apply time rather than captured, so the ad goes to
            // whichever module the application holds then.
            AdModule module = MobileLocalNews.getAdModule();
            // An unfilled response changes nothing; a filled one uses only the first ad in the
            // list.
            if (adResponse.wasFilled()) {
                Timber.d("Got an app open ad response!");
                MlnAd availableAd = adResponse.getAds().get(0);
                switch (positionType) {
                    case MOBILE_FRONT_BOX:
                        NativeMLNBoxAd nativeMLNBoxAd = new NativeMLNBoxAd(availableAd);
                        // fetch loads the ad image into Picasso's cache ahead of display; the ad
                        // is stored in the module whether or not that fetch succeeds.
                        Picasso.with(activity).load(nativeMLNBoxAd.getImageUri().toString()).fetch();
                        module.setFrontPageBoxNativeAd(nativeMLNBoxAd);
                        break;
                    case MOBILE_OPEN:
                        NativeMLNAppOpenAd nativeMLNAppOpenAd = new NativeMLNAppOpenAd(availableAd);
                        Picasso.with(activity).load(nativeMLNAppOpenAd.getImageUri().toString()).fetch();
                        module.setAppOpenNativeAd(nativeMLNAppOpenAd);
                        break;
                    default:
                        Timber.d("MlnAdLoadingApplier is unaware of support for ad position %s", positionType.name());
                        break;
                }
            }
        }
    }

    /**
     * Handles when a DFP content ad comes back as the response of a request
     */
    private static class DfpNativeContentLoadingApplier implements LoadingResult.Applier {
        private final MlnAdType positionType;
        Optional<NativeContentAd> nativeAdOptional;

        public DfpNativeContentLoadingApplier(MlnAdType positionType, Optional<NativeContentAd> nativeAdOptional) {
            this.positionType = Preconditions.checkNotNull(positionType);
            this.nativeAdOptional = Preconditions.checkNotNull(nativeAdOptional);
        }

        @Override
        public void applyLoadingResult(AppLoadingActivity activity) {
            AdModule module = MobileLocalNews.getAdModule();
            if (nativeAdOptional.isPresent()) {
                NativeContentAd nativeContentAd = nativeAdOptional.get();
                switch (positionType) {
                    //Only native content ads for the front page box are handled
                    case MOBILE_FRONT_BOX:
                        // When create returns absent, nothing is prefetched and the module's front
                        // page box ad is left untouched.
                        Optional<NativeDfpBoxAd> nativeDfpBoxAdOptional = NativeDfpBoxAd.create(nativeContentAd);
                        if (nativeDfpBoxAdOptional.isPresent()) {
                            Picasso.with(activity).load(nativeDfpBoxAdOptional.get().getImageUri().toString()).fetch();
                            module.setFrontPageBoxNativeAd(nativeDfpBoxAdOptional.get());
                            Timber.d("Set front page box native ad from DFP result");
                        }
                        break;
                    default:
                        Timber.d("DfpNativeContentLoadingApplier is unaware of support for ad position %s", positionType.name());
                        break;
                }
            } else {
                Timber.d("DfpNativeContentLoadingApplier result was not present for position %s", positionType.name());
            }
        }
    }

    /**
     * Handles when a DFP template ad comes back as the response of a request
     */
    private static class DfpNativeTemplateLoadingApplier implements LoadingResult.Applier {
        private final MlnAdType positionType;
        Optional<NativeCustomTemplateAd> nativeAdOptional;

        public DfpNativeTemplateLoadingApplier(MlnAdType positionType, Optional<NativeCustomTemplateAd> nativeAdOptional) {
            this.positionType = Preconditions.checkNotNull(positionType);
            this.nativeAdOptional = Preconditions.checkNotNull(nativeAdOptional);
        }

        @Override
        public void applyLoadingResult(AppLoadingActivity activity) {
            AdModule module = MobileLocalNews.getAdModule();
            if (nativeAdOptional.isPresent()) {
                NativeCustomTemplateAd ncta = nativeAdOptional.get();
                switch (positionType) {
                    //Only custom template ads for the app open are handled
                    case MOBILE_OPEN:
                        // As with the box ad, an absent result from create leaves the module's app
                        // open ad untouched.
                        Optional<NativeDfpAppOpenAd> nativeDfpAppOpenAd = NativeDfpAppOpenAd.create(ncta);
                        if (nativeDfpAppOpenAd.isPresent()) {
                            Picasso.with(activity).load(nativeDfpAppOpenAd.get().getImageUri().toString()).fetch();
                            module.setAppOpenNativeAd(nativeDfpAppOpenAd.get());
                            Timber.d("Set app open native ad from DFP result");
                        }
                        break;
                    default:
                        Timber.d("DfpNativeTemplateLoadingApplier is unaware of support for ad position %s", positionType.name());
                        break;
                }
            } else {
                // An absent DFP result, such as a template request that returned nothing, is only
                // logged.
                Timber.d("Dfp native result was not present for position %s", positionType.name());
            }
        }
    }

}
