package com.obdaro.android.mln.session.events;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

/**
 * Something that happened in a session: a name, when it happened, and what it concerned.
 */
public class Event {
    private final String name;
    private final long timestamp;
    private final ImmutableMap<String, String> attributes;

    public Event(String name, long timestamp, Map<String, String> attributes) {
        this.name = name;
        this.timestamp = timestamp;
        this.attributes = ImmutableMap.copyOf(attributes);
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    @Override
    public String toString() {
        return name + "@" + timestamp + attributes;
    }
}
