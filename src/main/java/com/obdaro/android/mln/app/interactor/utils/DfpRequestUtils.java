/*
 * Static factories that check their arguments and wrap a single native ad request in a cold
 * Observable. The checks run when the factory is called, not on subscription, so a missing Context
 * or empty ad unit throws straight from the call. The returned Observable reuses one OnSubscribe
 * instance, which starts a new ad request on each subscription.
 */
package com.obdaro.android.mln.app.interactor.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import com.obdaro.android.mediation.AppAdvisor;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.Map;

import rx.Observable;

import timber.log.Timber;

public class DfpRequestUtils {

    public static Observable<NativeCustomTemplateAd> loadTemplateAd(@NonNull Context context,
                                                                    @NonNull AppAdvisor advisor,
                                                                    @NonNull String dfpAdUnit,
                                                                    @NonNull String customTemplateId,
                                                                    @NonNull String categoryName,
                                                                    @NonNull String subcategoryName,
                                                                    Map<String,String> requestAdvice) {
        // A null or empty ad unit or template id raises IllegalArgumentException and a null
        // context raises NullPointerException; the other @NonNull parameters are not checked here.
        Preconditions.checkNotNull(context, "Cannot request ad with null context");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(dfpAdUnit), "Cannot use empty ad unit");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(customTemplateId), "Cannot use empty custom template id");
        Timber.d("loading Template Ad for unit id: %s and custom template id %s", dfpAdUnit, customTemplateId);
        // Nothing is requested until something subscribes; with Observable.create each
        // subscription calls the OnSubscribe's call method.
        return Observable.create(new DfpTemplateAdRequestOnSubscribe(
                context,
                advisor,
                dfpAdUnit,
                customTemplateId,
                categoryName,
                subcategoryName,
                requestAdvice));
    }

    /**
     * Same as loadTemplateAd without a template id; a null requestAdvice fails in the
     * DfpNativeContentAdRequestOnSubscribe constructor, so it also throws at call time.
     */
    public static Observable<NativeContentAd> loadNativeContentAd(@NonNull Context context,
                                                                  @NonNull AppAdvisor advisor,
                                                                  @NonNull String adUnit,
                                                                  @NonNull String categoryName,
                                                                  @NonNull String subcategoryName,
                                                                  Map<String, String> requestAdvice) {
        Preconditions.checkNotNull(context, "Cannot request ad with null context");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(adUnit), "Cannot use empty ad unit");
        Timber.d("loading Native Content Ad for unit id: %s", adUnit);
        return Observable.create(new DfpNativeContentAdRequestOnSubscribe(
                context,
                advisor,
                adUnit,
                categoryName,
                subcategoryName,
                requestAdvice));
    }
}
