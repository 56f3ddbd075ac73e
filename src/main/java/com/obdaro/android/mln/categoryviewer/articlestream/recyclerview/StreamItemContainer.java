/*
 * A flat, read-only value behind a stream item view, holding one string per shown part plus an id.
 * Callers chain the Builder's setters and finish with build(), which copies the Builder's current
 * values into the final fields; the item then keeps those values whatever the Builder does next.
 */
package com.obdaro.android.mln.categoryviewer.articlestream.recyclerview;

import android.support.annotation.Nullable;

import com.obdaro.android.mln.categoryviewer.articlestream.StreamItem;

/**
 * An immutable StreamItem, made with a Builder whose setters change it in place and return it.
 */
public class StreamItemContainer implements StreamItem {
    /**
     * Not part of StreamItem, so views see it only through this class; it stays null unless the
     * Builder's id() was called.
     */
    private final String id;
    private final String title;
    @Nullable
    private final String imageUrl;
    private final String callToAction;
    private final String description;
    private final String borderMessage;
    @Nullable
    private final String debugText;

    /**
     * Reads every field of the Builder at this moment, so one Builder can be changed and built
     * again to make a second item without touching the first.
     */
    private StreamItemContainer(Builder builder) {
        id = builder.id;
        title = builder.title;
        imageUrl = builder.imageUrl;
        callToAction = builder.callToAction;
        description = builder.description;
        borderMessage = builder.borderMessage;
        debugText = builder.debugText;
    }

    /**
     * Each call gives a fresh Builder whose fields all start as null.
     */
    public static Builder builder() {
        return new Builder();
    }

    public String getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Nullable
    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public String getCallToAction() {
        return callToAction;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getBorderMessage() {
        return borderMessage;
    }

    @Nullable
    @Override
    public String getDebugText() {
        return debugText;
    }

    /**
     * Holds the values until build(); any setter left uncalled leaves its field null in the built
     * item, and a later call to the same setter overwrites the earlier value.
     */
    public static class Builder {
        private String id;
        private String title;
        private String imageUrl;
        private String callToAction;
        private String description;
        private String borderMessage;
        private String debugText;

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder imageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder callToAction(String callToAction) {
            this.callToAction = callToAction;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder borderMessage(String borderMessage) {
            this.borderMessage = borderMessage;
            return this;
        }

        public Builder debugText(String debugText) {
            this.debugText = debugText;
            return this;
        }

        /**
         * May be called more than once; each call makes a new item from the values set so far.
         */
        public StreamItemContainer build() {
            return new StreamItemContainer(this);
        }
    }
}
