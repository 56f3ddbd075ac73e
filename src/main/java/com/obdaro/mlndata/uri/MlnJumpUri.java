/*
 * Looks content up by subcategory type rather than by id. findCategory walks the categories in
 * retriever order and returns the first one in which findSubcategory finds a subcategory of that
 * type. findSubcategory then returns that category's first such subcategory. The text form is
 * "jump/" followed by the type.
 */
package com.obdaro.mlndata.uri;

import com.obdaro.mlndata.ContentRetriever;
import com.obdaro.mlndata.content.Category;
import com.obdaro.mlndata.content.Subcategory;
import com.obdaro.mlndata.content.SubcategoryType;
import com.google.common.base.Optional;

/**
 * Names the first subcategory of a type, such as the weather page or the push alerts, wherever
 * the content puts it.
 */
public class MlnJumpUri extends MlnUri {
    private final SubcategoryType type;

    public MlnJumpUri(SubcategoryType type) {
        // The base id fields stay null because both base lookups are overridden here.
        super(null, null, null);
        this.type = type;
    }

    @Override
    public Optional<Category> findCategory(ContentRetriever content) {
        for (Category category : content.getCategories()) {
            if (findSubcategory(category).isPresent()) {
                return Optional.of(category);
            }
        }
        return Optional.absent();
    }

    @Override
    public Optional<Subcategory> findSubcategory(Category category) {
        for (Subcategory subcategory : category.getSubcategories()) {
            if (subcategory.getType() == type) {
                return Optional.of(subcategory);
            }
        }
        return Optional.absent();
    }

    @Override
    public String toString() {
        return "jump/" + type;
    }
}
