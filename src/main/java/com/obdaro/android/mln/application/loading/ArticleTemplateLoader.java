package com.obdaro.android.mln.application.loading;

import com.obdaro.android.mln.articles.web.ArticleTemplate;
import com.obdaro.mlndata.SettingRetriever;
import com.obdaro.mlndata.network.OkNetwork;
import com.google.common.base.Optional;

import rx.Observable;
import rx.functions.Func1;

import timber.log.Timber;

/**
 * Fetches the article page template named by the ARTICLE_TEMPLATE_URL setting and primes the
 * loading screen with it. Without the setting a minimal template is primed instead.
 */
public class ArticleTemplateLoader {

    public static final String TAG = ArticleTemplateLoader.class.getSimpleName();

    static final String DEFAULT_TEMPLATE = "<h1>{{title}}</h1>{{body}}{{images}}";

    public static Observable<LoadingResult> loadArticle(OkNetwork network, SettingRetriever settings) {
        final long startMs = AppLoadingActivity.getElapsedMs();
        final Optional<String> templateUrl = settings.getSettingForKey("ARTICLE_TEMPLATE_URL");
        final Observable<String> html;
        if (templateUrl.isPresent()) {
            // A failed fetch is a loading error, like any other config loader's.
            html = network.getString(templateUrl.get());
        } else {
            Timber.d("No article template url, using the default template");
            html = Observable.just(DEFAULT_TEMPLATE);
        }
        return html.map(new Func1<String, LoadingResult>() {
            @Override
            public LoadingResult call(String templateHtml) {
                final ArticleTemplate template = new ArticleTemplate(templateHtml);
                return new LoadingResult(TAG, startMs, new LoadingResult.Applier() {
                    @Override
                    public void applyLoadingResult(AppLoadingActivity activity) {
                        activity.primeArticleTemplate(template);
                    }
                });
            }
        });
    }
}
