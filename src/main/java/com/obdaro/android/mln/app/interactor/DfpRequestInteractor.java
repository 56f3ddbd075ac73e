/*
 * Loads one native ad at a time, either a custom-template ad or a content ad. It builds a
 * targeting map from the slot configuration, asks DfpRequestUtils for a request Observable, and
 * blocks until that Observable yields its first ad or finishes. The result comes back as an
 * Optional, which is absent when the request completes with no ad. An error from the Observable is
 * thrown to the caller, including the one raised when the held Context has been collected.
 */
package com.obdaro.android.mln.app.interactor;

import android.content.Context;

import com.obdaro.ads.config.SlotConfiguration;
import com.obdaro.android.mediation.AppAdvisor;
import com.obdaro.android.mln.app.injection.AdModule;
import com.obdaro.android.mln.app.interactor.utils.DfpRequestUtils;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.lang.ref.WeakReference;
import java.util.Map;

import rx.Observable;

public interface DfpRequestInteractor {
    Optional<NativeCustomTemplateAd> loadTemplateAd(String customTemplateId, String categoryName,
                                                    String subCategoryName);

    Optional<NativeContentAd> loadNativeContentAd(String categoryName, String subcategoryName);

    class Impl implements DfpRequestInteractor {
        /**
         * Held weakly, so get() can return null once the Context is otherwise unreachable; both
         * requestAd overloads check for that.
         */
        WeakReference<Context> contextWeakReference = new WeakReference<>(null);
        final String adUnit;
        private final AppAdvisor advisor;
        private final SlotConfiguration configuration;

        /**
         * Only advisor is checked here, throwing NullPointerException if null; a null
         * configuration is allowed and gives empty targeting.
         */
        public Impl(Context context, AppAdvisor advisor, String adUnit, SlotConfiguration configuration) {
            this.contextWeakReference = new WeakReference<>(context);
            this.advisor = Preconditions.checkNotNull(advisor);
            this.adUnit = adUnit;
            this.configuration = configuration;
        }


        @Override
        public Optional<NativeCustomTemplateAd> loadTemplateAd(String id, String categoryName, String subCategoryName) {
            Map<String,String> targetingMap = getTargetingMap(configuration);
            final Observable<NativeCustomTemplateAd> adObservable
                    = requestAd(id, categoryName, subCategoryName,targetingMap);
            // Blocks the calling thread. On no fill the request completes with no item, so
            // firstOrDefault returns null and the method returns Optional.absent().
            final NativeCustomTemplateAd firstAd = adObservable.toBlocking().firstOrDefault(null);
            return Optional.fromNullable(firstAd);
        }

        @Override
        public Optional<NativeContentAd> loadNativeContentAd(String categoryName, String subcategoryName) {
            Map<String, String> targetingMap = getTargetingMap(configuration);
            final Observable<NativeContentAd> adObservable
                    = requestAd(categoryName, subcategoryName, targetingMap);
            final NativeContentAd firstAd = adObservable.toBlocking().firstOrDefault(null);
            return Optional.fromNullable(firstAd);
        }

        /**
         * Builds the template ad request while the Context is still reachable; otherwise it
         * returns an Observable that fails at once, and the blocking caller rethrows that failure.
         */
        private Observable<NativeCustomTemplateAd> requestAd(String templateId, String categoryName, String subCategoryName, Map<String, String> advice) {
            final Context context = contextWeakReference.get();
            return (context != null)
                    ? DfpRequestUtils.loadTemplateAd(context, advisor, adUnit, templateId, categoryName, subCategoryName, advice)
                    : Observable.<NativeCustomTemplateAd>error(new IllegalStateException("Cannot request ad with null context"));
        }

        private Observable<NativeContentAd> requestAd(String categoryName, String subcategoryName, Map<String, String> requestAdvice) {
            final Context context = contextWeakReference.get();
            return (context != null)
                    ? DfpRequestUtils.loadNativeContentAd(context, advisor, adUnit, categoryName, subcategoryName, requestAdvice)
                    : Observable.<NativeContentAd>error(new IllegalStateException("Cannot request ad with null context"));
        }

        /**
         * Rebuilt on every load from the configuration's targeting list; when the configuration is
         * null an empty immutable map is used instead.
         */
        private Map<String, String> getTargetingMap(SlotConfiguration configuration) {
            return (this.configuration != null)
                    ? AdModule.convertTargetingListToMap(configuration.getTargeting())
                    : ImmutableMap.<String, String>of();
        }
    }
}
