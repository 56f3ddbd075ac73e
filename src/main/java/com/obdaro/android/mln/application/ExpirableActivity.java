package com.obdaro.android.mln.application;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.obdaro.android.mln.application.loading.AppLoadingActivity;

import timber.log.Timber;

/**
 * A screen that needs the loaded app. Until loading has completed it expires: it hands its intent
 * to the loading screen, which starts it again once loading completes, and finishes.
 */
public abstract class ExpirableActivity extends AppCompatActivity {
    private boolean expiring;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        expiring = !MobileLocalNews.isLoadingComplete();
        if (expiring) {
            Timber.d("App is not loaded, starting the loading screen for %s", getClass().getSimpleName());
            startActivity(AppLoadingActivity.newIntent(this, getIntent()));
            finish();
        }
    }

    protected boolean isExpiring() {
        return expiring;
    }
}
