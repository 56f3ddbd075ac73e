package com.obdaro.android.mln.ads.adapters;

import android.os.Bundle;
import android.support.annotation.Nullable;

import timber.log.Timber;

/**
 * Reveal persona targeting without an outside SDK: it keeps the REVEAL_API_KEY it was started for
 * and the session it was started in, and adds that session to ad targeting under "reveal".
 */
public class RevealUtils {
    @Nullable
    private static String revealKey;
    @Nullable
    private static String sessionId;

    public static synchronized void start(String key, String session) {
        revealKey = key;
        sessionId = session;
        Timber.d("Reveal started for key %s, session %s", key, session);
    }

    public static synchronized void stop() {
        revealKey = null;
        sessionId = null;
    }

    @Nullable
    public static synchronized String getStartedKey() {
        return revealKey;
    }

    @Nullable
    public static synchronized String getStartedSessionId() {
        return sessionId;
    }

    /**
     * Puts the session id under "reveal" when started for this key; otherwise changes nothing.
     */
    public static synchronized void addPersonaTargeting(String key, Bundle bundle) {
        if (key.equals(revealKey)) {
            bundle.putString(GoogleAdRequestUtils.REVEAL_SDK_LABEL, sessionId);
        }
    }
}
