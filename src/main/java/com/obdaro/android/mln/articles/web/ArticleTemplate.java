package com.obdaro.android.mln.articles.web;

import com.obdaro.mlndata.content.Article;
import com.obdaro.mlndata.content.impl.MediaItem;
import com.google.common.base.Strings;
import com.google.common.escape.Escaper;
import com.google.common.html.HtmlEscapers;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The HTML page an article is shown in. Its placeholders are {{title}} (escaped), {{body}} (the
 * article's HTML as given) and {{images}}: each image of the article as a link
 * "mln-image://&lt;index&gt;" around the image, index counting the article's images from 0.
 */
public class ArticleTemplate {

    public static final String IMAGE_LINK_PREFIX = "mln-image://";

    private static final Pattern PLACEHOLDER = Pattern.compile("\\{\\{(title|body|images)\\}\\}");

    private final String html;

    public ArticleTemplate(String html) {
        this.html = html;
    }

    /**
     * Fills every placeholder in one pass, so placeholder text inside the article stays as it is.
     */
    public String render(Article article) {
        final Escaper escaper = HtmlEscapers.htmlEscaper();
        final Matcher matcher = PLACEHOLDER.matcher(html);
        final StringBuffer page = new StringBuffer();
        while (matcher.find()) {
            final String value;
            switch (matcher.group(1)) {
                case "title":
                    value = escaper.escape(Strings.nullToEmpty(article.getTitle()));
                    break;
                case "body":
                    value = Strings.nullToEmpty(article.getBody());
                    break;
                default:
                    value = renderImages(article.getMedia(MediaItem.MediaType.IMAGE), escaper);
                    break;
            }
            matcher.appendReplacement(page, Matcher.quoteReplacement(value));
        }
        matcher.appendTail(page);
        return page.toString();
    }

    private static String renderImages(List<MediaItem> images, Escaper escaper) {
        final StringBuilder links = new StringBuilder();
        for (int i = 0; i < images.size(); i++) {
            final MediaItem image = images.get(i);
            links.append("<a href=\"").append(IMAGE_LINK_PREFIX).append(i).append("\"><img src=\"")
                 .append(escaper.escape(Strings.nullToEmpty(image.getUrl()))).append("\" alt=\"")
                 .append(escaper.escape(Strings.nullToEmpty(image.getCaption()))).append("\"/></a>");
        }
        return links.toString();
    }
}
