package com.obdaro.android.mln.content.navigation;

import android.content.Context;
import android.content.Intent;

import com.obdaro.android.mln.app.ui.article.ArticlePageActivity;
import com.obdaro.mlndata.uri.MlnUri;

import java.util.List;

/**
 * Intents for content uris: an article, or a subcategory's page for a uri without an article.
 */
public class MlnUriIntents {

    public static Intent forUri(Context context, MlnUri uri) {
        return ArticlePageActivity.newIntent(context, uri);
    }

    /**
     * Starts the intents as one back stack; the last one is shown on top.
     */
    public static void launchIntents(Context context, List<Intent> intents) {
        context.startActivities(intents.toArray(new Intent[intents.size()]));
    }
}
