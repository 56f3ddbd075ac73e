/*
 * A push notification as a value: its title and message text, and the content uri it opens, all
 * fixed at construction.
 */
package com.obdaro.android.mln.content.data;

import com.obdaro.mlndata.uri.MlnUri;

/**
 * A push notification: its text and the content it opens.
 */
public class PushMessage {
    private final String title;
    private final String message;
    private final MlnUri uri;

    public PushMessage(String title, String message, MlnUri uri) {
        this.title = title;
        this.message = message;
        this.uri = uri;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public MlnUri getUri() {
        return uri;
    }
}
