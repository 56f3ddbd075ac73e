/*
 * Shows the first-run welcome message with the app's name and records that it has been seen.
 * newIntent checks the same flag, so callers get an intent only until then. The continue button
 * simply finishes the activity.
 */
package com.obdaro.android.mln.app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.google.common.base.Optional;

/**
 * The first-run welcome, shown over the home screen until it has been seen once.
 */
public class WarmWelcomeActivity extends AppCompatActivity {
    private static final String PREF_WELCOME_SEEN = "warm_welcome_seen";

    /**
     * Absent once the welcome has been seen.
     */
    public static Optional<Intent> newIntent(Context context, SharedPreferences preferences) {
        // The flag defaults to false, so a fresh install gets the intent.
        if (preferences.getBoolean(PREF_WELCOME_SEEN, false)) {
            return Optional.absent();
        }
        return Optional.of(new Intent(context, WarmWelcomeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is written as soon as the screen is created, so leaving with Back also counts
        // as seen. newIntent only sees it if its caller passes this same preferences store.
        MobileLocalNews.getSharedPreferences(this).edit().putBoolean(PREF_WELCOME_SEEN, true).apply();
        setContentView(R.layout.activity_warm_welcome);
        String appName = MobileLocalNews.getSettingRetriever().getSettingForKey("name")
                .or(getString(R.string.app_name));
        TextView message = (TextView) findViewById(R.id.warm_welcome_text);
        message.setText(getString(R.string.warm_welcome_message, appName));
        findViewById(R.id.warm_welcome_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
