/*
 * Builds the pages of a swipeable image gallery by handing all counting, ordering and fragment
 * creation to an InterstitialItemMixer, which mixes media items with two kinds of ad. The
 * constructor gives the mixer three binder functions. They turn a media item, an MlnAd or a native
 * DFP template ad into its page fragment. When the mixer reports a change through onMixUpdated,
 * the adapter places the pending ad and refreshes the pager on its handler's thread.
 * setPrimaryItem reports the visible page back to the mixer, but only after the pager has first
 * shown the starting position, and it asks for ads two seconds after that.
 */
package com.obdaro.android.mln.gallery;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.obdaro.android.ReorderableFragmentStatePagerAdapter;
import com.obdaro.android.mln.ads.adagogo.MlnAd;
import com.obdaro.android.mln.app.data.ads.dfp.NativeDfpArticleSwipeAd;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.articles.InterstitialItemMixer;
import com.obdaro.android.mln.articles.web.DfpInterstitialAdFragment;
import com.obdaro.android.mln.articles.web.MlnInterstitialAdFragment;
import com.obdaro.mlndata.content.Category;
import com.obdaro.mlndata.content.Subcategory;
import com.obdaro.mlndata.content.impl.MediaItem;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.util.List;

import timber.log.Timber;

public class GalleryFragmentPagerAdapter extends ReorderableFragmentStatePagerAdapter
    implements InterstitialItemMixer.MixUpdateCallback
{

  /**
   * Set once the pager first makes the starting page primary; before that, page activations are
   * not passed to the mixer.
   */
  private boolean mDoneGettingToStartPos = false;
  private InterstitialItemMixer<MediaItem> mMix;
  private Handler mHandler;
  private int mStartPosition;


  public GalleryFragmentPagerAdapter(FragmentManager fm,
                                     Context context,
                                     Category category,
                                     Subcategory subcategory,
                                     List<MediaItem> items,
                                     int startingPosition) {
    super(fm);

    // The mixer hands items over as Object, so this cast assumes every non-ad item is a MediaItem;
    // any other type fails with ClassCastException.
    Function<Object, Fragment> itemFragmentBinder =
        new Function<Object, Fragment>() {
          @Nullable
          @Override
          public Fragment apply(@Nullable Object input) {
            ImageGalleryFragment fragment = new ImageGalleryFragment();
            final Bundle args = new Bundle();
            args.putSerializable(ImageGalleryFragment.ARG_MEDIA_ITEM, (MediaItem) input);
            fragment.setArguments(args);
            return fragment;
          }
        };

    Function<MlnAd, Fragment> adFragmentBinder = new Function<MlnAd, Fragment>() {
      @Nullable
      @Override
      public Fragment apply(@Nullable MlnAd input) {
        return MlnInterstitialAdFragment.newInstance(input);
      }
    };

    Function<NativeCustomTemplateAd, Fragment> dfpFragmentBinder =
        new Function<NativeCustomTemplateAd, Fragment>() {
          @Override
          public Fragment apply(NativeCustomTemplateAd input) {
            final Optional<NativeDfpArticleSwipeAd> ad =
                NativeDfpArticleSwipeAd.create(input);
            // An ad the article-swipe wrapper cannot read throws IllegalArgumentException here
            // instead of producing an empty page.
            Preconditions.checkArgument(ad.isPresent(), "Must have valid article swipe ad");
            return DfpInterstitialAdFragment.newInstance(MobileLocalNews.getAdModule(),
                                                         ad.orNull());
          }
        };


    mMix = new InterstitialItemMixer<>(context,
                                       category.getId(),
                                       category.getName(),
                                       subcategory.getId(),
                                       subcategory.getName(),
                                       items,
                                       this,
                                       itemFragmentBinder,
                                       adFragmentBinder,
                                       dfpFragmentBinder);

    // A no-argument Handler is bound to the Looper of the thread running this constructor, so
    // onMixUpdated's work runs on that thread whatever thread the mixer calls from.
    mHandler = new Handler();
    mStartPosition = startingPosition;

    // Runs last, after mMix is assigned, because the overridden getCount, getItem and getItemId
    // all read mMix and would throw NullPointerException if reached earlier.
    super.init();
  }


  @Override
  public void beforeMixUpdate() {
  }

  @Override
  public void onMixUpdated() {
    // The on-deck ad is placed before notifyDataSetChanged so the pager's new count and item
    // positions already include it.
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        mMix.placeOnDeckAd();
        notifyDataSetChanged();
      }
    });
  }


  @Override
  public Fragment getItem(int position) {
    return mMix.getItem(position);
  }


  @Override
  public long getItemId(int position) {
    return mMix.getItemId(position);
  }


  @Override
  public int getItemPosition(Object object) {
    // POSITION_NONE tells the pager to drop a page, and it is returned for any fragment type not
    // listed below. Listed types get the mixer's current index of the page's own item, so a page
    // follows its content when the mix reorders.
    int result = POSITION_NONE;

    if (object instanceof ImageGalleryFragment) {
      final MediaItem mediaItem = ((ImageGalleryFragment) object).getMediaItem();
      result = mMix.getItemPosition(mediaItem);
    }
    else if (object instanceof MlnInterstitialAdFragment) {
      final MlnAd ad = ((MlnInterstitialAdFragment) object).getAd();
      result = mMix.getItemPosition(ad);
    }
    else if (object instanceof DfpInterstitialAdFragment) {
      final NativeDfpArticleSwipeAd ad = ((DfpInterstitialAdFragment) object).getAd();
      // Looked up by the underlying NativeCustomTemplateAd, the same kind of object
      // dfpFragmentBinder was given, not by the wrapper.
      final NativeCustomTemplateAd nativeAd = ad.getNativeAd();
      result = mMix.getItemPosition(nativeAd);
    }

    Timber.i("gallery getItem is %s for %s ", result, object);

    return result;
  }


  @Override
  public int getCount() {
    return mMix.getCount();
  }


  @Override
  public void setPrimaryItem(ViewGroup container, int position, Object object) {
    super.setPrimaryItem(container, position, object);

    // ignore page activations until the starting position has been reached
    if (!mDoneGettingToStartPos) {
      // Example: with mStartPosition 3, a first call for page 0 is ignored. The first call for
      // page 3 sets the flag, makes 3 active and schedules requestAds, so that request is
      // scheduled at most once per adapter.
      if (position == mStartPosition) {
        mDoneGettingToStartPos = true;
        mMix.setActivePosition(position);
        container.postDelayed(new Runnable() {
          @Override
          public void run() {
	        mMix.requestAds();
          }
        }, 2000);
      }
    } else {
      // Skips the mixer call when the pager reports the already active page again, since
      // setPrimaryItem is called repeatedly for the same page.
      if (position != mMix.getActivePosition()) {
        mMix.setActivePosition(position);
      }
    }
  }

}
