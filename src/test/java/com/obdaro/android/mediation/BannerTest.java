/*
 * Exercises banner mediation in three places: the home screen banner and its timed rotation, how
 * AdapterMediationSelector chooses among adapters, and how MediatorFactory picks an adapter from
 * the ad option setting. Rotation is observed through the BannerAdRotationEvents in the MLN
 * session and through the advisor's rotation count. idle advances the main looper's clock to drive
 * it. Selector cases run against Fake adapters, each with a fixed state and answer.
 */
package com.obdaro.android.mediation;

import android.app.Activity;
import android.location.Location;
import android.os.Looper;
import android.view.View;

import com.obdaro.android.mediation.adapters.BaseClientAdapter;
import com.obdaro.android.mediation.selector.*;
import com.obdaro.android.mediation.views.MediatedBannerView;
import com.obdaro.android.mln.AppDriver;
import com.obdaro.android.mln.ads.adapters.AdMobMediationAdapter;
import com.obdaro.android.mln.ads.mediation.*;
import com.obdaro.android.mln.app.activity.HomeScreenActivity;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.session.MLNSession;
import com.obdaro.android.mln.session.events.internal.BannerAdRotationEvent;
import com.obdaro.backend.BackendStandIn;
import com.google.android.gms.ads.*;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;

