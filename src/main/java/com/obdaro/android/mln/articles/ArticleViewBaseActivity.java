package com.obdaro.android.mln.articles;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.obdaro.ads.config.AdConfiguration;
import com.obdaro.ads.config.SlotConfiguration;
import com.obdaro.ads.config.data.ContextId;
import com.obdaro.ads.config.data.SlotId;
import com.obdaro.android.mln.application.AdExpirableActivity;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.mlndata.content.Article;
import com.obdaro.mlndata.content.Category;
import com.obdaro.mlndata.content.Subcategory;
import com.obdaro.mlndata.uri.MlnUri;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.util.List;

import timber.log.Timber;

/**
 * A screen showing content named by a {@link MlnUri}. onCreate resolves the uri against the loaded
 * content (a uri naming no category and subcategory finishes the activity); the subclass is told
 * through {@link #onContentAvailable()} once its own onCreate has run and set its views.
 */
public abstract class ArticleViewBaseActivity extends AdExpirableActivity {

    @Nullable
    private Category mCategory;
    @Nullable
    private Subcategory mSubcategory;

    @NonNull
    protected abstract MlnUri getTargetUri();

    /**
     * Called once per activity, from onPostCreate, when the target uri was resolved.
     */
    public abstract void onContentAvailable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing() || isExpiring()) {
            return;
        }
        final MlnUri uri = getTargetUri();
        final Optional<Category> category = uri == null
                ? Optional.<Category>absent()
                : uri.findCategory(MobileLocalNews.getContentRetriever());
        final Optional<Subcategory> subcategory = category.isPresent()
                ? uri.findSubcategory(category.get())
                : Optional.<Subcategory>absent();
        if (subcategory.isPresent()) {
            mCategory = category.get();
            mSubcategory = subcategory.get();
        } else {
            Timber.w("No content for uri %s, finishing %s", uri, getClass().getSimpleName());
            finish();
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Subclasses set their content view after super.onCreate, so the content is handed over
        // only now.
        if (mSubcategory != null && !isFinishing()) {
            onContentAvailable();
        }
    }

    /**
     * The ad context of this screen, whose banner slot configures the banner: MEDIA (the gallery)
     * unless the subclass names another.
     */
    protected ContextId getAdContextId() {
        return ContextId.MEDIA;
    }

    @Nullable
    @Override
    protected SlotConfiguration getSlotConfigurationForContext(AdConfiguration configuration) {
        return configuration.getSlotConfiguration(getAdContextId(), SlotId.BANNER);
    }

    @Override
    public String getCategoryId() {
        return mCategory == null ? null : mCategory.getId();
    }

    @Nullable
    @Override
    public String getCategoryName() {
        return mCategory == null ? null : mCategory.getName();
    }

    @Override
    public String getSubcategoryId() {
        return mSubcategory == null ? null : mSubcategory.getId();
    }

    @Nullable
    @Override
    public String getSubcategoryName() {
        return mSubcategory == null ? null : mSubcategory.getName();
    }

    protected Category getCategory() {
        return mCategory;
    }

    protected Subcategory getSubcategory() {
        return mSubcategory;
    }

    /**
     * The articles of the target subcategory; empty before the uri is resolved.
     */
    protected List<Article> getArticles() {
        return mSubcategory == null ? ImmutableList.<Article>of() : mSubcategory.getArticles();
    }
}
