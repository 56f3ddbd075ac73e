/*
 * Reads the content index JSON with Gson and rebuilds each Category and Subcategory with its kept
 * articles, in the order the JSON gives them. With showHidden false, hidden articles are dropped;
 * with showHidden true, all are kept. The result is an immutable list that getCategories returns
 * as is.
 */
package com.obdaro.mlndata;

import com.obdaro.mlndata.content.Article;
import com.obdaro.mlndata.content.Category;
import com.obdaro.mlndata.content.Subcategory;
import com.google.common.collect.ImmutableList;
import com.google.gson.Gson;

import java.util.List;

/**
 * Holds the content of one load: the categories of the content index, with hidden articles left
 * out unless they are to be shown.
 */
public class ContentWarden implements ContentRetriever {
    /**
     * A warden with no categories, ready before any content has loaded.
     */
    public static final ContentWarden EMPTY = new ContentWarden(ImmutableList.<Category>of());

    private final List<Category> categories;

    public ContentWarden(List<Category> categories) {
        // Guava's copyOf copies the list and throws on a null element, so later changes to the
        // caller's list can't reach this one.
        this.categories = ImmutableList.copyOf(categories);
    }

    /**
     * Reads the content index, {"categories": [...]}.
     */
    public static ContentWarden parse(String json, boolean showHidden) {
        // A JSON without a "categories" key leaves Index's empty default, giving a warden with no
        // categories.
        Index index = new Gson().fromJson(json, Index.class);
        ImmutableList.Builder<Category> categories = ImmutableList.builder();
        for (Category category : index.categories) {
            ImmutableList.Builder<Subcategory> subcategories = ImmutableList.builder();
            for (Subcategory subcategory : category.getSubcategories()) {
                ImmutableList.Builder<Article> articles = ImmutableList.builder();
                for (Article article : subcategory.getArticles()) {
                    // For example, articles [A hidden, B shown] give [B] when showHidden is false
                    // and [A, B] when it is true. A subcategory whose articles are all hidden is
                    // still kept, with an empty list.
                    if (showHidden || !article.isHidden()) {
                        articles.add(article);
                    }
                }
                // A new Subcategory is built because its articles list is final; id, name, type
                // and url pass through unchanged.
                subcategories.add(new Subcategory(subcategory.getId(), subcategory.getName(), subcategory.getType(),
                                                  subcategory.getUrl(), articles.build()));
            }
            categories.add(new Category(category.getId(), category.getName(), subcategories.build()));
        }
        return new ContentWarden(categories.build());
    }

    @Override
    public List<Category> getCategories() {
        return categories;
    }

    private static class Index {
        /**
         * The default applies only when the JSON has no categories key.
         */
        List<Category> categories = ImmutableList.of();
    }
}
