/*
 * Hosts one of two preference fragments, chosen by the SettingType carried in the launch intent,
 * and titles the screen to match. getLaunchIntent and settingsIntent build that intent.
 * AppSettingsFragment fills in the app name and version and points the weather location entry at
 * ChannelSelectionActivity.
 */
package com.obdaro.android.mln.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;

import com.obdaro.android.mln.BuildConfig;
import com.obdaro.android.mln.R;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.tester.AdvancedSettingsFragment;

/**
 * Settings screens: the app's settings, or the tester's advanced settings.
 */
public class SettingsActivity extends AppCompatActivity {
    /**
     * Prefixing the key with the class name keeps it from clashing with extras of the same short
     * name.
     */
    private static final String EXTRA_SETTING_TYPE = SettingsActivity.class.getName() + ".EXTRA_SETTING_TYPE";

    public enum SettingType {
        APP, TEST_APP
    }

    public static Intent getLaunchIntent(Context context, boolean testApp) {
        return settingsIntent(context, testApp ? SettingType.TEST_APP : SettingType.APP);
    }

    public static Intent settingsIntent(Context context, SettingType type) {
        return new Intent(context, SettingsActivity.class).putExtra(EXTRA_SETTING_TYPE, type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An intent without this extra gives null, which is not TEST_APP, so it opens the app
        // settings.
        SettingType type = (SettingType) getIntent().getSerializableExtra(EXTRA_SETTING_TYPE);
        boolean testApp = type == SettingType.TEST_APP;
        setTitle(testApp ? R.string.developer_settings : R.string.settings_menu);
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, testApp ? new AdvancedSettingsFragment() : new AppSettingsFragment())
                    .commit();
        }
    }

    /**
     * The app's name and version, and the weather location picker.
     */
    public static class AppSettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.app_settings);
            // Uses the app_name string resource when the settings have no "name" entry.
            String appName = MobileLocalNews.getSettingRetriever().getSettingForKey("name")
                    .or(getString(R.string.app_name));
            // findPreference returns null when app_settings.xml lacks the key, so app_info and
            // weather_location must stay in that resource.
            findPreference("app_info").setSummary(getString(R.string.settings_app_info_summary,
                                                             appName, BuildConfig.VERSION_NAME));
            // Setting an intent on the preference makes a tap start ChannelSelectionActivity with
            // no click handler here.
            findPreference("weather_location").setIntent(new Intent(getActivity(), ChannelSelectionActivity.class));
        }
    }
}
