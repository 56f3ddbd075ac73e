package com.obdaro.android.mln.application.loading;

import com.obdaro.android.mln.AppDriver;
import com.obdaro.android.mln.app.activity.HomeScreenActivity;
import com.obdaro.backend.BackendStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Before
    public void resetBackend() {
        BackendStandIn.reset();
    }

    @Test
    public void launcherLoadsTheAppAndShowsTheStandInsArticles() {
        AppDriver driver = AppDriver.launch();
        assertTrue(driver.current() instanceof HomeScreenActivity);
        driver.waitFor(AppLoadingActivity.class);
        HomeScreenActivity home = driver.waitFor(HomeScreenActivity.class,
                activity -> AppDriver.screenText(activity.getWindow().getDecorView()).contains("Factory Adds 200 Jobs"));
        String screen = AppDriver.screenText(home.getWindow().getDecorView());
        assertTrue(screen, screen.contains("City Council Approves New Park"));
    }
}
