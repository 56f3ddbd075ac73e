/*
 * A top-level content group: an id, a name and its subcategories, with a null list read back as
 * empty.
 */
package com.obdaro.mlndata.content;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class Category {
    private final String id;
    private final String name;
    private final List<Subcategory> subcategories;

    public Category(String id, String name, List<Subcategory> subcategories) {
        this.id = id;
        this.name = name;
        this.subcategories = subcategories;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Subcategory> getSubcategories() {
        // An empty list when the field is null, so callers can always iterate.
        return subcategories == null ? ImmutableList.<Subcategory>of() : subcategories;
    }
}
