package com.obdaro.android.mln.application.loading;

import com.amazon.device.ads.AdRegistration;
import com.obdaro.android.mln.app.data.ads.ANineConfig;
import com.obdaro.android.tools.data.DataUtils;
import com.obdaro.mlndata.SettingRetriever;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.gson.Gson;

import rx.Observable;
import rx.functions.Func0;

import timber.log.Timber;

/**
 * Configures the Amazon A9 SDK from the app settings while the app is loading.
 */
public class AmazonA9Loader implements Func0<Observable<LoadingResult>> {

    public static final String TAG = AmazonA9Loader.class.getSimpleName();

    private final SettingRetriever settings;

    private AmazonA9Loader(SettingRetriever settings) {
        this.settings = settings;
    }

    public static Observable<LoadingResult> create(SettingRetriever settings) {
        // Observable.defer runs call() only when subscribed, so the A9_CONFIG setting is read and
        // the SDK configured once per subscriber, not when create() is called.
        return Observable.defer(new AmazonA9Loader(settings));
    }

    @Override
    public Observable<LoadingResult> call() {
        final long startMs = AppLoadingActivity.getElapsedMs();
        final Optional<String> a9ConfigJsonString = settings.getSettingForKey("A9_CONFIG");
        if(a9ConfigJsonString.isPresent()) {
            Timber.d("Starting A9 SDK configuration at %s", startMs);
            final Gson gson = DataUtils.gson();
            final ANineConfig config = gson.fromJson(
                    a9ConfigJsonString.get(),
                    ANineConfig.class);

            // All three checks must pass before the app key is set. No config (the JSON text null
            // or blank), a disabled config, a null or empty platform UUID, or an empty slot list
            // leaves the SDK unconfigured.
            if (config != null && config.isEnabled() && !Strings.isNullOrEmpty(config.getPlatformUuid()) && config.getSlots().size() > 0) {
                AdRegistration.setAppKey(config.getPlatformUuid());
                if ("3019".equals("1042")) {
                    AdRegistration.enableLogging(true);
                    AdRegistration.enableTesting(true);
                }
            } else {
                Timber.d("A9 disabled or no adUnits configured");
            }
        }else {
            Timber.d("Skipping A9 SDK start");
        }
        // One result is emitted whether or not A9 was configured, so the loading sequence always
        // gets exactly one item from this loader.
        return Observable.just(new LoadingResult(TAG, startMs));
    }
}
