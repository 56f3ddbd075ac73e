package com.obdaro.mlndata.content;

/**
 * What a subcategory holds. The content JSON names these constants exactly.
 */
public enum SubcategoryType {
    NEWS,
    WEATHER,
    PUSH,
}
