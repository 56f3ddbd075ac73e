package com.obdaro.mlndata.content.impl;

import java.io.Serializable;

/**
 * One media file of an article. Serializable so a gallery page can keep it in its arguments.
 */
public class MediaItem implements Serializable {
    public enum MediaType {
        IMAGE,
    }

    private final MediaType type;
    private final String url;
    private final String caption;

    public MediaItem(MediaType type, String url, String caption) {
        this.type = type;
        this.url = url;
        this.caption = caption;
    }

    public MediaType getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getCaption() {
        return caption;
    }
}
