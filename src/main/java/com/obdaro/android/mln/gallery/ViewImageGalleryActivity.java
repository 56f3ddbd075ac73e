/*
 * Shows the images of one article as a full-screen swipeable gallery with interstitial ads. The
 * intent built by newIntent carries the article id, the starting page and the content URI.
 * onCreate reads them, with a saved position taking priority, and inflates the pager. The adapter
 * is built only in onContentAvailable, once the base activity has articles and the one with the
 * matching id and images is found; that step also records a slideshow view event.
 * onSaveInstanceState turns the current page back into an image index so the next instance starts
 * at the same image.
 */
package com.obdaro.android.mln.gallery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.articles.ArticleViewBaseActivity;
import com.obdaro.android.mln.session.MLNSession;
import com.obdaro.android.mln.session.events.Event;
import com.obdaro.mlndata.content.Article;
import com.obdaro.mlndata.content.impl.MediaItem;
import com.obdaro.mlndata.uri.MlnUri;
import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class ViewImageGalleryActivity extends ArticleViewBaseActivity
    implements ViewPager.OnPageChangeListener
{

  /**
   * Keys are prefixed with the simple class name, e.g.
   * "ViewImageGalleryActivity.EXTRA_ARTICLE_ID", to keep them apart from other extras in the same
   * intent or bundle.
   */
  private static final String TAG = ViewImageGalleryActivity.class.getSimpleName();

  private static final String EXTRA_ARTICLE_ID = TAG + ".EXTRA_ARTICLE_ID";
  private static final String EXTRA_ITEM_POSITION = TAG + ".EXTRA_ITEM_POSITION";
  private static final String EXTRA_TARGET_URI = TAG + ".EXTRA_TARGET_URI";

  private static final String SS_CURRENT_POSITION = TAG + ".SS_CURRENT_POSITION";
  private ZoomableImageViewPager mGalleryPager;
  private GalleryFragmentPagerAdapter mGalleryPagerAdapter;
  /**
   * Starts at 0 and is overwritten first by the intent extra, then by a saved position; it is read
   * once, when the adapter is built.
   */
  private int initialPosition = 0;
  private String mArticleId = null;
  private Article mArticle = null;

  public static Intent newIntent(Context context,
                                 MlnUri uri,
                                 String articleId,
                                 int initialPosition) {
    Intent intent = new Intent(context, ViewImageGalleryActivity.class);
    intent.putExtra(EXTRA_TARGET_URI, uri);
    intent.putExtra(EXTRA_ARTICLE_ID, articleId);
    intent.putExtra(EXTRA_ITEM_POSITION, initialPosition);
    return intent;
  }


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The base class may already be finishing; nothing here is set up in that case, which is why
    // onDestroy and onSaveInstanceState check mGalleryPager for null.
    if (this.isFinishing()) {
      return;
    }

    Intent sourceIntent = getIntent();
    if (sourceIntent == null) {
      finish();
    }
    else {
      mArticleId = sourceIntent.getStringExtra(EXTRA_ARTICLE_ID);
      initialPosition = sourceIntent.getIntExtra(EXTRA_ITEM_POSITION, 0);
    }
    if(savedInstanceState != null &&
       savedInstanceState.containsKey(SS_CURRENT_POSITION)){
      initialPosition = savedInstanceState.getInt(SS_CURRENT_POSITION);
    }
    if(Strings.isNullOrEmpty(mArticleId)){
      finish();
    }

    setContentView(R.layout.gallery_pager);
    mGalleryPager = (ZoomableImageViewPager) findViewById(R.id.galleryPager);
    // The listener methods below are empty; this registration is undone in onDestroy.
    mGalleryPager.addOnPageChangeListener(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if(mGalleryPager != null){
      mGalleryPager.removeOnPageChangeListener(this);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if(mGalleryPager != null){
      int position = mGalleryPager.getCurrentItem();
      // Saved as the image's index among the images (on an ad page, the image before it), which
      // is its position in the recreated mix whether an ad is mixed in again or not.
      if (mGalleryPagerAdapter != null) {
        // Example: with pages image0, image1, ad, image2, a save on page 2 steps back to page 1
        // and stores its id, 1.
        while (position > 0 && mGalleryPagerAdapter.getItemId(position) < 0) {
          position--;
        }
        position = (int) mGalleryPagerAdapter.getItemId(position);
      }
      outState.putInt(SS_CURRENT_POSITION, position);
    }
  }

  @NonNull
  @Override
  protected MlnUri getTargetUri() {
    // The cast assumes the extra was put by newIntent; the live intent is read on each call.
    return (MlnUri) getIntent().getSerializableExtra(EXTRA_TARGET_URI);
  }

  @Override
  public void onContentAvailable() {
    final List<Article> articles = getArticles();
    //find our specific article
    for (Article article : articles) {
      if (Objects.equal(article.getGuid(), mArticleId)) {
        if (article.hasImage()) {
          mArticle = article;
        }
      }
    }
    // With no matching article the pager stays without an adapter and no event is recorded.
    if (mArticle == null || !mArticle.hasImage()) {
      //invalid article or no images
    }
    else {
      setupMediaItems(mArticle.getMedia(MediaItem.MediaType.IMAGE));
      MLNSession session = MLNSession.getExistingInstance(this);
      final Event event = session.getEventFactory()
          .createImageSlideshowViewEvent(getCategory(),
                                         getSubcategory(),
                                         mArticle);
      session.recordEvent(event);
    }
  }

  protected void setupMediaItems(Iterable<MediaItem> items) {
    preparedForAds();

    // ImmutableList.copyOf gives the adapter an unmodifiable list of the media as it is at this
    // moment.
    mGalleryPagerAdapter = new GalleryFragmentPagerAdapter(getFragmentManager(),
                                                           this,
                                                           getCategory(),
                                                           getSubcategory(),
                                                           ImmutableList.copyOf(items),
                                                           initialPosition);

    mGalleryPager.setAdapter(mGalleryPagerAdapter);
    // The same initialPosition goes to the adapter, whose start handling fires only when the pager
    // reports this page as primary.
    mGalleryPager.setCurrentItem(initialPosition);
  }


  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  @Override
  public void onPageSelected(int position) {
  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }
}
