/*
 * Decides once whether push is supported and wraps a PushModule built from that decision in a
 * LoadingResult. The applier hands the module to the loading activity. There is no subscribeOn, so
 * the callable runs on whichever thread subscribes.
 */
package com.obdaro.android.mln.application.loading;

import com.obdaro.android.mln.app.injection.PushModule;
import com.obdaro.mlndata.ContentRetriever;
import com.obdaro.mlndata.SettingRetriever;
import com.obdaro.mlndata.content.SubcategoryType;
import com.obdaro.mlndata.uri.MlnJumpUri;
import com.obdaro.mlndata.utils.RxDataUtils;

import java.util.concurrent.Callable;

import rx.Observable;

import timber.log.Timber;

/**
 * Builds the {@link PushModule}: push is supported when the settings enable push registration and
 * the content has a push alerts subcategory for its messages to open.
 */
public class PushModuleLoader {

    public static final String TAG = PushModuleLoader.class.getSimpleName();

    public static Observable<LoadingResult> create(AppLoadingActivity activity, final ContentRetriever content,
                                                   final SettingRetriever settings) {
        return Observable.fromCallable(new Callable<LoadingResult>() {
            @Override
            public LoadingResult call() {
                final long startMs = AppLoadingActivity.getElapsedMs();
                // A missing PUSH_REGISTRATION_ENABLED setting counts as false.
                boolean enabled = settings.getSettingForKey("PUSH_REGISTRATION_ENABLED", RxDataUtils.STRING_AS_BOOLEAN)
                        .or(false);
                // Looks up the PUSH subcategory in the given content, not in the static content
                // retriever.
                boolean hasPushPage = new MlnJumpUri(SubcategoryType.PUSH).findCategory(content).isPresent();
                Timber.d("Push registration enabled: %b, push subcategory present: %b", enabled, hasPushPage);
                // Both conditions are required: enabled settings with no push page, or a push page
                // with registration off, both give a module built with false.
                final PushModule module = new PushModule(enabled && hasPushPage);
                return new LoadingResult(TAG, startMs, new LoadingResult.Applier() {
                    @Override
                    public void applyLoadingResult(AppLoadingActivity activity) {
                        activity.applyPushModule(module);
                    }
                });
            }
        });
    }
}
