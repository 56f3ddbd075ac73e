package com.obdaro.android.mln.ads.adagogo;

import java.io.Serializable;

/**
 * One ad from the MLN ad server, as its JSON names it.
 */
public class MlnAd implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String imageUrl;
    private String clickUrl;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }
}
