/*
 * Extension helpers for Android views, fragments, weak references and web views: iterating a view
 * group's children in index order, running a lambda only while a weak referent is alive,
 * configuring a WebView for article pages, filling fragment arguments, and repeating a posted view
 * action.
 */
package com.obdaro.android.mln.kotlin

import android.annotation.SuppressLint
import android.app.Fragment
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import com.obdaro.android.tools.data.CacheUtils
import java.lang.ref.WeakReference

/**
 * hasNext reads childCount on every call, so children added or removed mid-iteration change which
 * views are returned.
 */
public fun <T : ViewGroup> T.allViews(): Iterator<View> {
    return object: Iterator<View> {
        var i = -1

        override fun hasNext(): Boolean = i+1 < childCount

        override fun next(): View {
            i += 1
            return getChildAt(i)
        }
    }
}

/**
 * Yields null both when the referent is cleared and when body returns null.
 */
public fun <T, R> WeakReference<T>.ifThere(body: (T) -> R): R?
        = get()?.let(body)

@SuppressLint("SetJavaScriptEnabled")
public fun WebView.articleConfig() {
    with(settings) {
        javaScriptEnabled = true
        cacheMode = WebSettings.LOAD_NO_CACHE
        domStorageEnabled = true
        databaseEnabled = true
        setAppCacheEnabled(true)
        setAppCachePath(CacheUtils.getInternalCacheDir(context, "webview").absolutePath)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        setRenderPriority(WebSettings.RenderPriority.HIGH)
        pluginState = WebSettings.PluginState.ON
    }
    isFocusable = true
    isFocusableInTouchMode = true
    scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
    isHorizontalScrollBarEnabled = false
    isVerticalScrollBarEnabled = false
    requestFocus(View.FOCUS_DOWN)
    // Take focus on touch so the page can receive input; the event is not consumed
    setOnTouchListener { v, _ ->
        if (!v.hasFocus()) v.requestFocus()
        false
    }
}

/**
 * Replaces any existing arguments with a fresh Bundle and returns the same fragment for chaining.
 */
public inline fun <T : Fragment> T.setArgs(body: Bundle.() -> Unit): T
        = this.apply {
    arguments = Bundle().apply { body() }
}

/**
 * The first run waits start, or delayMillis when start is null; each later run waits delayMillis,
 * and the loop continues only while action returns true, e.g. start 0 and delay 500 run at 0, 500
 * and 1000 ms.
 */
public inline fun <T : View> T.postLoop(
        delayMillis: Long,
        start: Long? = null,
        crossinline action: T.() -> Boolean
): Runnable {
    val runnable = object : Runnable {
        override fun run() {
            if (action()) this@postLoop.postDelayed(this, delayMillis)
        }
    }

    postDelayed(runnable, start ?: delayMillis)

    // Passing this Runnable to removeCallbacks cancels the pending run.
    return runnable
}
