package com.obdaro.android.mln.web.browser;

import android.view.View;
import android.webkit.WebChromeClient;

import com.obdaro.android.mln.app.ui.article.WebViewVideoSupportCallback;

/**
 * Chrome client that hands a page's fullscreen (video) view to its host and takes it back.
 */
public class WebBrowserChromeClient extends WebChromeClient {

    private final WebViewVideoSupportCallback videoCallback;

    public WebBrowserChromeClient(WebViewVideoSupportCallback videoCallback) {
        this.videoCallback = videoCallback;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        videoCallback.onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        videoCallback.onHideCustomView();
    }
}
