/*
 * Builds a loading step that, on subscription, either starts Reveal with the configured key and
 * the current session id or stops it when no key is set, and then returns one LoadingResult. The
 * static method later moves a running Reveal onto a newer session id.
 */
package com.obdaro.android.mln.application.loading;

import android.content.Context;

import com.obdaro.android.mln.ads.adapters.RevealUtils;
import com.obdaro.android.mln.session.MLNSession;
import com.obdaro.mlndata.SettingRetriever;
import com.google.common.base.Optional;

import java.util.concurrent.Callable;

import rx.Observable;

import timber.log.Timber;

/**
 * Starts Reveal targeting for the REVEAL_API_KEY setting while the app loads, in the session that
 * StartSessionLoader, subscribed before it, has started.
 */
public class RevealLoader {
    public static final String TAG = RevealLoader.class.getSimpleName();

    public static Observable<LoadingResult> create(AppLoadingActivity activity, final SettingRetriever settings) {
        final Context appContext = activity.getApplicationContext();
        return Observable.fromCallable(new Callable<LoadingResult>() {
            @Override
            public LoadingResult call() {
                final long startMs = AppLoadingActivity.getElapsedMs();
                Optional<String> key = settings.getSettingForKey("REVEAL_API_KEY");
                if (key.isPresent()) {
                    // The session id is read at subscription, so the session must already have
                    // been started by then.
                    RevealUtils.start(key.get(), MLNSession.getExistingInstance(appContext).getSessionId());
                } else {
                    Timber.d("No REVEAL_API_KEY, Reveal stays off");
                    RevealUtils.stop();
                }
                return new LoadingResult(TAG, startMs);
            }
        });
    }

    /**
     * Restarts Reveal for the active session when it was started for another one.
     */
    public static void restartForActiveSessionIfNecessary(Context context, String sessionId) {
        String key = RevealUtils.getStartedKey();
        // Only a running Reveal, meaning one with a started key, is moved, and only when its
        // session differs. Started for A and called with B, it restarts with the same key for B;
        // called with A, nothing happens. sessionId must not be null.
        if (key != null && !sessionId.equals(RevealUtils.getStartedSessionId())) {
            Timber.d("Restarting Reveal for session %s", sessionId);
            RevealUtils.start(key, sessionId);
        }
    }
}
