/*
 * Robolectric tests of the image gallery screen: opening it from an article's image link, mixing
 * an interstitial ad page in after the current image, and returning to the right page after
 * recreation. The helper gallery() must run first in each test, because it stores the ad option
 * preference, launches the app through AppDriver and sets the driver and home fields that the
 * other helpers and tests use. page() reads fragments through the pager's adapter, and adPage()
 * advances the paused main looper until an ad page appears. BackendStandIn is reset before each
 * test, so overrides and recorded requests never carry over between tests.
 */
package com.obdaro.android.mln.gallery;

import android.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.obdaro.android.mln.*;
import com.obdaro.android.mln.app.activity.HomeScreenActivity;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.articles.web.*;
import com.obdaro.android.mln.content.navigation.MlnUriIntents;
import com.obdaro.android.mln.session.MLNSession;
import com.obdaro.backend.BackendStandIn;
import com.obdaro.mlndata.uri.MlnUri;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * A query fragment looked for in the requests that BackendStandIn records, to tell whether an
     * ad request was made.
     */
    private static final String ADS = "position=MOBILE_INTERSTITIAL";
    private AppDriver driver;
    private HomeScreenActivity home;

    @Before
    public void setUp() {
        BackendStandIn.reset();
    }

    /**
     * With a null guid this only launches the app and returns null. Otherwise it opens the gallery
     * for article guid under MlnUri("2","21",guid) at image index at, and returns that screen's
     * pager.
     */
    private ViewPager gallery(String fill, String guid, int at) {
        MobileLocalNews.getSharedPreferences(getApplication()).edit().putString("ad_option_id", fill).commit();
        driver = AppDriver.launch();
        home = driver.waitFor(HomeScreenActivity.class);
        return guid == null ? null : driver.start(ViewImageGalleryActivity.newIntent(home,
                new MlnUri("2", "21", guid), guid, at)).findViewById(R.id.galleryPager);
    }

    /**
     * The tests rely on this returning the existing fragment for a page that has already been
     * created; the identity check in the ad test asserts exactly that.
     */
    private static Fragment page(ViewPager pager, int position) {
        return (Fragment) pager.getAdapter().instantiateItem(pager, position);
    }

    /**
     * Counts the recorded image_slideshow_view events whose guid attribute matches, so a test can
     * assert that exactly one was logged.
     */
    private static long slideshowViews(String guid) {
        return MLNSession.getExistingInstance(getApplication()).getEvents().stream().filter(e ->
                e.getName().equals("image_slideshow_view") && guid.equals(e.getAttributes().get("guid"))).count();
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock and runs every task that falls due within ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * After 1900 ms no ad request may have been sent. The extra 100 ms, 2000 ms in total, must
     * then grow the adapter from 3 images to 4 pages. The ad is expected right after the current
     * item.
     */
    private Fragment adPage(ViewPager pager) {
        idle(1900);
        assertFalse(BackendStandIn.requests().toString().contains(ADS));
        idle(100);
        driver.waitFor(ViewImageGalleryActivity.class, a -> pager.getAdapter().getCount() == 4);
        return page(pager, pager.getCurrentItem() + 1);
    }

    private static String clicked(Fragment ad) {
        // Clicks the ad's root view and returns the data URI of the activity Robolectric recorded
        // as started next.
        ad.getView().performClick();
        return shadowOf(getApplication()).getNextStartedActivity().getDataString();
    }

    @Test
    public void articleImageLinkOpensTheGalleryAtThatImage() {
        // Only launches the app, so the gallery is reached through the article below instead.
        gallery("1", null, 0);
        WebView web = driver.start(MlnUriIntents.forUri(home, MlnUri.parse("2/21/s1"))).findViewById(R.id.article_web_view);
        // Calls the web client directly, as a tap on the article's second image link would, so the
        // gallery should open at index 1 of 3.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mln-image://1");
        ViewPager pager = driver.waitFor(ViewImageGalleryActivity.class).findViewById(R.id.galleryPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Fans in the stands\n", AppDriver.screenText(page(pager, 1).getView()));
        assertEquals(1, slideshowViews("s1"));
    }

    @Test
    public void mlnAdGoesAfterTheCurrentPageAndPagesKeepFragments() {
        ViewPager pager = gallery("1", "s1", 1);
        // Both fragments are captured before the ad arrives, so the checks below can compare them
        // with what the adapter gives afterwards.
        Fragment current = page(pager, 1), next = page(pager, 2);
        MlnInterstitialAdFragment ad = (MlnInterstitialAdFragment) adPage(pager);
        assertEquals("inter-1", ad.getAd().getId());
        assertEquals(1, pager.getCurrentItem());
        assertSame(current, page(pager, 1));
        // With the ad inserted at position 2, the image page that was at 2 moves to 3.
        assertEquals(3, pager.getAdapter().getItemPosition(next));
        assertEquals(PagerAdapter.POSITION_NONE, pager.getAdapter().getItemPosition(new MlnInterstitialAdFragment()));
        assertEquals("https://ads.example/inter-1", clicked(ad));
    }

    @Test
    public void dfpOnlyMixesTheInterstitialTemplateAd() throws Exception {
        // A plain text replace adds a MOBILE_INTERSTITIAL entry with template id 10064 after the
        // text 10063\". The quotes are escaped because the file holds that JSON inside a string.
        // If the text is absent, the file is served unchanged.
        BackendStandIn.override("/apps/1001/settings", Files.readString(Path.of("stubs/backend/data/apps/1001/settings.json"))
                .replace("10063\\\"", "10063\\\",\\\"MOBILE_INTERSTITIAL\\\":\\\"10064\\\""));
        ViewPager pager = gallery("3", "s1", 0);
        DfpInterstitialAdFragment ad = (DfpInterstitialAdFragment) adPage(pager);
        assertEquals("10064", ad.getAd().getNativeAd().getCustomTemplateId());
        assertTrue(clicked(ad).endsWith("unit=%2F1001%2Fspringfield"));
    }

    @Test
    public void dfpOnlyWithoutAnInterstitialTemplateMixesNoAd() throws Exception {
        ViewPager pager = gallery("3", "s1", 0);
        // The looper runs past the 2000 ms ad window. The real sleep gives work on other threads
        // time to finish, and idle(0) runs anything they posted, so a late ad would still change
        // the count.
        idle(3000);
        Thread.sleep(1000);
        idle(0);
        assertEquals(3, pager.getAdapter().getCount());
        assertFalse(BackendStandIn.requests().toString().contains(ADS));
    }

    @Test
    public void recreationReturnsToThePageLastShown() {
        gallery("1", "s1", 0).setCurrentItem(2);
        // Recreation builds a new view hierarchy, so the pager is looked up again on the current
        // activity.
        driver.controller().recreate();
        ViewPager pager = driver.current().findViewById(R.id.galleryPager);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("The team with the trophy\n", AppDriver.screenText(page(pager, 2).getView()));
    }

    @Test
    public void recreationPastAnAdPageReturnsToTheSameImage() {
        ViewPager pager = gallery("1", "s1", 0);
        // Pages become [image 0, ad, image 1, image 2], so position 2 is image 1. After recreation
        // there is no ad page, so the same image sits at position 1.
        adPage(pager);
        pager.setCurrentItem(2);
        driver.controller().recreate();
        pager = driver.current().findViewById(R.id.galleryPager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Fans in the stands\n", AppDriver.screenText(page(pager, 1).getView()));
    }

    @Test
    public void noArticleIdFinishesAndNoImagesShowNothing() {
        // For s2 the pager gets no adapter and no slideshow view is logged.
        ViewPager pager = gallery("1", "s2", 0);
        assertNull(pager.getAdapter());
        assertEquals(0, slideshowViews("s2"));
        // A null article id makes the gallery activity finish at once.
        assertTrue(driver.start(ViewImageGalleryActivity.newIntent(home, new MlnUri("2", "21", null), null, 0))
                .isFinishing());
    }
}
