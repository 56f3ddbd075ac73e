/*
 * Requests a Google Publisher banner for one ad slot and passes the loaded view, or null on
 * failure, to a callback on the main thread. requestAd starts from the builder given by
 * A9AdRequester.request when an A9AdRequester is set, and from a new builder otherwise. It adds
 * targeting from the slot configuration, then wraps loading the ad view in an Observable that is
 * turned into a Single. Only one request stays live, because each new request and clearRequest
 * unsubscribe the previous one. That unsubscribe destroys an ad view that has not finished
 * loading.
 */
package com.obdaro.android.mln.app.ui.article

import android.content.Context

import com.obdaro.ads.config.data.ContextId
import com.obdaro.ads.config.data.SlotId
import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.adapters.GoogleAdRequestUtils
import com.obdaro.android.mln.app.injection.AdModule
import com.obdaro.android.mln.application.MobileLocalNews
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.doubleclick.PublisherAdView

import java.lang.ref.WeakReference

import rx.Observable
import rx.Single
import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.lang.kotlin.add

import timber.log.Timber

class DFPAdRequester(private val adModule: AdModule,
                     private val dfpAdUnit: String,
                     val a9AdRequester: A9AdRequester?,
                     val contextId: ContextId,
                     val slotId: SlotId,
                     val adSize: AdSize) {
  /**
   * Subscription of the latest request, which stays null until the first requestAd.
   */
  private var sub: Subscription? = null

  fun clearRequest() = sub?.unsubscribe()

  fun requestAd(context: Context, category: String, subcategory: String, contentUrl: String, callback: (PublisherAdView?) -> Unit) {
    // Cancelling the earlier request first stops a stale ad from reaching the callback after a
    // newer one was requested.
    sub?.unsubscribe()
    sub = (a9AdRequester?.request(context) ?: Single.just(PublisherAdRequest.Builder()))
        .map { setTargeting(it, category, subcategory, contentUrl) }
        .flatMap {
          Observable.create(DFPOnSubscribe(context, dfpAdUnit, adSize, it.build()))
              .toSingle()
        }
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
          Timber.d("DFP Ad request successful context=%s slot=%s size=%s a9=%B -- nav=%s/%s link=%s",
              contextId, slotId, adSize, a9AdRequester != null, category, subcategory, contentUrl)
          callback(it)
        }, {
          Timber.i("DFP Ad: %s (context=%s slot=%s size=%s a9=%B -- nav=%s/%s %s)",
              it.message ?: it, contextId, slotId, adSize, a9AdRequester != null, category, subcategory, contentUrl)
          callback(null)
        })
  }

  private fun setTargeting(builder: PublisherAdRequest.Builder, category: String, subcategory: String,
                           contentUrl: String): PublisherAdRequest.Builder {

    val slotConfig = adModule.adConfiguration.getSlotConfiguration(contextId, slotId)
    // A slot with no configuration gets empty targeting advice instead of an error.
    val advice = AdModule.convertTargetingListToMap(slotConfig?.targeting ?: listOf())

    builder.setContentUrl(contentUrl)

    GoogleAdRequestUtils.getMediationExtras(
        adModule.appAdvisor,
        category,
        subcategory,
        advice
    ).forEach { builder.addNetworkExtras(it) }

    builder.setLocation(MobileLocalNews.getDetectedLocation())

    return builder
  }

  private class DFPOnSubscribe(context: Context,
                               val adUnit: String,
                               val adSize: AdSize,
                               val adRequest: PublisherAdRequest): Observable.OnSubscribe<PublisherAdView> {

    val contextRef = WeakReference<Context>(context)

    override fun call(subscriber: Subscriber<in PublisherAdView>) {
      val context = contextRef.get()
      // If the context has already been collected, the stream completes without an item. toSingle
      // then signals an error, so the callback receives null.
      if (context == null) {
        if (!subscriber.isUnsubscribed) {
          subscriber.onCompleted()
        }
      } else {
        // shared between the ad listener and the unsubscribe action
        var started = false

        val adView = PublisherAdView(context)

        adView.tag = context.getString(R.string.bottom_banner_behavior_dodge_me)
        adView.adUnitId = adUnit
        adView.setAdSizes(adSize)
        adView.adListener = object : AdListener() {
          override fun onAdLoaded() {
            // The started flag stops a second onAdLoaded from emitting again. It also tells the
            // unsubscribe action that the view has been handed out and must not be destroyed.
            if (!started && !subscriber.isUnsubscribed) {
              started = true
              subscriber.onNext(adView)
              subscriber.onCompleted()
            }
          }

          override fun onAdFailedToLoad(errorCode: Int) {
            if (!subscriber.isUnsubscribed) {
              subscriber.onError(RuntimeException("failed to load ad (error $errorCode)"))
            }
          }
        }

        // If the subscription ends before a load succeeds, the unused ad view is destroyed here.
        // Once the view has been emitted, this action leaves it alone.
        subscriber.add {
          if (!started) {
            adView.destroy()
          }
        }

        // The load starts only after the listener and the cleanup action are attached, so no
        // result can arrive before they are in place.
        adView.loadAd(adRequest)
      }
    }
  }
}