import static com.obdaro.android.mediation.adapters.BaseClientAdapter.AdResponse.*;
import static com.obdaro.android.mediation.adapters.BaseClientAdapter.AdapterState.*;
import static com.obdaro.android.mediation.selector.SelectionResult.Reason.*;
import static java.util.Arrays.asList;
import static java.util.stream.Collectors.toList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {
    private AppDriver driver;

    @Before
    public void reset() {
        BackendStandIn.reset();
    }

    @Test
    public void homeBannerShowsTheAdMobStandInsAd() {
        assertEquals("ca-app-pub-1001/banner", ((AdView) launch().getChildAt(0)).getAdUnitId());
        // Launch logs exactly one rotation, for that ad unit.
        assertEquals(asList("ca-app-pub-1001/banner"), rotations());
    }

    @Test
    public void bannerRotatesAfterTheSlotDelayAndPausesHidden() throws Exception {
        var banner = launch();
        // The slot delay is 30 s. At 29 s there is still one rotation, and one more second brings
        // the second.
        idle(29);
        assertEquals(1, rotations().size());
        idle(1);
        driver.waitFor(HomeScreenActivity.class, a -> rotations().size() == 2);
        driver.controller().pause();
        assertEquals(View.INVISIBLE, banner.getVisibility());
        // While paused the banner is invisible and no rotation runs, so after 60 s the advisor
        // still counts two.
        idle(60);
        assertEquals(2, MobileLocalNews.getAdModule().getAppAdvisor().getBannerRotations());
        driver.controller().resume();
        assertEquals(View.VISIBLE, banner.getVisibility());
        idle(30);
        driver.waitFor(HomeScreenActivity.class, a -> rotations().size() == 3);
        // A banner hidden with GONE stays GONE through pause and resume; resume does not make it
        // visible again.
        banner.setVisibility(View.GONE);
        driver.controller().pause().resume();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void selectorRules() throws Exception {
        // Adapters 0 to 3 are rejected by state and 4 and 5 by their answers. 6 is the first to
        // fill, so 7 is never asked. 0 and 3 are rejected without any request.
        var fakes = asList(new Fake(UNINITIALIZED, null), new Fake(UNCONFIGURED, null),
                new Fake(BaseClientAdapter.AdapterState.BUSY, null), new Fake(COOLING_DOWN, null),
                fake(NOT_FILLED), fake(ERROR), fake(FILLED), fake(FILLED));
        var result = select(fakes);
        assertSame(fakes.get(6), result.getSelectedAdapter().get());
        assertEquals(asList(NOT_READY, NOT_READY, SelectionResult.Reason.BUSY, ON_COOLDOWN, NO_FILL, FAILURE),
                new ArrayList<>(result.getRejections().values()));
        assertEquals(0, fakes.get(0).asked + fakes.get(3).asked + fakes.get(7).asked);
        assertFalse(select(asList(fake(NOT_FILLED))).getSelectedAdapter().isPresent());
        // With the 300 ms adapter timeout, the 20 s sleeper is rejected as TIMEOUT and the
        // throwing adapter as FAILURE. The filled adapter still wins.
        var slow = new Fake(READY, () -> {
            Thread.sleep(20_000);
            return FILLED;
        });
        result = select(asList(slow, new Fake(READY, () -> {
            throw new IllegalStateException("boom");
        }), fakes.get(6)));
        assertEquals(asList(TIMEOUT, FAILURE), new ArrayList<>(result.getRejections().values()));
        assertSame(fakes.get(6), result.getSelectedAdapter().get());
    }

    @Test
    public void onlyDfpOnlyGetsTheDfpAdapter() {
        var activity = Robolectric.buildActivity(Activity.class).setup().get();
        var id = new MediatorId("unit");
        // By default the factory gives the AdMob adapter. ad_option_id "3" switches it to a
        // PublisherAdView with the same unit id.
        assertTrue(MediatorFactory.getMediatorForId(activity, id, AdSize.BANNER) instanceof AdMobMediationAdapter);
        MobileLocalNews.getSharedPreferences(activity).edit().putString("ad_option_id", "3").commit();
        var view = (PublisherAdView) MediatorFactory.getMediatorForId(activity, id, AdSize.BANNER).getAdView();
        assertEquals("unit", view.getAdUnitId());
    }

    /**
     * Waits until the banner view, read by reflection from mAdView, holds its first ad view.
     */
    private MediatedBannerView launch() {
        driver = AppDriver.launch();
        return ReflectionHelpers.getField(driver.waitFor(HomeScreenActivity.class,
                a -> ReflectionHelpers.<MediatedBannerView>getField(a, "mAdView").getChildCount() > 0), "mAdView");
    }

    /**
     * The adId of every banner rotation event, in session order.
     */
    private static List<String> rotations() {
        return MLNSession.getExistingInstance(RuntimeEnvironment.getApplication()).getEvents().stream()
                .filter(e -> e instanceof BannerAdRotationEvent).map(e -> e.getAttributes().get("adId")).collect(toList());
    }

    /**
     * Advancing the looper clock fires the timed rotation. The 20 further idles, 25 ms apart, run
     * work that other threads post to the main looper in the meantime.
     */
    private static void idle(int seconds) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        for (int i = 0; i < 20; i++, Thread.sleep(25)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static SelectionResult select(List<Fake> fakes) throws Exception {
        AdapterMediationSelector selector = AdapterMediationSelector.newInstance(fakes,
                new AppAdvisor("l", "g", "d", "p", "n", "i", null), Map.of(), null);
        // Well below the slow fake's 20 s sleep, so that case ends as a timeout.
        selector.setAdapterTimeout(300);
        return selector.call();
    }

    private static Fake fake(BaseClientAdapter.AdResponse response) {
        return new Fake(READY, () -> response);
    }

    /**
     * Reports a fixed state, counts each makeAdRequest call in asked and hands back the given
     * answer. It has no view.
     */
    private static class Fake extends BaseClientAdapter {
        AdapterState state;
        Callable<AdResponse> answer;
        int asked;

        Fake(AdapterState state, Callable<AdResponse> answer) {
            this.state = state;
            this.answer = answer;
        }

        public AdapterState getState() { return state; }
        public String getDescription() { return state.name(); }
        public Callable<AdResponse> makeAdRequest(AppAdvisor a, Map<String, String> m, Location l) {
            asked++;
            return answer;
        }
        public View getAdView() { return null; }
        public void pause() { }
        public void resume() { }
        public void destroy() { }
    }
}
