/*
 * Tests the loading screen that runs app initialization before the home screen. It covers a
 * settings failure with its error dialog and retry, the update prompt and caching of the splash
 * and logo. It also covers the order of fallbacks for the detected location, plus direct checks of
 * LoadingResult, AmazonA9Loader and AppDataUtils. loadHome is the intent that sends loading on to
 * HomeScreenActivity, and AppDriver.start(loadHome) shows what a later start does. settings()
 * rewrites the settings data file by literal replacement and serves it as an override until
 * reset() runs before the next test.
 */
package com.obdaro.android.mln.application.loading;

import android.app.*;
import android.content.Intent;
import android.location.*;
import android.view.View;
import android.widget.*;

import com.amazon.device.ads.AdRegistration;
import com.google.common.collect.ImmutableMap;
import com.obdaro.android.mln.*;
import com.obdaro.android.mln.app.activity.HomeScreenActivity;
import com.obdaro.android.mln.application.*;
import com.obdaro.android.mln.application.user.UserID;
import com.obdaro.mlndata.SettingRetriever;
import com.obdaro.utils.url.ModifiableURL;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.*;

import static android.content.DialogInterface.*;
import static android.location.LocationManager.GPS_PROVIDER;
import static com.obdaro.android.mln.application.MobileLocalNews.*;
import static com.obdaro.backend.BackendStandIn.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class AppLoadingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The loading activity gets the home intent to open once initialization finishes.
     */
    private final Intent loadHome = AppLoadingActivity.newIntent(app, new Intent(app, HomeScreenActivity.class));

    @Before
    public void resetBackend() {
        reset();
    }

    private static void settings(String from, String to) throws Exception {
        // String.replace is literal and leaves the text unchanged if from is absent.
        override("/apps/1001/settings", Files.readString(Path.of("stubs/backend/data/apps/1001/settings.json")).replace(from, to));
    }

    @Test
    public void settingsFailureShowsErrorAndRetryLoads() {
        overrideStatus("/apps/1001/settings", 500);
        AppDriver d = AppDriver.launch();
        d.waitFor(AppLoadingActivity.class, a -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String debug = dialog.<TextView>findViewById(R.id.debug_text).getText().toString();
        // The debug text names the failed action and carries the step log, including "Starting app
        // initialization".
        assertTrue(debug, debug.startsWith("Action startAppInitialization failed with message: ")
                && debug.contains("Starting app initialization"));
        View frame = dialog.findViewById(R.id.debug_frame), text = dialog.findViewById(R.id.debug_text_scroller);
        // Each long press toggles the debug text scroller: the first shows it, the second hides
        // it.
        frame.performLongClick();
        assertTrue(text.isShown());
        frame.performLongClick();
        assertFalse(text.isShown());
        dialog.findViewById(R.id.report_issue_button).performClick();
        // The report button starts an intent that carries the mail intent in EXTRA_INTENT.
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("help@support.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The backend is restored before retrying, so the retry loads through to the home screen.
        reset();
        dialog.findViewById(R.id.retry_button).performClick();
        d.waitFor(HomeScreenActivity.class);
    }

    @Test
    public void updatePromptHoldsLaunchUntilAnswered() throws Exception {
        override("/update.json", "{\"version\":\"4.21.0.0\",\"url\":\"https://new.example\"}");
        AppDriver d = AppDriver.launch();
        d.waitFor(AppLoadingActivity.class, a -> isLoadingComplete() && getLatestAlertDialog() != null);
        // A real second plus a main-looper idle give any pending launch time to run; none may
        // start while the prompt is open.
        Thread.sleep(1000);
        idleMainLooper();
        assertNull(shadowOf(app).getNextStartedActivity());
        // Accepting opens the update URL and finishes the loading activity.
        getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        idleMainLooper();
        assertEquals("https://new.example", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(d.current().isFinishing());
        // A fresh start prompts again. Declining this time lets the launch go on to the home
        // screen.
        d.start(loadHome);
        d.waitFor(AppLoadingActivity.class, a -> getLatestAlertDialog().isShowing());
        getLatestAlertDialog().getButton(BUTTON_NEGATIVE).performClick();
        d.waitFor(HomeScreenActivity.class);
    }

    @Test
    public void splashAndLogoAreCachedForNextStart() throws Exception {
        AppDriver d = AppDriver.launch();
        // The first launch caches the splash.
        d.waitFor(HomeScreenActivity.class, a -> getCoreImageUtils().hasCachedSplash());
        ImageView splash = d.start(loadHome).findViewById(R.id.splashLogo);
        // A start with the splash cached shows it, and the logo layout stays hidden.
        assertFalse(d.current().findViewById(R.id.logoLayout).isShown());
        d.waitFor(AppLoadingActivity.class, a -> splash.getDrawable() != null);
        d.waitFor(HomeScreenActivity.class, a -> a.<ImageView>findViewById(R.id.nav_icon_view).getDrawable() != null);
        // Replacing the SPLASH_IMAGE_HIRES text takes the splash out of the settings, and the next
        // start clears the cached one.
        settings("SPLASH_IMAGE_HIRES", "X");
        d.start(loadHome);
        d.waitFor(HomeScreenActivity.class);
        assertFalse(getCoreImageUtils().hasCachedSplash());
    }

    @Test
    public void locationFallsBackToSettingsThenBuildConfig() throws Exception {
        // Without location permission, the latitude from settings is used: 39.78 is changed to
        // 39.41.
        settings("\"39.78\"", "\"39.41\"");
        AppDriver d = AppDriver.launch();
        assertLocation(d, "39.41,-89.65");
        // Replacing the text DEFAULT_L alters every occurrence, for example in DEFAULT_LATITUDE
        // and DEFAULT_LONGITUDE, so the BuildConfig defaults apply instead.
        settings("DEFAULT_L", "X");
        d.start(loadHome);
        assertLocation(d, BuildConfig.DEFAULT_LATITUDE + "," + BuildConfig.DEFAULT_LONGITUDE);
        // With fine location permission and a last known GPS fix, the fix (40.1,-88.2) wins over
        // the settings values, which stay overridden.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Location gps = new Location(GPS_PROVIDER);
        gps.setLatitude(40.1);
        gps.setLongitude(-88.2);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(GPS_PROVIDER, gps);
        d.start(loadHome);
        assertLocation(d, "40.1,-88.2");
    }

    private static void assertLocation(AppDriver d, String expected) {
        d.waitFor(HomeScreenActivity.class);
        assertEquals(expected, getDetectedLocation().getLatitude() + "," + getDetectedLocation().getLongitude());
    }

    @Test
    public void loadingResultRules() {
        // The message reports end minus start: 250 - 100 = 150 ms.
        assertEquals("T completed in 150 ms", new LoadingResult("T", 100).getCompletionMessage(250));
        boolean[] applied = {false};
        // applyResult runs the action given to the constructor, here with a null argument.
        new LoadingResult("T", 0, a -> applied[0] = true).applyResult(null);
        assertTrue(applied[0]);
    }

    @Test
    public void a9KeySetOnlyWhenEnabledWithUuidAndSlots() {
        // Cleared first so a key left by earlier code cannot make the null checks pass.
        AdRegistration.setAppKey(null);
        // Each config breaks one rule: disabled, empty uuid, no slots, or null. The key must stay
        // unset for all four.
        for (String config : new String[]{"{'enabled':false,'platformUuid':'k','slots':[{}]}",
                "{'enabled':true,'platformUuid':'','slots':[{}]}", "{'enabled':true,'platformUuid':'k'}", "null"}) {
            a9(config);
            assertNull(config, AdRegistration.getAppKey());
        }
        a9("{'enabled':true,'platformUuid':'k','slots':[{}]}");
        assertEquals("k", AdRegistration.getAppKey());
    }

    private static void a9(String config) {
        // Single quotes become double quotes, so the configs above can be written without
        // escaping.
        SettingRetriever settings = new SettingRetriever(ImmutableMap.of("A9_CONFIG", config.replace('\'', '"')));
        // Whether or not the key is set, the loader emits a single list holding one result.
        assertEquals(1, AmazonA9Loader.create(settings).toList().toBlocking().single().size());
    }

    @Test
    public void appDataUtilsFillsFirstMatchingTokens() {
        // Tokens appear twice to show that a call fills only the first remaining occurrence of
        // each.
        ModifiableURL url = new ModifiableURL("http://h/?d=_DEVICE_TYPE_ID_&v=_APP_VERSION_&u=_DEVICE_UUID_"
                + "&a=_LATITUDE_&b=_LONGITUDE_&c=_LATITUDE_&e=_DEVICE_TYPE_ID_");
        // With a null context and false, the device type and version are filled but the UUID is
        // left as is. With no location detected, latitude and longitude both read -999.
        AppDataUtils.applyAppAndPhoneData(null, url, false);
        AppDataUtils.applyLocationData(url);
        assertEquals("http://h/?d=1&v=v4.20.0.4&u=_DEVICE_UUID_&a=-999&b=-999&c=_LATITUDE_&e=_DEVICE_TYPE_ID_", url.toString());
        // With a context and true, the UUID is filled, and so is the second _DEVICE_TYPE_ID_, now
        // the first one remaining. The second _LATITUDE_ stays because this call handles no
        // location tokens.
        AppDataUtils.applyAppAndPhoneData(app, url, true);
        assertEquals("http://h/?d=1&v=v4.20.0.4&u=" + UserID.getUuidHash(app, true)
                + "&a=-999&b=-999&c=_LATITUDE_&e=1", url.toString());
    }
}
