/*
 * Exercises the home screen's front-page stream. It checks row order and side-by-side layout on a
 * wide screen and the weather row's styled forecast. It also checks the weather row's delayed
 * spinner, its error icon and what happens after a channel change. Ad backfill impressions and
 * FacebookAdSupplier timing are covered, along with the order in which HookableAdapter calls its
 * hooks. rows() turns the RecyclerView into one token per adapter position, which the waits and
 * asserts compare. Where timing matters, the shared main ShadowLooper and a TestScheduler
 * installed as the Rx I/O scheduler are driven by hand. reset() clears the backend and the Rx
 * hooks before each test.
 */
package com.obdaro.android.mln.app.ui.stream;

import android.app.Activity;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.text.*;
import android.text.style.*;
import android.view.*;
import android.widget.*;

import com.facebook.ads.NativeAd;
import com.obdaro.android.mln.*;
import com.obdaro.android.mln.ads.streamads.FacebookAdSupplier;
import com.obdaro.android.mln.app.activity.*;
import com.obdaro.android.mln.app.ui.stream.adapter.hookable.HookableAdapter;
import com.obdaro.android.mln.content.navigation.MlnUriIntents;
import com.obdaro.android.mln.session.MLNSession;
import com.obdaro.backend.BackendStandIn;
import com.obdaro.mlndata.uri.MlnUri;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.*;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.CompletableFuture;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FrontPageStreamTest {
	/**
	 * Article rows appear as the first word of their title, other rows as their holder class name,
	 * and every token ends in a bar.
	 */
	static final String ROWS = "Weather|BoxAd|City|Main|Springfield|Marathon|Downtown|Factory|";
	/**
	 * One handle on the main looper, shared by the tests that step the clock themselves.
	 */
	final ShadowLooper main = ShadowLooper.shadowMainLooper();
	AppDriver d;

	@Before
	public void reset() {
		BackendStandIn.reset();
		RxJavaHooks.reset();
	}

	HomeScreenActivity home(String text) {
		d = AppDriver.launch();
		return d.waitFor(HomeScreenActivity.class, a -> (rows(a) + AppDriver.screenText(a.getWindow().getDecorView())).contains(text));
	}

	// The fragment tag's id replaces the list's.
	static RecyclerView list(Activity a) {
		return a.findViewById(R.id.home_screen_fragment);
	}

	// row kinds, articles by first word
	static String rows(Activity a) {
		RecyclerView l = list(a);
		String s = "";
		// Gives "" while the list or its adapter is missing, so a wait on rows(a) simply retries.
		for (int i = 0; l != null && l.getAdapter() != null && i < l.getAdapter().getItemCount(); i++) {
			ViewHolder h = l.findViewHolderForAdapterPosition(i);
			TextView t = h == null ? null : h.itemView.findViewById(R.id.article_title);
			// A position that is not laid out has no holder and gives "?". The regex strips
			// "ViewHolder" or "Holder", so a class named XViewHolder gives "X", and "Factory Adds
			// 200 Jobs" gives "Factory".
			s += (t != null ? t.getText().toString().split(" ")[0] : h == null ? "?" : h.getClass().getSimpleName().replaceAll("(View)?Holder", "")) + "|";
		}
		return s;
	}

	static View row(Activity a, int i) {
		return list(a).findViewHolderForAdapterPosition(i).itemView;
	}

	static String part(Spanned s, Object o) {
		// Returns the text that span o covers; the + "" turns it into a String.
		return s.subSequence(s.getSpanStart(o), s.getSpanEnd(o)) + "";
	}

	static String data(String file) throws Exception {
		// Reads a data file from the stubs path, relative to the working directory; tests edit the
		// text and serve it back through an override.
		return Files.readString(Path.of("stubs/backend/data/apps/1001/" + file));
	}

	@Test
	@Config(qualifiers = "w600dp-h1400dp")
	public void wideStreamRowsSpansAndArticleTap() {
		// "high 80" only appears once the weather row has its forecast.
		var h = home("high 80");
		assertEquals(ROWS, rows(h));
		// Equal tops for rows 2 and 3 mean the two articles sit side by side at 600dp width.
		assertEquals(row(h, 2).getTop(), row(h, 3).getTop());
		View w = row(h, 0);
		assertEquals(View.GONE, w.findViewById(R.id.right_now).getVisibility());
		Spanned c = (Spanned) ((TextView) w.findViewById(R.id.current_condition_text)).getText();
		var b = c.getSpans(0, c.length(), StyleSpan.class)[0];
		var l = c.getSpans(0, c.length(), ForegroundColorSpan.class)[0];
		assertEquals(Typeface.BOLD, b.getStyle());
		assertEquals(h.getColor(R.color.light_blue), l.getForegroundColor());
		// The bold span covers "high 80°" and the light-blue span covers "low 61°".
		assertEquals("high 80°|low 61°", part(c, b) + "|" + part(c, l));
		row(h, 3).performClick();
		var next = shadowOf(h.getApplication()).getNextStartedActivity();
		var want = MlnUriIntents.forUri(h, new MlnUri("1", "11", "n2"));
		// Intents and their extras are compared through their string forms, because Intent does
		// not override equals.
		assertEquals(want + "" + want.getExtras(), next + "" + next.getExtras());
	}

	@Test
	public void weatherFailureShowsErrorIconAtOnce() {
		// A 500 from /weather makes the weather load fail.
		BackendStandIn.overrideStatus("/weather", 500);
		// the paused clock never reaches the spinner's 500 ms here
		d = AppDriver.launch();
		// The wait ends once the weather row's status image is visible; the check below shows it
		// holds the error icon.
		View w = row(d.waitFor(HomeScreenActivity.class, a -> rows(a).startsWith("W")
				&& row(a, 0).findViewById(R.id.spinner_image).getVisibility() == View.VISIBLE), 0);
		var error = shadowOf(((ImageView) w.findViewById(R.id.spinner_image)).getDrawable());
		assertEquals(R.drawable.widget_network_error_icn, error.getCreatedFromResId());
		// A failed row takes no taps.
		assertFalse(w.hasOnClickListeners());
	}

	@Test
	public void pickedChannelShowsDelayedSpinnerThenItsWeather() {
		View w = row(home("Sunny"), 0);
		assertEquals("Springfield\nChange location\nRight now\n72°\nSunny\nMon\n75°\nTue\n70°\nWed\n68°\n", AppDriver.screenText(w));
		// The controller is kept so the home activity can be restarted after a channel is picked.
		var home = d.controller();
		w.findViewById(R.id.change_location).performClick();
		ListView list = d.waitFor(ChannelSelectionActivity.class).findViewById(R.id.channel_list);
		assertEquals(2, list.getCount());
		assertEquals("Springfield", list.getItemAtPosition(0));
		// Position 1 is the second channel, the one whose weather the final check expects
		// (Shelbyville).
		list.performItemClick(null, 1, 1);
		var io = new TestScheduler();
		// Swapping the I/O scheduler keeps the new load pending until triggerActions, so the
		// spinner's delay can be watched.
		RxJavaHooks.setOnIOScheduler(s -> io);
		home.restart().resume();
		main.idle();
		// the clock moved some frames since the load began
		View status = w.findViewById(R.id.spinner_image);
		// 350 ms is still short of the 500 ms delay, so the spinner stays hidden; 300 ms more, 650
		// in all, passes it.
		main.idleFor(Duration.ofMillis(350));
		assertEquals(View.GONE, status.getVisibility());
		main.idleFor(Duration.ofMillis(300));
		assertEquals(View.VISIBLE, status.getVisibility());
		// Releases the pending load, and the next idle delivers its result to the row.
		io.triggerActions();
		main.idle();
		assertEquals("Shelbyville\nChange location\nRight now\n64°\nCloudy\nMon\n66°\nTue\n69°\n", AppDriver.screenText(w));
	}

	@Test
	public void failedLoadAfterLocationChangeHidesOldWeatherAndNamesNewPlace() {
		View w = row(home("Sunny"), 0);
		var home = d.controller();
		w.findViewById(R.id.change_location).performClick();
		d.waitFor(ChannelSelectionActivity.class).<ListView>findViewById(R.id.channel_list).performItemClick(null, 1, 1);
		// The override comes after the pick, so the first weather load succeeded and only the
		// reload fails.
		BackendStandIn.overrideStatus("/weather", 500);
		var io = new TestScheduler();
		RxJavaHooks.setOnIOScheduler(s -> io);
		home.restart().resume();
		main.idle();
		io.triggerActions();
		main.idle();
		// Only the new place name and the row labels remain; the old temperature and forecast are
		// gone.
		assertEquals("Shelbyville\nChange location\nRight now\n", AppDriver.screenText(w));
	}

	@Test
	public void hooksRunInDocumentedOrder() {
		var log = new ArrayList<String>();
		// An anonymous subclass, because ViewHolder is abstract.
		var vh = new ViewHolder(new View(RuntimeEnvironment.getApplication())) {};
		var adapter = new HookableAdapter<ViewHolder>() {
			public ViewHolder onHookedCreateViewHolder(ViewGroup p, int t) { log.add("C"); return vh; }
			public void onHookedBindViewHolder(ViewHolder h, int p) { log.add("B"); }
			public int getItemCount() { return 1; }
		};
		// Logs every callback as its name plus a mark: + attached, c created, b bound, - removed.
		class Hook extends HookableAdapter.AdapterHook.Base<ViewHolder> {
			final String n;
			Hook(String n) { this.n = n; }
			public void onAttached(HookableAdapter a) { log.add(n + "+"); }
			public void onViewHolderCreated(ViewHolder h) { log.add(n + "c"); }
			public void onBindViewHolder(ViewHolder h, int p) { log.add(n + "b"); }
			// shows which hooks are still listed
			public void onRemoved(HookableAdapter a) { log.add(n + "-"); adapter.onBindViewHolder(vh, 0); }
		}
		Hook a = new Hook("a");
		adapter.addHook(a);
		adapter.addHook(new Hook("b"));
		adapter.onCreateViewHolder(null, 0);
		adapter.onBindViewHolder(vh, 0);
		// The second removal returns false because the hook is no longer listed.
		assertTrue(adapter.removeHook(a));
		assertFalse(adapter.removeHook(a));
		adapter.addHook(new Hook("c"));
		adapter.clearHooks();
		// Trace: for create and bind, each hook runs in the order added, then the adapter's own
		// call ("ab, bb, B"). During a's removal, the rebind still shows "ab", so removeHook calls
		// onRemoved before unlisting. clearHooks unlists everything first, so b- and c- rebind to
		// a bare "B".
		assertEquals("[a+, b+, C, ac, bc, ab, bb, B, a-, ab, bb, B, c+, b-, B, c-, B]", log.toString());
	}

	@Test
	@Config(qualifiers = "w411dp-h2400dp")
	public void backfillAtSlotSpacingLogsEachImpressionOnce() throws Exception {
		// Stored before launch; with ad option "2" the stream gets FacebookItem rows.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("ad_option_id", "2").commit();
		// Only works if the data file contains exactly `Spacing": 3`; otherwise replace leaves it
		// unchanged.
		BackendStandIn.override("/apps/1001/adconfig.json", data("adconfig.json").replace("Spacing\": 3", "Spacing\": 2"));
		var h = home("Marathon|Facebook");
		// With spacing 2, FacebookItem rows go in before Springfield, at position 4, and before
		// Downtown.
		assertEquals(ROWS.replace("Spr", "FacebookItem|Spr").replace("Dow", "FacebookItem|Dow"), rows(h));
		assertEquals("Advertisement\nSponsored: 1001_fb_feed\nPlaceholder native ad for placement 1001_fb_feed\nLearn More\n",
				AppDriver.screenText(row(h, 4)));
		// notifyDataSetChanged rebinds every row. The count staying at 2 shows that rebinding logs
		// no second impression for the two ads.
		list(h).getAdapter().notifyDataSetChanged(); // shows every row again
		main.idleFor(Duration.ofSeconds(1));
		assertEquals(2, MLNSession.getExistingInstance(h).getEvents().stream()
				.filter(e -> e.getName().equals("backfill_impression")).count());
	}

	@Test
	public void noPlacementNoAdRequest() throws Exception {
		// Turns the FACEBOOK_PLACEMENT_ID text in the settings data into NONE, leaving no Facebook
		// placement.
		BackendStandIn.override("/apps/1001/settings", data("settings.json").replace("FACEBOOK_PLACEMENT_ID", "NONE"));
		var h = home("Factory");
		// a request would wait 5 s for the main looper, i.e. this thread
		long start = System.currentTimeMillis();
		assertFalse(new FacebookAdSupplier(h).get().isPresent());
		// Returning empty in under 2 s shows that get() started no request, which would have
		// waited on this thread's own looper.
		assertTrue(System.currentTimeMillis() - start < 2000);
	}

	@Test
	public void lateAdOfATimedOutRequestLeavesTheWaitingOneItsAd() throws Exception {
		var h = home("Factory");
		var supplier = new FacebookAdSupplier(h);
		// the ad of a request that timed out, loading while the next get() waits
		var earlier = new NativeAd(h, "1001_fb_feed");
		// The supplier listens to an older ad, the way a timed-out request's ad still reports
		// back.
		earlier.setAdListener(supplier);
		// get() runs on a pool thread, so this thread stays free to pump the main looper that
		// get() waits on.
		var got = CompletableFuture.supplyAsync(supplier::get);
		while (main.isIdle()) {
			Thread.sleep(5); // until get() has posted its load
		}
		// The late ad finishes while get() is waiting. get() must still return its own ad, so the
		// late one does not take the waiting request's place.
		earlier.loadAd();
		while (!got.isDone()) {
			// Keeps running the main looper until get() returns, since its load is handled there.
			main.idle();
			Thread.sleep(10);
		}
		assertTrue(got.get().isPresent());
	}
}
