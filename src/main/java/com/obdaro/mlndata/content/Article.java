/*
 * An article of the content index. Its media list is filtered on demand by getMedia, which
 * hasImage uses to check for image items; a null media list behaves like an empty one.
 */
package com.obdaro.mlndata.content;

import com.obdaro.mlndata.content.impl.MediaItem;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class Article {
    private final String guid;
    private final String title;
    private final String body;
    private final String link;
    private final boolean hidden;
    /**
     * May be null, as when the JSON gives no media; getMedia handles that.
     */
    private final List<MediaItem> media;

    public Article(String guid, String title, String body, String link, boolean hidden, List<MediaItem> media) {
        this.guid = guid;
        this.title = title;
        this.body = body;
        this.link = link;
        this.hidden = hidden;
        this.media = media;
    }

    public String getGuid() {
        return guid;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getLink() {
        return link;
    }

    /**
     * Hidden articles are shown only to testers who switch hidden content on.
     */
    public boolean isHidden() {
        return hidden;
    }

    public boolean hasImage() {
        // True when at least one media item has the IMAGE type.
        return !getMedia(MediaItem.MediaType.IMAGE).isEmpty();
    }

    public List<MediaItem> getMedia(MediaItem.MediaType type) {
        // A new immutable list on each call, keeping the media's order: [image a, image b] gives
        // [a, b] for IMAGE.
        ImmutableList.Builder<MediaItem> result = ImmutableList.builder();
        if (media != null) {
            for (MediaItem item : media) {
                if (item.getType() == type) {
                    result.add(item);
                }
            }
        }
        return result.build();
    }
}
