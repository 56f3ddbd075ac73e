/*
 * A ViewPager that adds nothing yet; it only keeps the two constructors needed to make it in code
 * and from layouts.
 */
package com.obdaro.android.mln.gallery;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The gallery's pager, inflated from R.layout.gallery_pager.
 */
public class ZoomableImageViewPager extends ViewPager {

    public ZoomableImageViewPager(Context context) {
        super(context);
    }

    /**
     * Used when the pager is inflated from XML.
     */
    public ZoomableImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
