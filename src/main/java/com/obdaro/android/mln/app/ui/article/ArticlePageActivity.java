/*
 * Activity that shows one article from the base activity's content, or the subcategory's page when
 * the uri names no article. onCreate() wires up the WebView. onContentAvailable() chooses between
 * page and article, renders the article, starts the in-article ad request, and then calls
 * preparedForAds(). As WebViewVideoSupportCallback, it swaps the article scroll for a fullscreen
 * video container, and back closes that video first. onDestroy() releases the ad request, the ad
 * view and the WebView.
 */
package com.obdaro.android.mln.app.ui.article;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.obdaro.ads.config.data.ContextId;
import com.obdaro.ads.config.data.SlotId;
import com.obdaro.android.mln.R;
import com.obdaro.android.mln.app.injection.AdModule;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.articles.ArticleViewBaseActivity;
import com.obdaro.android.mln.articles.web.ArticleTemplate;
import com.obdaro.android.mln.gallery.ViewImageGalleryActivity;
import com.obdaro.android.mln.kotlin.ExtensionsKt;
import com.obdaro.mlndata.content.Article;
import com.obdaro.mlndata.uri.MlnUri;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.common.base.CharMatcher;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.primitives.Ints;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import timber.log.Timber;

/**
 * Shows an article through the primed {@link ArticleTemplate}, with an in-article DFP rectangle
 * and the bottom banner; a uri without an article shows its subcategory's web page. Image links
 * of the template open the article's gallery.
 */
public class ArticlePageActivity extends ArticleViewBaseActivity implements WebViewVideoSupportCallback {

    /**
     * Key of the serializable MlnUri that newIntent() puts and getTargetUri() reads.
     */
    private static final String EXTRA_TARGET_URI = ArticlePageActivity.class.getSimpleName() + ".EXTRA_TARGET_URI";

    private View mArticleScroll;
    private WebView mWebView;
    private FrameLayout mAdContainer;
    private FrameLayout mVideoContainer;
    /**
     * Set only when an article is shown. It stays null on a subcategory page, where image links
     * open nothing.
     */
    @Nullable
    private String mArticleGuid;
    @Nullable
    private DFPAdRequester mAdRequester;
    /**
     * The ad currently in mAdContainer; replaced and destroyed only through showInArticleAd().
     */
    @Nullable
    private PublisherAdView mInArticleAd;
    /**
     * Non-null while a fullscreen view shows. It both marks that state and is the callback to tell
     * on hide.
     */
    @Nullable
    private WebChromeClient.CustomViewCallback mCustomViewCallback;

