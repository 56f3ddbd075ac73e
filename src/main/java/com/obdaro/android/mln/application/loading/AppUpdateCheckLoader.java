/*
 * Produces exactly one LoadingResult, whether or not an update is needed. The result carries an
 * applier only when the fetched info has a version newer than BuildConfig.VERSION_NAME, and that
 * applier calls requestAppUpdate. Otherwise it is a plain timing result. A missing APP_UPDATE_URL,
 * a network error, unparsable JSON or a missing version all give that plain result, so this loader
 * never fails the loading sequence.
 */
package com.obdaro.android.mln.application.loading;

import com.obdaro.android.mln.BuildConfig;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.tools.data.DataUtils;
import com.obdaro.android.tools.data.UpdateUtils;
import com.google.common.base.Optional;

import rx.Observable;
import rx.functions.Func0;
import rx.functions.Func1;

import timber.log.Timber;

/**
 * Reads the update info named by APP_UPDATE_URL and asks the user to update when it names a newer
 * version than this one. A missing URL or a failed fetch leaves the launch as it is.
 */
public class AppUpdateCheckLoader {

    public static final String TAG = AppUpdateCheckLoader.class.getSimpleName();

    public static Observable<LoadingResult> create(AppLoadingActivity activity) {
        // defer reads the setting and the start time when the Observable is subscribed, not when
        // create is called. The settings must therefore already be loaded by subscription time.
        return Observable.defer(new Func0<Observable<LoadingResult>>() {
            @Override
            public Observable<LoadingResult> call() {
                final long startMs = AppLoadingActivity.getElapsedMs();
                Optional<String> updateUrl = MobileLocalNews.getSettingRetriever().getSettingForKey("APP_UPDATE_URL");
                if (!updateUrl.isPresent()) {
                    Timber.d("No update url, skipping the update check");
                    return Observable.just(new LoadingResult(TAG, startMs));
                }
                return MobileLocalNews.getNetworkService().getString(updateUrl.get())
                        .map(new Func1<String, LoadingResult>() {
                            @Override
                            public LoadingResult call(String json) {
                                final UpdateUtils.UpdateVersionInfo info =
                                        DataUtils.gson().fromJson(json, UpdateUtils.UpdateVersionInfo.class);
                                // Gson returns null for empty input, hence the null check. isNewer
                                // receives the fetched version first and the running version
                                // second.
                                if (info == null || info.version == null
                                        || !UpdateUtils.isNewer(info.version, BuildConfig.VERSION_NAME)) {
                                    return new LoadingResult(TAG, startMs);
                                }
                                Timber.i("Version %s is newer than %s", info.version, BuildConfig.VERSION_NAME);
                                return new LoadingResult(TAG, startMs, new LoadingResult.Applier() {
                                    @Override
                                    public void applyLoadingResult(AppLoadingActivity activity) {
                                        activity.requestAppUpdate(info);
                                    }
                                });
                            }
                        })
                        .onErrorReturn(new Func1<Throwable, LoadingResult>() {
                            @Override
                            public LoadingResult call(Throwable throwable) {
                                Timber.w(throwable, "Update check failed");
                                return new LoadingResult(TAG, startMs);
                            }
                        });
            }
        });
    }
}
