package com.obdaro.android.mln.app.ui.article;

import android.view.View;
import android.webkit.WebChromeClient;

/**
 * Host of a web page's fullscreen video view.
 */
public interface WebViewVideoSupportCallback {

    /**
     * Show the page's fullscreen view; {@code callback} is told when the host dismisses it.
     */
    void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

    /**
     * Remove the fullscreen view shown last and return to the page.
     */
    void onHideCustomView();
}