    public static Intent newIntent(Context context, MlnUri uri) {
        final Intent intent = new Intent(context, ArticlePageActivity.class);
        intent.putExtra(EXTRA_TARGET_URI, uri);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base onCreate() may already have finished the activity. Returning before
        // setContentView leaves the views null, which onDestroy() checks for.
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.article_page);
        mArticleScroll = findViewById(R.id.article_scroll);
        mAdContainer = (FrameLayout) findViewById(R.id.article_ad_container);
        mVideoContainer = (FrameLayout) findViewById(R.id.video_container);
        mWebView = (WebView) findViewById(R.id.article_web_view);
        ExtensionsKt.articleConfig(mWebView);
        mWebView.setWebChromeClient(new ArticlePageChromeClient(this, this));
        // Returning true consumes the link, so image links never load in the WebView; false lets
        // the WebView load the url in place.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return openImageLink(url);
            }
        });
    }

    @NonNull
    @Override
    protected MlnUri getTargetUri() {
        return (MlnUri) getIntent().getSerializableExtra(EXTRA_TARGET_URI);
    }

    @Override
    protected ContextId getAdContextId() {
        return ContextId.ARTICLE;
    }

    @Override
    public void onContentAvailable() {
        final Optional<String> articleId = getTargetUri().getArticleId();
        if (!articleId.isPresent()) {
            // The weather and push jumps name a subcategory only: show its page.
            setTitle(getSubcategoryName());
            mWebView.loadUrl(getSubcategory().getUrl());
            preparedForAds();
            return;
        }
        Article article = null;
        // There is no break, so with duplicate guids the last match wins.
        for (Article candidate : getArticles()) {
            if (Objects.equal(candidate.getGuid(), articleId.get())) {
                article = candidate;
            }
        }
        if (article == null) {
            Timber.w("No article %s in %s, finishing", articleId.get(), getTargetUri());
            finish();
            return;
        }
        mArticleGuid = article.getGuid();
        setTitle(article.getTitle());
        // The article's link is the base url, so relative urls in the rendered HTML resolve
        // against it.
        mWebView.loadDataWithBaseURL(article.getLink(), MobileLocalNews.getArticleTemplate().render(article),
                                     "text/html", "utf-8", null);
        requestInArticleAd(article);
        preparedForAds();
    }

    /**
     * Links "mln-image://&lt;index&gt;" open the gallery at that image; other links load in place.
     */
    private boolean openImageLink(String url) {
        // The template prefix marks gallery links; a null url or any other url returns false so
        // the WebView handles it.
        if (url == null || !url.startsWith(ArticleTemplate.IMAGE_LINK_PREFIX)) {
            return false;
        }
        // Trailing slashes are trimmed before parsing, so the prefix followed by "2/" gives index
        // 2. A non-number gives null, and the link is then consumed without opening anything.
        final Integer index = Ints.tryParse(
                CharMatcher.is('/').trimTrailingFrom(url.substring(ArticleTemplate.IMAGE_LINK_PREFIX.length())));
        if (index != null && mArticleGuid != null) {
            startActivity(ViewImageGalleryActivity.newIntent(this, getTargetUri(), mArticleGuid, index));
        }
        return true;
    }

    private void requestInArticleAd(Article article) {
        final AdModule adModule = MobileLocalNews.getAdModule();
        final Optional<String> dfpAdUnit = adModule.getDfpAdUnit();
        // No request is made unless banner ads are enabled and a DFP unit is configured.
        if (!getAdNetworkFillOption().enableBannerAds() || !dfpAdUnit.isPresent()) {
            Timber.d("No in-article ad: ads off or no DFP unit");
            return;
        }
        // An absent A9 setup is passed as null, so the DFP request runs without a bid.
        mAdRequester = new DFPAdRequester(adModule,
                                          dfpAdUnit.get(),
                                          A9AdRequester.create(MobileLocalNews.getSettingRetriever()).orNull(),
                                          ContextId.ARTICLE,
                                          SlotId.RECTANGLE,
                                          AdSize.MEDIUM_RECTANGLE);
        // A null category, subcategory or link is sent as an empty string.
        mAdRequester.requestAd(this,
                               Strings.nullToEmpty(getCategoryName()),
                               Strings.nullToEmpty(getSubcategoryName()),
                               Strings.nullToEmpty(article.getLink()),
                               new Function1<PublisherAdView, Unit>() {
                                   @Override
                                   public Unit invoke(PublisherAdView adView) {
                                       showInArticleAd(adView);
                                       return Unit.INSTANCE;
                                   }
                               });
    }

    /**
     * Replaces the in-article ad (destroying the old one); null leaves no ad.
     */
    private void showInArticleAd(@Nullable PublisherAdView adView) {
        // The old view is removed from the container before it is destroyed.
        if (mInArticleAd != null) {
            mAdContainer.removeView(mInArticleAd);
            mInArticleAd.destroy();
        }
        mInArticleAd = adView;
        if (adView != null) {
            mAdContainer.addView(adView);
        }
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        if (mCustomViewCallback != null) {
            // One fullscreen view at a time: refuse the new one.
            callback.onCustomViewHidden();
            return;
        }
        mCustomViewCallback = callback;
        mVideoContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                   ViewGroup.LayoutParams.MATCH_PARENT));
        // The article scroll is hidden while the video fills the screen.
        mVideoContainer.setVisibility(View.VISIBLE);
        mArticleScroll.setVisibility(View.GONE);
    }

    @Override
    public void onHideCustomView() {
        if (mCustomViewCallback == null) {
            return;
        }
        final WebChromeClient.CustomViewCallback callback = mCustomViewCallback;
        // The field is cleared before the callback runs, so a nested hide during
        // onCustomViewHidden() finds null and returns.
        mCustomViewCallback = null;
        mVideoContainer.removeAllViews();
        mVideoContainer.setVisibility(View.GONE);
        mArticleScroll.setVisibility(View.VISIBLE);
        callback.onCustomViewHidden();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves fullscreen video, and only then leaves the activity.
        if (mCustomViewCallback != null) {
            onHideCustomView();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each release is guarded, because onCreate() may have returned early or no ad may have
        // been requested.
        if (mAdRequester != null) {
            mAdRequester.clearRequest();
        }
        if (mAdContainer != null) {
            showInArticleAd(null);
        }
        if (mWebView != null) {
            mWebView.destroy();
        }
    }
}
