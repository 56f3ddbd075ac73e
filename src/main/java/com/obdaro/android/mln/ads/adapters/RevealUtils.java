package com.obdaro.android.mln.ads.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.obdaro.android.mln.session.MLNSession;

import timber.log.Timber;

/**
 * Reveal persona targeting without an outside SDK: it keeps the REVEAL_API_KEY it was started for
 * and the session it runs in, and adds that session to ad targeting under "reveal".
 * <p>
 * It may start before the session does; the session is then read when first needed.
 */
public class RevealUtils {
    @Nullable
    private static String revealKey;
    @Nullable
    private static String sessionId;
    @Nullable
    private static Context appContext;

    /**
     * Starts for the key and the given session, or for the current session (read when first
     * needed) when sessionId is null.
     */
    public static synchronized void start(Context context, String key, @Nullable String sessionId) {
        RevealUtils.revealKey = key;
        RevealUtils.sessionId = sessionId;
        RevealUtils.appContext = context.getApplicationContext();
        Timber.d("Reveal started for key %s, session %s", key, sessionId);
    }

    public static synchronized void stop() {
        revealKey = null;
        sessionId = null;
    }

    @Nullable
    public static synchronized String getStartedKey() {
        return revealKey;
    }

    /**
     * Null when not started, or when no session has started yet.
     */
    @Nullable
    public static synchronized String getStartedSessionId() {
        if (revealKey != null && sessionId == null && appContext != null) {
            try {
                sessionId = MLNSession.getExistingInstance(appContext).getSessionId();
            } catch (IllegalStateException e) {
                Timber.d("Reveal has no session yet");
            }
        }
        return sessionId;
    }

    /**
     * Puts the session id under "reveal" when started for this key; otherwise changes nothing.
     */
    public static synchronized void addPersonaTargeting(String key, Bundle bundle) {
        if (key.equals(revealKey)) {
            String session = getStartedSessionId();
            if (session != null) {
                bundle.putString(GoogleAdRequestUtils.REVEAL_SDK_LABEL, session);
            }
        }
    }
}
