package com.obdaro.android.mln.application.loading;

import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.session.MLNSession;
import com.obdaro.mlndata.utils.RxDataUtils;

import java.util.concurrent.Callable;

import rx.Observable;

/**
 * Starts a new {@link MLNSession} for this run of the app, in debug mode when the DEBUG setting
 * says so.
 */
public class StartSessionLoader {

    public static final String TAG = StartSessionLoader.class.getSimpleName();

    /**
     * The session starts when the result is subscribed, with the settings loaded by then.
     */
    public static Observable<LoadingResult> create(AppLoadingActivity activity) {
        return Observable.fromCallable(new Callable<LoadingResult>() {
            @Override
            public LoadingResult call() {
                final long startMs = AppLoadingActivity.getElapsedMs();
                boolean debug = MobileLocalNews.getSettingRetriever()
                        .getSettingForKey("DEBUG", RxDataUtils.STRING_AS_BOOLEAN)
                        .or(false);
                MLNSession.start(debug);
                return new LoadingResult(TAG, startMs);
            }
        });
    }
}
