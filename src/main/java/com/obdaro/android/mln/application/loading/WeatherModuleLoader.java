/*
 * Builds a loading step that takes the first location emitted and creates a WeatherModule from it
 * with the network service, preferences and settings. It returns a LoadingResult whose applier
 * installs that module on the loading activity.
 */
package com.obdaro.android.mln.application.loading;

import android.content.SharedPreferences;
import android.location.Location;

import com.obdaro.android.mln.app.injection.WeatherModule;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.mlndata.SettingRetriever;

import rx.Observable;
import rx.functions.Func1;

/**
 * Builds the WeatherModule once the first location arrives and hands it to the loading screen.
 */
public class WeatherModuleLoader {
    public static final String TAG = WeatherModuleLoader.class.getSimpleName();

    public static Observable<LoadingResult> create(AppLoadingActivity activity, final SharedPreferences preferences,
                                                   final SettingRetriever settings, Observable<Location> location) {
        // The clock starts when create is called, not at subscription, so the measured time
        // includes waiting for the location.
        final long startMs = AppLoadingActivity.getElapsedMs();
        // first() errors with NoSuchElementException if the location source completes without a
        // value, and errors from the source pass through, so no module is built in either case.
        return location.first().map(new Func1<Location, LoadingResult>() {
            @Override
            public LoadingResult call(Location detected) {
                final WeatherModule module = WeatherModule.create(MobileLocalNews.getNetworkService(),
                                                                  preferences, settings, detected);
                return new LoadingResult(TAG, startMs, new LoadingResult.Applier() {
                    @Override
                    public void applyLoadingResult(AppLoadingActivity loadingActivity) {
                        loadingActivity.applyWeatherModule(module);
                    }
                });
            }
        });
    }
}
