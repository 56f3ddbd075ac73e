/*
 * Drives the whole app under Robolectric to check push handling. A broadcast with title, message
 * and uri extras adds a row to the home screen, and tapping that row opens the linked article.
 * Launching registers the device with BackendStandIn. With app id "1002" there is no push row, no
 * alerts menu item and no registration. The alerts menu item opens the alerts page. home()
 * launches the app on its first call and reuses that driver afterwards, so a push sent between two
 * home() calls reaches the same running app.
 */
package com.obdaro.android.mln.app.injection;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.*;
import android.webkit.WebView;

import com.obdaro.android.mln.*;
import com.obdaro.android.mln.app.activity.HomeScreenActivity;
import com.obdaro.android.mln.app.ui.article.ArticlePageActivity;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.application.user.UserID;
import com.obdaro.backend.BackendStandIn;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Null at the start of every test, because JUnit makes a new instance for each test method;
     * home() fills it on first use.
     */
    private AppDriver driver;

    @Before
    public void setUp() {
        // Runs before each test so backend state, such as the registration list read below, does
        // not carry over between tests.
        BackendStandIn.reset();
    }

    private Activity home(String shows) {
        // Launches only when no driver exists yet. The wait accepts any home screen whose text
        // contains shows, so an empty string matches the first home screen drawn.
        driver = driver == null ? AppDriver.launch() : driver;
        return driver.waitFor(HomeScreenActivity.class, a -> text(a).contains(shows));
    }

    private static String text(Activity a) {
        return AppDriver.screenText(a.getWindow().getDecorView());
    }

    private static void push() {
        // Uses the C2DM receive action with fixed extras. The uri "1/11/n1" decides which article
        // the row opens, and the first test checks it by that article's title.
        getApplication().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("title", "Storm Warning").putExtra("message", "Heavy rain").putExtra("uri", "1/11/n1"));
    }

    private static Menu menu(Activity home) {
        return ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
    }

    @Test
    public void pushShowsARowOnTheHomeScreenThatOpensItsUri() {
        home("Factory Adds 200 Jobs");
        push();
        Activity home = home("Storm Warning\nHeavy rain");
        ((View) home.findViewById(R.id.push_title).getParent()).performClick();
        assertEquals("City Council Approves New Park", driver.waitFor(ArticlePageActivity.class).getTitle());
    }

    @Test
    public void pushAppRegistersTheDevice() {
        home("");
        // Registration is not yet done when the home screen first appears, so the test waits for a
        // non-empty list instead of asserting at once.
        driver.waitFor(HomeScreenActivity.class, a -> !BackendStandIn.pushRegistrations().isEmpty());
        assertEquals("[{uuid=" + UserID.getUuidHash(getApplication(), false) + ", appId=1001}]",
                BackendStandIn.pushRegistrations().toString());
    }

    @Test
    public void appWithoutPushRegistersNothingShowsNoPushOrAlerts() {
        // Set before launch, so the whole load runs with app id "1002".
        MobileLocalNews.getInstance(getApplication()).setAppId("1002");
        Activity home = home("School Board");
        push();
        // Waiting once more gives the broadcast a chance to be handled, so the checks below see
        // its effect, if any.
        driver.waitFor(HomeScreenActivity.class);
        assertFalse(text(home).contains("Storm Warning"));
        assertNull(menu(home).findItem(R.id.menu_alerts));
        assertTrue(BackendStandIn.pushRegistrations().isEmpty());
    }

    @Test
    public void alertsItemOpensThePushAlertsPage() {
        // performIdentifierAction returns true only if the menu holds an item with that id and it
        // was handled.
        assertTrue(menu(home("")).performIdentifierAction(R.id.menu_alerts, 0));
        ArticlePageActivity page = driver.waitFor(ArticlePageActivity.class);
        assertEquals("Breaking Alerts", page.getTitle());
        assertEquals("http://localhost:18080/pages/alerts.html",
                shadowOf((WebView) page.findViewById(R.id.article_web_view)).getLastLoadedUrl());
    }
}
