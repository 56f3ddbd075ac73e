/*
 * Builds one observable of loading results that refreshes the cached tablet logo and splash image
 * from URLs held in the app settings. Each setting that is present adds an update observable from
 * the image utility, mapped to a result tagged with that image's name. A missing splash setting
 * instead clears the cached splash at once and adds a ready-made result. The collected observables
 * are merged, so the caller receives one result per image.
 */
package com.obdaro.android.mln.application.loading;

import com.obdaro.android.mln.images.CoreImageUtils;
import com.obdaro.mlndata.SettingRetriever;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.io.File;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

import timber.log.Timber;

/**
 * Updates the cached tablet logo and splash logo images from the app settings.
 */
public class CoreImageUpdateLoader {

    public static final String TAG = CoreImageUpdateLoader.class.getSimpleName();

    public static Observable<LoadingResult> create(final CoreImageUtils coreImageUtils, final SettingRetriever settings) {
        // Read once when create runs, so both results time from this call, not from when the
        // updates are subscribed or finish.
        final long startMs = AppLoadingActivity.getElapsedMs();
        Timber.d("Starting core image update at " + startMs);
        final Optional<String> tabletLogoUrl = settings.getSettingForKey("TABLET_LOGO");
        final Optional<String> splashLogoUrl = settings.getSettingForKey("SPLASH_IMAGE_HIRES");

        final ImmutableList.Builder<Observable<LoadingResult>> builders = ImmutableList.builder();

        if(tabletLogoUrl.isPresent()) {
            // The downloaded file is ignored; only completion matters, and it becomes a result
            // whose tag names the image.
            builders.add(coreImageUtils.updateTabletLogo(tabletLogoUrl.get()).map(new Func1<File, LoadingResult>() {
                @Override
                public LoadingResult call(File file) {
                    return new LoadingResult(TAG + ".tablet-logo", startMs);
                }
            }));
        }

        if(splashLogoUrl.isPresent()) {
            builders.add(coreImageUtils.updateSplashLogo(splashLogoUrl.get()).map(new Func1<File, LoadingResult>() {
                @Override
                public LoadingResult call(File file) {
                    return new LoadingResult(TAG + ".splash-logo", startMs);
                }
            }));
        }else{
            // Runs synchronously during create, before anything subscribes, so the cache is
            // cleared even if the returned observable is never subscribed.
            coreImageUtils.clearSplashLogo();
            builders.add(Observable.just(new LoadingResult(TAG + ".splash-logo was cleared from cache", startMs)));
        }

        final List<Observable<LoadingResult>> loaders = builders.build();
        final Observable<LoadingResult> resultLoader;
        if(loaders.isEmpty()) {
            resultLoader = Observable.empty();
        } else {
            // Merge runs all updates together and emits each result as its update finishes, so the
            // order follows completion time.
            resultLoader = Observable.merge(loaders);
        }
        return resultLoader;
    }
}
