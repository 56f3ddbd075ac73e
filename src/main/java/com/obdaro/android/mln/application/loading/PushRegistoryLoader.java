/*
 * Builds a loading step that, when subscribed, reads the push settings and either finishes at once
 * or posts the device's uuid hash and app id as a form to the configured URL. A successful post
 * records the app id in the given preferences. The disabled, succeeded and failed paths each end
 * in one LoadingResult tagged TAG, timed from subscription.
 */
package com.obdaro.android.mln.application.loading;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.application.user.UserID;
import com.obdaro.mlndata.SettingRetriever;
import com.obdaro.mlndata.utils.RxDataUtils;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import rx.Observable;
import rx.functions.Func0;
import rx.functions.Func1;

import timber.log.Timber;

/**
 * Registers this device (its uuid hash) for the app's pushes with PUSH_REGISTRATION_URL when the
 * settings enable push registration. A failed registration does not hold up the launch.
 */
public class PushRegistoryLoader {

    public static final String TAG = PushRegistoryLoader.class.getSimpleName();
    /**
     * The app id the device was last registered for.
     */
    public static final String PREF_REGISTERED_APP_ID = "push_registered_app_id";

    /**
     * The activity is used only for its application context; settings supply the switch and URL,
     * and prefs receive the registered app id.
     */
    public static Observable<LoadingResult> create(AppLoadingActivity activity, final SharedPreferences prefs,
                                                   final SettingRetriever settings) {
        final Context context = activity.getApplicationContext();
        // Deferring reads the settings and starts the clock at each subscription rather than when
        // create is called, so settings loaded after create are seen.
        return Observable.defer(new Func0<Observable<LoadingResult>>() {
            @Override
            public Observable<LoadingResult> call() {
                final long startMs = AppLoadingActivity.getElapsedMs();
                // A flag that is absent counts as false. Registration needs both the flag and
                // PUSH_REGISTRATION_URL, so a flag set to true with no URL still skips.
                boolean enabled = settings.getSettingForKey("PUSH_REGISTRATION_ENABLED", RxDataUtils.STRING_AS_BOOLEAN)
                        .or(false);
                Optional<String> url = settings.getSettingForKey("PUSH_REGISTRATION_URL");
                if (!enabled || !url.isPresent()) {
                    Timber.d("Push registration is off");
                    return Observable.just(new LoadingResult(TAG, startMs));
                }
                final String appId = MobileLocalNews.getInstance(context).getAppId();
                // The hash is requested with isAdRelated false, so this is the device's general
                // id, not the separate ad id.
                Map<String, String> form = ImmutableMap.of(
                        "uuid", UserID.getUuidHash(context, false),
                        "appId", appId);
                return MobileLocalNews.getNetworkService().postForm(url.get(), form)
                        .map(new Func1<String, LoadingResult>() {
                            @Override
                            public LoadingResult call(String response) {
                                // The response body is ignored and any successful post counts. The
                                // app id is stored only here, so a failed attempt leaves the
                                // earlier value in place.
                                prefs.edit().putString(PREF_REGISTERED_APP_ID, appId).apply();
                                Timber.i("Registered for push of app %s", appId);
                                return new LoadingResult(TAG, startMs);
                            }
                        })
                        .onErrorReturn(new Func1<Throwable, LoadingResult>() {
                            @Override
                            public LoadingResult call(Throwable throwable) {
                                Timber.w(throwable, "Push registration failed");
                                return new LoadingResult(TAG, startMs);
                            }
                        });
            }
        });
    }
}
