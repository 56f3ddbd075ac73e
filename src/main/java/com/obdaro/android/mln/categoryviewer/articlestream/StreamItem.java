package com.obdaro.android.mln.categoryviewer.articlestream;

import android.support.annotation.Nullable;

/**
 * What a stream item view shows.
 */
public interface StreamItem {
    String getTitle();

    @Nullable
    String getImageUrl();

    String getCallToAction();

    String getDescription();

    /**
     * The label around the item, such as "Advertisement".
     */
    String getBorderMessage();

    /**
     * Shown only when present (debug sessions).
     */
    @Nullable
    String getDebugText();
}
