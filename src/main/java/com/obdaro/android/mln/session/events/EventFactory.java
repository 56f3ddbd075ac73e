/*
 * Creates Event objects with fixed names, each stamped with clock.timestamp() at the moment its
 * create method runs. The session builds one factory and shares its clock with it.
 */
package com.obdaro.android.mln.session.events;

import com.obdaro.mlndata.content.Article;
import com.obdaro.mlndata.content.Category;
import com.obdaro.mlndata.content.Subcategory;
import com.obdaro.time.Clock;
import com.google.common.collect.ImmutableMap;

/**
 * Builds the session's events, stamped by the session's clock.
 */
public class EventFactory {
    private final Clock clock;

    public EventFactory(Clock clock) {
        this.clock = clock;
    }

    public Event createFrontPageViewEvent() {
        // No attributes, so the event is only its name and time.
        return new Event("front_page_view", clock.timestamp(), ImmutableMap.<String, String>of());
    }

    public Event createWeatherWidgetClickedEvent() {
        return new Event("weather_widget_clicked", clock.timestamp(), ImmutableMap.<String, String>of());
    }

    public Event createImageSlideshowViewEvent(Category category, Subcategory subcategory, Article article) {
        // The attributes are catId, subId and guid; a null value among them makes ImmutableMap.of
        // throw NullPointerException.
        return new Event("image_slideshow_view", clock.timestamp(),
                         ImmutableMap.of("catId", category.getId(), "subId", subcategory.getId(), "guid", article.getGuid()));
    }
}
