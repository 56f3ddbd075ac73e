/*
 * Keeps the launch counter in the given SharedPreferences. Incrementing reads the current value,
 * which is 0 when unset, and writes back that value plus one with apply.
 */
package com.obdaro.android.mln.application;

import android.content.SharedPreferences;

/**
 * Counters kept across launches.
 */
public class Persistence {
    private static final String PREF_APP_OPEN_COUNT = "app_open_count";

    public static void incrementAppOpenCount(SharedPreferences preferences) {
        preferences.edit().putInt(PREF_APP_OPEN_COUNT, getAppOpenCount(preferences) + 1).apply();
    }

    /**
     * The number of completed launches.
     */
    public static int getAppOpenCount(SharedPreferences preferences) {
        return preferences.getInt(PREF_APP_OPEN_COUNT, 0);
    }
}
