package com.obdaro.android.mln.tester;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.obdaro.android.mln.R;

/**
 * Tester settings, kept in the default shared preferences. "Show hidden content" makes the next
 * content load keep the articles marked hidden.
 */
public class AdvancedSettingsFragment extends PreferenceFragment {
    public static final String KEY_SHOW_HIDDEN_CONTENT = "show_hidden_content";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.advanced_settings);
    }

    public static boolean shouldShowHiddenContent(SharedPreferences preferences) {
        return preferences.getBoolean(KEY_SHOW_HIDDEN_CONTENT, false);
    }

    public static void setShowHiddenContent(SharedPreferences preferences, boolean show) {
        preferences.edit().putBoolean(KEY_SHOW_HIDDEN_CONTENT, show).apply();
    }
}
