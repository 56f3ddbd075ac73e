/*
 * Addresses a subcategory by category id and subcategory id, with an optional article guid, and
 * converts to and from slash-joined text. Resolving takes two steps. findCategory scans the
 * retriever's categories for a matching id, and then findSubcategory scans that category's
 * subcategories. Each step returns the first match in list order, or absent. Objects.equal
 * compares the ids, so null ids compare without throwing.
 */
package com.obdaro.mlndata.uri;

import android.support.annotation.Nullable;

import com.obdaro.mlndata.ContentRetriever;
import com.obdaro.mlndata.content.Category;
import com.obdaro.mlndata.content.Subcategory;
import com.google.common.base.Objects;
import com.google.common.base.Optional;

import java.io.Serializable;

/**
 * Names a category and subcategory of the content by id, and optionally one of its articles by
 * guid. Its text form is "categoryId/subcategoryId[/articleGuid]".
 */
public class MlnUri implements Serializable {
    private final String categoryId;
    private final String subcategoryId;
    @Nullable
    private final String articleId;

    public MlnUri(String categoryId, String subcategoryId, @Nullable String articleId) {
        this.categoryId = categoryId;
        this.subcategoryId = subcategoryId;
        this.articleId = articleId;
    }

    /**
     * Throws IllegalArgumentException for text with fewer than two or more than three parts.
     */
    public static MlnUri parse(String text) {
        // String.split drops trailing empty parts, so "a/b/" parses as two parts with no article.
        // "a//c" keeps an empty subcategory id, and "a/b/c/d" is rejected.
        String[] parts = text.split("/");
        if (parts.length < 2 || parts.length > 3) {
            throw new IllegalArgumentException("Not a content uri: " + text);
        }
        return new MlnUri(parts[0], parts[1], parts.length == 3 ? parts[2] : null);
    }

    public Optional<String> getArticleId() {
        return Optional.fromNullable(articleId);
    }

    public Optional<Category> findCategory(ContentRetriever content) {
        for (Category category : content.getCategories()) {
            if (Objects.equal(category.getId(), categoryId)) {
                return Optional.of(category);
            }
        }
        return Optional.absent();
    }

    public Optional<Subcategory> findSubcategory(Category category) {
        for (Subcategory subcategory : category.getSubcategories()) {
            if (Objects.equal(subcategory.getId(), subcategoryId)) {
                return Optional.of(subcategory);
            }
        }
        return Optional.absent();
    }

    @Override
    public String toString() {
        // Mirrors parse, so a uri whose ids are not empty and hold no slash parses back to the
        // same parts.
        return categoryId + "/" + subcategoryId + (articleId == null ? "" : "/" + articleId);
    }
}
