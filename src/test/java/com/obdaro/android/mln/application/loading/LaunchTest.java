/*
 * Runs one full launch: the app starts on HomeScreenActivity, passes through AppLoadingActivity
 * and returns to a home screen listing the articles from the data files. It then checks that the
 * push, weather, ad and article template modules were set up, that the session is not in debug
 * mode, and that the loaded settings replaced the default tint.
 */
package com.obdaro.android.mln.application.loading;

import com.obdaro.android.mln.AppDriver;
import com.obdaro.android.mln.app.activity.HomeScreenActivity;
import com.obdaro.android.mln.session.MLNSession;
import com.obdaro.android.tools.data.AppColorUtils;
import com.obdaro.backend.BackendStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.obdaro.android.mln.application.MobileLocalNews.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Before
    public void resetBackend() {
        BackendStandIn.reset();
    }

    @Test
    public void launcherLoadsTheAppAndShowsTheStandInsArticles() {
        // A zero tint is set first, so reading 0xFF2E7D32 at the end proves that loading replaced
        // it.
        AppColorUtils.setDefaultTint(new AppColorUtils.Tint(0, false));
        MLNSession.start(true);
        AppDriver driver = AppDriver.launch();
        // The first activity is HomeScreenActivity, which the next wait shows hands off to
        // AppLoadingActivity.
        assertTrue(driver.current() instanceof HomeScreenActivity);
        driver.waitFor(AppLoadingActivity.class);
        HomeScreenActivity home = driver.waitFor(HomeScreenActivity.class,
                activity -> AppDriver.screenText(activity.getWindow().getDecorView()).contains("Factory Adds 200 Jobs"));
        String screen = AppDriver.screenText(home.getWindow().getDecorView());
        assertTrue(screen, screen.contains("City Council Approves New Park"));
        assertTrue(getPushModule().doesAppSupportPush() && getWeatherModule() != null && getAdModule() != null
                && getArticleTemplate() != null && !MLNSession.getExistingInstance(home).inDebugMode());
        assertEquals(0xFF2E7D32, AppColorUtils.getDefaultTint().color);
    }
}
