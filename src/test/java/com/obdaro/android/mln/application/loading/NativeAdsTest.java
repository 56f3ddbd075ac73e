/*
 * Checks native ads during and after loading. The MLN app-open ad shows over the home screen until
 * closed, and its request carries uuid, location and session. With ad option "3", DFP supplies the
 * box and app-open ads. A DFP request made from the blocked main thread times out. DFP no fill
 * completes empty while every other error code fails, a retry after a network error gets the ad,
 * and a landscape home screen drops the app-open ad. The app-open ad is found as the fragment
 * tagged "openad".
 */
package com.obdaro.android.mln.application.loading;

import android.app.*;
import android.location.Location;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.common.collect.ImmutableMap;
import com.obdaro.android.mediation.AppAdvisor;
import com.obdaro.android.mln.*;
import com.obdaro.android.mln.ads.adagogo.MlnAdType;
import com.obdaro.android.mln.app.activity.HomeScreenActivity;
import com.obdaro.android.mln.app.data.ads.dfp.NativeDfpBoxAd;
import com.obdaro.android.mln.app.data.ads.mlnads.NativeMLNBoxAd;
import com.obdaro.android.mln.app.interactor.utils.*;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.session.MLNSession;
import com.obdaro.backend.BackendStandIn;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import rx.Observable;
import rx.observers.TestSubscriber;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NativeAdsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        BackendStandIn.reset();
    }

    private static HomeScreenActivity home() {
        return AppDriver.launch().waitFor(HomeScreenActivity.class,
                a -> AppDriver.screenText(a.getWindow().getDecorView()).contains("Factory Adds 200 Jobs"));
    }

    private static Fragment openAd(Activity home) {
        // Null means no app-open ad is showing.
        return home.getFragmentManager().findFragmentByTag("openad");
    }

    @Test
    public void mlnAppOpenAdShowsOverTheHomeScreenUntilClosed() {
        HomeScreenActivity home = home();
        Fragment ad = openAd(home);
        // The ad view's parent is the activity's content frame, so it is drawn over the home
        // screen.
        assertSame(home.findViewById(android.R.id.content), ad.getView().getParent());
        assertTrue(MobileLocalNews.getAdModule().getFrontPageBoxNativeAd() instanceof NativeMLNBoxAd);
        // The first request to mlnads for position MOBILE_OPEN; its query must hold a uuid, the
        // settings location 39.78,-89.65 and the session id as run.
        String q = BackendStandIn.requests().stream()
                .filter(r -> r.startsWith("/mlnads?position=MOBILE_OPEN&")).findFirst().get();
        assertTrue(q, q.matches(".*&uuid=\\w+&.*&lat=39\\.78&lng=-89\\.65&run="
                + MLNSession.getExistingInstance(home).getSessionId()));

        ad.getView().findViewById(R.id.app_open_ad_close).performClick();
        // Removing the fragment is posted, so the looper is idled before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(openAd(home));
    }

    @Test
    public void dfpGivesTheBoxContentAdAndTheAppOpenTemplateAdAndASlowRequestTimesOut() {
        // Stored before launch; the next assert shows that option "3" gives the DFP box ad.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ad_option_id", "3").commit();
        HomeScreenActivity home = home();
        assertTrue(MobileLocalNews.getAdModule().getFrontPageBoxNativeAd() instanceof NativeDfpBoxAd);
        // only the template applier sets an app-open ad (NativeDfpAppOpenAd)
        assertTrue(openAd(home).getView().isShown());

        // the DFP stand-in answers on the main looper, blocked here
        LoadingResult r = NativeAdRequestLoader.create(home, Observable.<Location>just(null),
                MlnAdType.MOBILE_OPEN).toBlocking().single();
        // The request cannot be answered while the test blocks the main looper, so the loader
        // reports a timeout with a null ad instead of hanging.
        assertTrue(r.getCompletionMessage(0).startsWith("MOBILE_OPEN request timed-out, using null ad"));
    }

    @Test
    public void dfpNoFillCompletesEmptyAndEachErrorFails() {
        AppAdvisor advisor = AppAdvisor.create(app);
        // Tries each error code from internal error up to no fill, for both request kinds.
        for (int code = AdRequest.ERROR_CODE_INTERNAL_ERROR; code <= AdRequest.ERROR_CODE_NO_FILL; code++) {
            check(new DfpNativeContentAdRequestOnSubscribe(app, advisor, "/u", "c", "s", ImmutableMap.of()), code);
            check(new DfpTemplateAdRequestOnSubscribe(app, advisor, "/u", "10063", "c", "s", ImmutableMap.of()), code);
        }
    }

    @Test
    public void dfpRetryAfterANetworkErrorGetsTheAd() {
        AppAdvisor advisor = AppAdvisor.create(app);
        for (AdListener request : new AdListener[]{
                new DfpNativeContentAdRequestOnSubscribe(app, advisor, "/u", "c", "s", ImmutableMap.of()),
                new DfpTemplateAdRequestOnSubscribe(app, advisor, "/u", "10063", "c", "s", ImmutableMap.of())}) {
            TestSubscriber<Object> s = new TestSubscriber<>();
            // retry(1) subscribes once more after an error. The second attempt gets the ad, so
            // there is one value and then completion.
            Observable.create((Observable.OnSubscribe<?>) request).retry(1).subscribe(s);
            // A network error sets off the retry.
            request.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
            shadowOf(Looper.getMainLooper()).idle();
            s.assertValueCount(1);
            s.assertCompleted();
        }
    }

    /**
     * The intersection type lets one object act both as the listener receiving the failure and as
     * the OnSubscribe.
     */
    private static <E, T extends AdListener & Observable.OnSubscribe<E>> void check(T request, int code) {
        TestSubscriber<Object> s = new TestSubscriber<>();
        Observable.create(request).subscribe(s);
        request.onAdFailedToLoad(code);
        s.assertNoValues();
        // No fill ends with one completion and no error; every other code ends with one error and
        // no completion.
        assertEquals(code == AdRequest.ERROR_CODE_NO_FILL ? 1 : 0, s.getCompletions());
        assertEquals(code == AdRequest.ERROR_CODE_NO_FILL ? 0 : 1, s.getOnErrorEvents().size());
    }

    @Test
    public void landscapeHomeScreenDropsTheAppOpenAd() {
        AppDriver driver = AppDriver.launch();
        // Waits until loading has fetched an app-open ad.
        driver.waitFor(AppLoadingActivity.class, a -> MobileLocalNews.getAdModule() != null
                && MobileLocalNews.getAdModule().getAppOpenNativeAd().isPresent());
        // Switching to landscape before the home screen appears makes it skip the ad and clear it
        // from the ad module.
        RuntimeEnvironment.setQualifiers("+land");
        assertNull(openAd(driver.waitFor(HomeScreenActivity.class)));
        assertFalse(MobileLocalNews.getAdModule().getAppOpenNativeAd().isPresent());
    }
}
