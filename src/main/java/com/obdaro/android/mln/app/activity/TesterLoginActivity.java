package com.obdaro.android.mln.app.activity;

import android.content.SharedPreferences;

import com.google.common.base.Optional;

/**
 * The tester's cached login for the app list. Only these static helpers are used (by the home
 * screen and {@link com.obdaro.android.mln.app.fragment.AppSelectionFragment}); nothing launches
 * it, so it is a plain final class rather than an Activity.
 */
public final class TesterLoginActivity {
    private static final String PREF_USER = "tester_login_user";
    private static final String PREF_PASSWORD = "tester_login_password";

    private TesterLoginActivity() {
    }

    public static Optional<String> getCachedUser(SharedPreferences preferences) {
        return Optional.fromNullable(preferences.getString(PREF_USER, null));
    }

    public static Optional<String> getCachedPassword(SharedPreferences preferences) {
        return Optional.fromNullable(preferences.getString(PREF_PASSWORD, null));
    }

    /**
     * Called after a successful login, so the next app selection is prefilled.
     */
    public static void cacheCredentials(SharedPreferences preferences, String user, String password) {
        preferences.edit().putString(PREF_USER, user).putString(PREF_PASSWORD, password).apply();
    }
}
