/*
 * Checks the article page end to end. Opening a front-page row renders the article template into
 * the web view. Script dialogs are cancelled, and image links open the gallery at the linked
 * index. The in-article ad carries targeting data, makes the bottom banner move aside and is
 * superseded by a later load. BottomBannerBehavior limits content shifts to the banner height, and
 * the weather widget opens the weather page. Most tests go through openPark(), which launches,
 * waits for the park story, taps its row and waits for the ad. field() reads private fields by
 * reflection to inspect ad requests and the main looper's queue.
 */
package com.obdaro.android.mln.app.ui.article;

import android.app.*;
import android.os.*;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.webkit.*;
import android.widget.FrameLayout;

import com.google.android.gms.ads.*;
import com.google.android.gms.ads.doubleclick.*;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.obdaro.ads.config.data.*;
import com.obdaro.android.mln.*;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.gallery.ViewImageGalleryActivity;
import com.obdaro.android.mln.views.BottomBannerBehavior;
import com.obdaro.backend.BackendStandIn;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowJsPromptResult;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;

import kotlin.Unit;
import rx.plugins.RxJavaHooks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArticlePageTest {
    /**
     * Used both to find the row to tap and as the heading the rendered template must contain.
     */
    private static final String PARK = "City Council Approves New Park";
    private AppDriver driver;

    @Before
    public void reset() {
        BackendStandIn.reset();
    }

    private Activity home() {
        // Launches a fresh app on every call and accepts any activity whose text contains the park
        // title.
        driver = AppDriver.launch();
        return driver.waitFor(Activity.class, a -> AppDriver.screenText(a.getWindow().getDecorView()).contains(PARK));
    }

    private ArticlePageActivity openPark() {
        ArrayList<View> rows = new ArrayList<>();
        // findViewsWithText collects every view whose text contains PARK. The parent of the first
        // one is clicked, so the tap lands on its row.
        home().getWindow().getDecorView().findViewsWithText(rows, PARK, View.FIND_VIEWS_WITH_TEXT);
        ((View) rows.get(0).getParent()).performClick();
        // Waits until the ad container has a first child, so callers can read ad(page) straight
        // away.
        return driver.waitFor(ArticlePageActivity.class, a -> ad(a) != null);
    }

    private static View ad(Activity page) {
        return ((ViewGroup) page.findViewById(R.id.article_ad_container)).getChildAt(0);
    }

    private static WebView web(Activity page) {
        return page.findViewById(R.id.article_web_view);
    }

    private static void idle(int ms) {
        // Moves the paused main looper clock forward by ms, running animations and posts that fall
        // due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void frontPageArticleOpensInTheTemplate() {
        ArticlePageActivity page = openPark();
        // The template is handed over through loadDataWithBaseURL, so the last such call holds the
        // rendered HTML.
        String html = shadowOf(web(page)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<h1>" + PARK + "</h1>") && html.contains("<p>The council voted 7-2")
                && html.contains("<a href=\"mln-image://1\">"));
    }

    @Test
    public void scriptDialogsAreCancelledAndImageLinksOpenTheGallery() {
        WebView web = web(openPark());
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        JsResult alert = new JsResult(null), confirm = new JsResult(null);
        JsPromptResult prompt = ShadowJsPromptResult.newInstance();
        // Each handler returns true, which means the page's dialog is taken over and not shown by
        // the web view.
        assertTrue(chrome.onJsAlert(web, "u", "a", alert) && chrome.onJsConfirm(web, "u", "c", confirm)
                && chrome.onJsPrompt(web, "u", "p", "d", prompt));
        assertTrue(shadowOf(alert).wasCancelled() && shadowOf(confirm).wasCancelled() && shadowOf(prompt).wasCancelled());
        assertNotNull(chrome.getVideoLoadingProgressView());

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mln-image://1"));
        ViewImageGalleryActivity gallery = driver.waitFor(ViewImageGalleryActivity.class);
        assertEquals(1, ((ViewPager) gallery.findViewById(R.id.galleryPager)).getCurrentItem());
    }

    @Test
    public void inArticleAdIsTargetedHidesTheBannerAndIsSuperseded() throws Exception {
        List<Object> dfp = new ArrayList<>();
        // Records every OnSubscribe whose class is named DFPOnSubscribe while the page opens. The
        // hook returns s unchanged, so loading is unaffected. It is reset right after so later
        // observables are neither captured nor hooked.
        RxJavaHooks.setOnObservableCreate(s -> {
            if (s.getClass().getSimpleName().equals("DFPOnSubscribe")) dfp.add(s);
            return s;
        });
        ArticlePageActivity page = openPark();
        RxJavaHooks.reset();
        // The tag marks the ad as one the bottom banner has to get out of the way of.
        assertEquals(page.getString(R.string.bottom_banner_behavior_dodge_me), ad(page).getTag());
        // The first captured request is the in-article ad; its private adRequest field holds the
        // targeting checked below.
        PublisherAdRequest q = (PublisherAdRequest) field(dfp.get(0), "adRequest");
        assertEquals("https://news.example/springfield/n1", q.getContentUrl());
        Bundle x = q.getNetworkExtras(AdMobExtras.class).getExtras();
        // The three values ride in the AdMob network extras and are expected as "article", "News"
        // and "Local".
        assertEquals("article News Local", x.getString("section") + " " + x.getString("category") + " " + x.getString("subcategory"));
        // assertSame requires the exact Location object the app detected, not an equal copy.
        assertSame(MobileLocalNews.getDetectedLocation(), q.getLocation());

        View scroll = page.findViewById(R.id.article_scroll);
        CoordinatorLayout root = (CoordinatorLayout) scroll.getParent();
        // The banner is the last child of the CoordinatorLayout that holds the article scroll
        // view.
        View banner = root.getChildAt(root.getChildCount() - 1);
        // The behavior works with the banner's height, so the test waits until layout has given it
        // one.
        driver.waitFor(ArticlePageActivity.class, a -> banner.getHeight() > 0);
        BottomBannerBehavior b = (BottomBannerBehavior) ((CoordinatorLayout.LayoutParams) banner.getLayoutParams()).getBehavior();
        b.onStartNestedScroll(root, banner, scroll, scroll, View.SCROLL_AXIS_VERTICAL);
        // While the dodge-me ad is in the page, a 10 px downward scroll slides the banner fully
        // away: after 300 ms its translationY equals its height.
        b.onNestedPreScroll(root, banner, scroll, 0, 10, new int[2]);
        idle(300);
        assertTrue(banner.getHeight() > 0 && banner.getTranslationY() == banner.getHeight());
        ((ViewGroup) ad(page).getParent()).removeAllViews();
        b.onNestedPreScroll(root, banner, scroll, 0, 10, new int[2]);
        idle(300);
        assertEquals(0, banner.getTranslationY(), 0);

        DFPAdRequester r = new DFPAdRequester(MobileLocalNews.getAdModule(), "/u", null,
                ContextId.ARTICLE, SlotId.RECTANGLE, AdSize.MEDIUM_RECTANGLE);
        // Each request posts a runnable from a BaseAdView inner class. The loop walks the private
        // message list (mMessages, then next) and keeps the outer view, this$0, of the last such
        // runnable it finds.
        r.requestAd(page, "c", "s", "u", v -> Unit.INSTANCE);
        BaseAdView older = null; // the newest load's view
        for (Object m = field(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = field(m, "next")) {
            Runnable l = ((Message) m).getCallback();
            if (l != null && l.getClass().getName().startsWith(BaseAdView.class.getName())) {
                older = (BaseAdView) field(l, "this$0");
            }
        }
        // A second request must clear the older view's children, so the superseded ad is no longer
        // shown.
        r.requestAd(page, "c", "s", "u", v -> Unit.INSTANCE);
        assertEquals(0, older.getChildCount());
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the runtime class itself, so the owner's own class must
        // declare the field; inherited fields are not found.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void nestedScrollShiftsTheContentWithinTheBannerHeight() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BottomBannerBehavior b = new BottomBannerBehavior(activity, null);
        View banner = new View(activity), target = new View(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(target);
        root.addView(banner, 100, 100);
        activity.setContentView(root);
        idle(100);
        // ORing 100 with EXACTLY builds an exact measure spec of 100 px, so the banner measures
        // 100 px high and that becomes the shift limit.
        int spec = 100 | View.MeasureSpec.EXACTLY;
        banner.measure(spec, spec);
        b.onStartNestedScroll(null, banner, target, target, View.SCROLL_AXIS_VERTICAL);
        int[] consumed = new int[2];
        target.setTranslationY(-30);
        // With content at -30, an upward scroll of 50 consumes only the 30 px needed to bring it
        // back to 0, so consumed[1] is -30.
        b.onNestedPreScroll(null, banner, target, 0, -50, consumed);
        assertEquals(-30, consumed[1]);
        assertEquals(0, target.getTranslationY(), 0);

        target.setTranslationY(-80);
        // An unconsumed 40 px from -80 would reach -120, but the shift is capped at the banner
        // height, giving -100.
        b.onNestedScroll(null, banner, target, 0, 0, 0, 40);
        assertEquals(-100, target.getTranslationY(), 0);

        // a fling while shifted starts at the content's end, so the shift stays and grows
        target.scrollTo(0, 1000);
        target.setTranslationY(-40);
        // Returning true means the behavior takes the fling. After 5 s on the clock and an idle,
        // the content sits at the full -100.
        assertTrue(b.onNestedPreFling(null, banner, target, 0, 1000));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5)); // past the fling's end
        idle(0);
        assertEquals(-100, target.getTranslationY(), 0);
    }

    @Test
    public void weatherJumpShowsTheWeatherPage() {
        home();
        // The weather widget is tapped only after "72°" is on screen, that is, once the weather
        // has loaded.
        driver.waitFor(Activity.class, a -> AppDriver.screenText(a.getWindow().getDecorView()).contains("72°"))
                .findViewById(R.id.weather_widget).performClick();
        ArticlePageActivity page = driver.waitFor(ArticlePageActivity.class);
        // Unlike an article, the weather page is loaded by URL rather than from template data.
        assertEquals("http://localhost:18080/pages/weather.html", shadowOf(web(page)).getLastLoadedUrl());
    }
}
