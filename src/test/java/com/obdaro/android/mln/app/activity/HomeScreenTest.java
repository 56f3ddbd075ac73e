/*
 * Drives the home screen's menu, settings, dialogs, back stack, rating prompt and first-run
 * welcome through AppDriver against BackendStandIn. Most tests launch the app and wait until the
 * screen text contains B2. They then click an options menu item on the current activity and wait
 * for an expected text. Shared preferences and the backend's request log and overrides are the
 * state the tests set up and read back.
 */
package com.obdaro.android.mln.app.activity;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.obdaro.android.mln.AppDriver;
import com.obdaro.android.mln.R;
import com.obdaro.android.mln.application.*;
import com.obdaro.android.mln.application.loading.AppLoadingActivity;
import com.obdaro.android.mln.radio.AudioDashboardFragment;
import com.obdaro.android.mln.tester.AdvancedSettingsFragment;
import com.obdaro.android.tools.data.AppColorUtils;
import com.obdaro.backend.BackendStandIn;
import com.pes.androidmaterialcolorpickerdialog.ColorPicker;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.nio.file.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * B2 appears on the home screen once content has loaded; N3 appears only while hidden content
     * is shown.
     */
    private static final String N3 = "Library Extends Weekend Hours", B2 = "Factory Adds 200 Jobs";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = MobileLocalNews.getSharedPreferences(app);
    private AppDriver d;

    @Before
    public void reset() {
        BackendStandIn.reset();
    }

    private static String text(Activity a) {
        return AppDriver.screenText(a.getWindow().getDecorView());
    }

    private HomeScreenActivity home(String s) {
        return d.waitFor(HomeScreenActivity.class, a -> text(a).contains(s));
    }

    private HomeScreenActivity launch() {
        d = AppDriver.launch();
        return home(B2);
    }

    private HomeScreenActivity menu(int id, String s) {
        shadowOf(d.current()).clickMenuItem(id);
        return home(s);
    }

    /**
     * Launches, clicks the settings menu item and returns the fragment SettingsActivity puts in
     * its content view.
     */
    private Fragment settings(int id) {
        shadowOf(launch()).clickMenuItem(id);
        return d.waitFor(SettingsActivity.class).getFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Takes the next started intent off the queue, or null when none is left.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * waitFor returns as soon as the loading activity is current. The loop then idles without
     * following starts, so the intents it starts stay queued for next.
     */
    private Intent loaded() throws Exception {
        Activity l = d.waitFor(AppLoadingActivity.class);
        while (!l.isFinishing()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return next();
    }

    @Test
    public void settingsMenu() {
        assertTrue(settings(R.id.menu_setting_id) instanceof SettingsActivity.AppSettingsFragment);
    }

    @Test
    public void developerSettings() {
        assertTrue(settings(R.id.developer_settings) instanceof AdvancedSettingsFragment);
    }

    @Test
    public void reloadApp() {
        launch();
        // Clearing the request log first proves that the reload itself asked for the settings.
        BackendStandIn.reset();
        menu(R.id.reload_app, B2);
        assertTrue(BackendStandIn.requests().stream().anyMatch(r -> r.startsWith("/apps/1001/settings")));
    }

    @Test
    public void hiddenContentRoundTrip() {
        assertFalse(text(launch()).contains(N3));
        menu(R.id.toggle_hidden_content, N3);
        assertFalse(text(menu(R.id.toggle_hidden_content, B2)).contains(N3));
    }

    @Test
    public void setAppIdSwitchesApp() {
        // With a cached wrong password, the app-id menu shows "Login failed" and an empty list. An
        // empty password is refused with the missing-credentials message, and the right one lists
        // two apps.
        TesterLoginActivity.cacheCredentials(prefs, "tester", "wrong");
        HomeScreenActivity home = launch();
        shadowOf(home).clickMenuItem(R.id.set_app_id);
        d.waitFor(HomeScreenActivity.class, a -> text(a).contains("Login failed"));
        LinearLayout list = home.findViewById(R.id.app_selection_list);
        EditText password = home.findViewById(R.id.app_selection_password);
        View login = home.findViewById(R.id.app_selection_login);
        assertEquals(0, list.getChildCount());
        password.setText("");
        login.performClick();
        assertTrue(text(home).contains(home.getString(R.string.app_selection_missing_credentials)));
        password.setText("secret");
        login.performClick();
        d.waitFor(HomeScreenActivity.class, a -> list.getChildCount() > 0);
        assertEquals("Springfield News\nShelbyville Daily\n", AppDriver.screenText(list));
        list.getChildAt(1).performClick();
        // Picking the second app switches to its content, which has no "Alerts" text.
        assertFalse(text(home("Shelbyville Fair Opens Friday")).contains("Alerts"));
    }

    @Test
    public void setTintColorStoresAndRestarts() {
        HomeScreenActivity old = launch();
        shadowOf(old).clickMenuItem(R.id.set_tint_color);
        ColorPicker cp = (ColorPicker) ShadowDialog.getLatestDialog();
        assertEquals(AppColorUtils.getDefaultTint().color, cp.getColor());
        Button ok = cp.findViewById(R.id.okColorButton);
        SeekBar red = (SeekBar) ((ViewGroup) ok.getParent()).getChildAt(1);
        // 255 minus an integer progress always differs from it, so the picked color differs from
        // the default tint.
        red.setProgress(255 - red.getProgress());
        int color = cp.getColor();
        ok.performClick();
        // Confirming stores the color and restarts the screen. The wait needs a new
        // HomeScreenActivity, and its location name shows the stored tint.
        TextView place = d.waitFor(HomeScreenActivity.class, a -> a != old && text(a).contains("72°"))
                .findViewById(R.id.location_name);
        assertEquals(color, AppColorUtils.getDefaultTint().color);
        assertEquals(color, place.getCurrentTextColor());
    }

    @Test
    public void backGoesToTheDashboardFirst() {
        HomeScreenActivity home = launch();
        FragmentManager fm = home.getFragmentManager();
        AudioDashboardFragment dash = new AudioDashboardFragment();
        fm.beginTransaction().add(dash, home.getString(R.string.audio_dashboard)).addToBackStack(null).commit();
        fm.executePendingTransactions();
        FragmentManager c = dash.getChildFragmentManager();
        c.beginTransaction().add(new Fragment(), "c").addToBackStack(null).commit();
        c.executePendingTransactions();
        // Back unwinds innermost first: the dashboard's child fragment, then the dashboard. Only
        // the third press finishes the activity.
        home.onBackPressed();
        assertNull(c.findFragmentByTag("c"));
        assertTrue(dash.isAdded());
        home.onBackPressed();
        assertFalse(dash.isAdded() || home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /**
     * Leaves the open count one below APP_RATING_OPEN_COUNT.
     */
    private void opens() {
        while (Persistence.getAppOpenCount(prefs) < UserPopups.APP_RATING_OPEN_COUNT - 1)
            Persistence.incrementAppOpenCount(prefs);
    }

    @Test
    public void ratingPromptNeedsSettingAndThreshold() throws Exception {
        // Serves the settings with the rating flag off, so reaching the open count shows no
        // prompt.
        BackendStandIn.override("/apps/1001/settings",
                new String(Files.readAllBytes(Paths.get("stubs/backend/data/apps/1001/settings.json"))).replace("RATING\": \"true", "RATING\": \"false"));
        opens();
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Clearing the preferences resets the open count. After the backend reset the rating flag
        // is on again, and the reload shows the prompt.
        prefs.edit().clear().commit();
        opens();
        BackendStandIn.reset();
        menu(R.id.reload_app, B2);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.rate_app_title), shadowOf(prompt).getTitle());
        menu(R.id.reload_app, B2);
        // A second reload opens no new alert dialog.
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void warmWelcomeOnlyUntilSeen() throws Exception {
        d = AppDriver.launch();
        // The loading activity starts the welcome and then the home screen, and both stay queued.
        // They are started in reverse so the welcome lies on top.
        Intent welcome = loaded();
        Activity home = d.start(next());
        Activity w = d.start(welcome);
        assertTrue(text(w).contains("Welcome to Springfield News"));
        w.findViewById(R.id.warm_welcome_continue).performClick();
        assertTrue(w.isFinishing());
        shadowOf(home).clickMenuItem(R.id.reload_app);
        // Once the welcome has been continued, a reload starts only the home screen.
        assertTrue(loaded().getComponent().getClassName().endsWith("HomeScreenActivity"));
        assertNull(next());
    }
}
