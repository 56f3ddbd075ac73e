package com.obdaro.android.mln.app.injection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.content.data.PushMessage;
import com.obdaro.mlndata.content.SubcategoryType;
import com.obdaro.mlndata.uri.MlnJumpUri;
import com.obdaro.mlndata.uri.MlnUri;
import com.google.common.base.Strings;

import timber.log.Timber;

/**
 * Receives a push (extras "title", "message", "uri") and hands it to the {@link PushModule} while
 * the app runs with push support; otherwise the push is dropped. A missing or malformed uri opens
 * the push alerts page.
 */
public class PushReceiver extends BroadcastReceiver {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_URI = "uri";

    @Override
    public void onReceive(Context context, Intent intent) {
        PushModule module = MobileLocalNews.getPushModule();
        if (module == null || !module.doesAppSupportPush()) {
            Timber.i("Dropping push: the app is not loaded or does not support push");
            return;
        }
        String uriText = intent.getStringExtra(EXTRA_URI);
        MlnUri uri;
        try {
            uri = MlnUri.parse(Strings.nullToEmpty(uriText));
        } catch (IllegalArgumentException e) {
            Timber.w("Push uri '%s' is not a content uri, using the push page", uriText);
            uri = new MlnJumpUri(SubcategoryType.PUSH);
        }
        module.onMessageReceived(new PushMessage(Strings.nullToEmpty(intent.getStringExtra(EXTRA_TITLE)),
                                                 Strings.nullToEmpty(intent.getStringExtra(EXTRA_MESSAGE)),
                                                 uri));
    }
}
