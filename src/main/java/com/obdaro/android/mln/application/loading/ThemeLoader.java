/*
 * Builds a loading step that, on subscription, parses the tint colour setting. When a colour is
 * present, it returns a LoadingResult whose applier later sets that tint on the activity the
 * applier receives; otherwise the result carries no applier.
 */
package com.obdaro.android.mln.application.loading;

import android.graphics.Color;

import com.obdaro.android.tools.data.AppColorUtils;
import com.obdaro.mlndata.SettingRetriever;
import com.google.common.base.Optional;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.functions.Func1;

/**
 * Makes the IN_APP_UI_TINT_COLOR setting (e.g. "#2E7D32") the app's default tint. A missing or
 * unreadable colour keeps the current tint.
 */
public class ThemeLoader {

    public static final String TAG = ThemeLoader.class.getSimpleName();

    private static final Func1<String, Integer> PARSE_COLOR = new Func1<String, Integer>() {
        @Override
        public Integer call(String value) {
            // Surrounding whitespace is trimmed first, so " #2E7D32 " parses like "#2E7D32".
            // Color.parseColor throws IllegalArgumentException for text it cannot read.
            return Color.parseColor(value.trim());
        }
    };

    public static Observable<LoadingResult> create(AppLoadingActivity activity, final SettingRetriever settings) {
        return Observable.fromCallable(new Callable<LoadingResult>() {
            @Override
            public LoadingResult call() {
                final long startMs = AppLoadingActivity.getElapsedMs();
                final Optional<Integer> color = settings.getSettingForKey("IN_APP_UI_TINT_COLOR", PARSE_COLOR);
                if (!color.isPresent()) {
                    return new LoadingResult(TAG, startMs);
                }
                return new LoadingResult(TAG, startMs, new LoadingResult.Applier() {
                    @Override
                    public void applyLoadingResult(AppLoadingActivity activity) {
                        // The tint goes to the activity passed to the applier, not to the one
                        // given to create.
                        activity.applyColorTint(new AppColorUtils.Tint(color.get(), true));
                    }
                });
            }
        });
    }
}
