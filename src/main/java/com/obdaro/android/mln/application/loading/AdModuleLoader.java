/*
 * Builds a LoadingResult on the io scheduler. The callable fetches and parses the ad configuration
 * synchronously, and the result's applier later builds the AdModule from it on the loading
 * activity. Every failure ends in AdConfiguration.EMPTY, so this Observable emits a result rather
 * than an error for a missing setting, a failed fetch or unreadable configuration.
 */
package com.obdaro.android.mln.application.loading;

import com.obdaro.ads.config.AdConfiguration;
import com.obdaro.android.mln.app.injection.AdModule;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.mlndata.SettingRetriever;
import com.google.common.base.Optional;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * Fetches the ad configuration named by AD_CONFIG_URL and builds the AdModule from it. Without
 * the setting, or when the configuration cannot be fetched or read, the configuration is empty.
 */
public class AdModuleLoader {
    public static final String TAG = AdModuleLoader.class.getSimpleName();

    public static Observable<LoadingResult> create(AppLoadingActivity activity, final SettingRetriever settings) {
        return Observable.fromCallable(new Callable<LoadingResult>() {
            @Override
            public LoadingResult call() {
                // Taken inside the callable, so the timing counts from subscription, not from the
                // call to create.
                final long startMs = AppLoadingActivity.getElapsedMs();
                final AdConfiguration configuration = fetchConfiguration(settings);
                return new LoadingResult(TAG, startMs, new LoadingResult.Applier() {
                    @Override
                    public void applyLoadingResult(AppLoadingActivity loadingActivity) {
                        // The module is built only when the loading activity applies the result,
                        // using that activity as the Context.
                        loadingActivity.applyAdModule(AdModule.create(loadingActivity,
                                MobileLocalNews.getSharedPreferences(loadingActivity), settings, configuration));
                    }
                });
            }
        }).subscribeOn(Schedulers.io());
    }

    private static AdConfiguration fetchConfiguration(SettingRetriever settings) {
        Optional<String> url = settings.getSettingForKey("AD_CONFIG_URL");
        if (!url.isPresent()) {
            Timber.i("No AD_CONFIG_URL, using an empty ad configuration");
            return AdConfiguration.EMPTY;
        }
        try {
            // Blocks the io thread until the fetch ends. single() throws if the fetch emits no
            // value or more than one, and that exception also ends in EMPTY.
            return AdConfiguration.parse(MobileLocalNews.getNetworkService().getString(url.get()).toBlocking().single());
        } catch (RuntimeException e) {
            Timber.w(e, "Unable to load the ad configuration from %s, using an empty one", url.get());
            return AdConfiguration.EMPTY;
        }
    }
}
