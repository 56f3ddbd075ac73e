/*
 * A group of articles inside a category, with its type and page url. getArticles returns an empty
 * list in place of null, so ContentWarden can loop over it directly.
 */
package com.obdaro.mlndata.content;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class Subcategory {
    private final String id;
    private final String name;
    /**
     * One of NEWS, WEATHER or PUSH, matched from the JSON's constant names.
     */
    private final SubcategoryType type;
    /**
     * The subcategory's web page, shown when a uri names the subcategory without an article.
     */
    private final String url;
    private final List<Article> articles;

    public Subcategory(String id, String name, SubcategoryType type, String url, List<Article> articles) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.url = url;
        this.articles = articles;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public SubcategoryType getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public List<Article> getArticles() {
        // ContentWarden builds a new Subcategory with the filtered list, so this list holds only
        // the articles kept by that load.
        return articles == null ? ImmutableList.<Article>of() : articles;
    }
}
