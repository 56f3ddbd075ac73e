package com.obdaro.android.mln.application.loading;

import android.support.annotation.Nullable;

import java.util.Locale;

/**
 * What one loader did: its tag, when it started (elapsed loading time in ms), and what to apply
 * to the loading screen on the main thread.
 */
public class LoadingResult {
    protected final String tag;
    protected final long startMS;
    @Nullable
    private final Applier applier;

    public LoadingResult(String tag, long startMs) {
        this(tag, startMs, null);
    }

    public LoadingResult(String tag, long startMs, @Nullable Applier applier) {
        this.tag = tag;
        this.startMS = startMs;
        this.applier = applier;
    }

    /**
     * For example "ThemeLoader completed in 120 ms".
     */
    public String getCompletionMessage(long currentElapsed) {
        return String.format(Locale.US, "%s completed in %d ms", tag, currentElapsed - startMS);
    }

    /**
     * A result without an applier changes nothing.
     */
    public void applyResult(AppLoadingActivity activity) {
        if (applier != null) {
            applier.applyLoadingResult(activity);
        }
    }

    public interface Applier {
        void applyLoadingResult(AppLoadingActivity activity);
    }
}
