package com.obdaro.mlndata;

import com.obdaro.mlndata.content.Category;

import java.util.List;

/**
 * Read access to the loaded content.
 */
public interface ContentRetriever {
    /**
     * In the content's order.
     */
    List<Category> getCategories();
}
