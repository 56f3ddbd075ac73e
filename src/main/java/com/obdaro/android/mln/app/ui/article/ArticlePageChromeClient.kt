/*
 * Blocks every JavaScript alert, confirm and prompt from an article page by cancelling it and
 * logging the page URL. When the parent client gives no video loading progress view, it returns an
 * empty View instead. The context is held weakly, so this client does not keep it alive.
 */
package com.obdaro.android.mln.app.ui.article

import android.content.Context
import android.view.View
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebView

import com.obdaro.android.mln.kotlin.ifThere
import com.obdaro.android.mln.web.browser.WebBrowserChromeClient

import java.lang.ref.WeakReference

import timber.log.Timber

class ArticlePageChromeClient(
  context: Context,
  callback: WebViewVideoSupportCallback): WebBrowserChromeClient(callback) {

  val contextRef = WeakReference(context)

  //disallow alerts
  override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
    // Cancelling the result and returning true dismisses the dialog for the page, and WebView
    // shows no dialog of its own.
    result.cancel()
    Timber.d("blocking js alert from: $url")
    return true
  }

  override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean {
    result.cancel()
    Timber.d("blocking js confirm from: $url")
    return true
  }

  override fun onJsPrompt(view: WebView, url: String, message: String, defaultValue: String, result: JsPromptResult): Boolean {
    result.cancel()
    Timber.d("blocking js prompt from: $url")
    return true
  }

  //adds a default for video loading.
  override fun getVideoLoadingProgressView(): View? {
    val view = super.getVideoLoadingProgressView()
    if (view == null) {
      // Builds the fallback view from the weakly held context through ifThere.
      return contextRef.ifThere { View(it) }
    }

    return view
  }

}
