/*
 * Robolectric tests that start ActivitySplash and MainActivity against a local backend. They check
 * what each start shows, which activities it launches and what it stores in the default
 * preferences. setUp clears stale receivers, starts the backend, grants location and sets a fixed
 * last-known GPS fix, so stores can be ordered by distance. Started activities are read in order
 * from the application shadow through next(), drain() and countOf(), and startMain() waits until
 * storeList is filled. The preference keys intro_shown, ad_version and news_version decide which
 * first-start screens appear.
 */
package com.veldavan.orderapp;

import static android.os.Looper.getMainLooper;
import static com.veldavan.orderapp.TestSupport.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.veldavan.backend.BackendServer;
import com.veldavan.orderapp.object.StoreBaseInfo;
import com.veldavan.orderapp.utils.VolleyUtils;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The splash, the main screen, its store list, toolbar shortcuts, drawer and start-up checks. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private Application app;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		TestSupport.dropStaleReceivers();
		TestSupport.startBackend();
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(25.0478);
		here.setLongitude(121.5170);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	@Test
	public void splashShowsItsLayoutThenOpensMainAfterOneSecond() {
		ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
		// The second child of the splash layout is the app-name text.
		ViewGroup root = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(app.getString(R.string.app_name), ((TextView) root.getChildAt(1)).getText().toString());
		// Nothing starts before the one-second delay; idling the looper for exactly one second
		// then fires it.
		assertNull(shadowOf(app).getNextStartedActivity());
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void mainRegistersAndStoresPushTokenAndShowsStoreList() throws Exception {
		BackendServer server = BackendServer.start();
		// Counting tokens beforehand lets the test wait for this run's registration rather than an
		// earlier one.
		int before = server.pushTokens().size();
		MainActivity main = startMain();
		String token = prefs.getString("notifyId", "");
		assertFalse(token.isEmpty());
		idleUntil(() -> server.pushTokens().size() > before);
		JsonArray tokens = server.pushTokens();
		// The backend's newest token must equal the one saved under notifyId.
		assertEquals(token, tokens.get(tokens.size() - 1).getAsString());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.containerView) instanceof FragmentRecentRecipes);

		// The token may arrive after the user has left and the state was saved
		MainActivity left = Robolectric.buildActivity(MainActivity.class).create().start().resume().pause()
				.saveInstanceState(new Bundle()).stop().get();
		// Idling handles the pending token response only now, after stop and the state save; the
		// recent-stores fragment must still be the one in containerView.
		shadowOf(getMainLooper()).idle();
		assertTrue(left.getSupportFragmentManager().findFragmentById(R.id.containerView) instanceof FragmentRecentRecipes);
	}

	@Test
	public void storeListShowsNearestFirstAndOpensDetailAndCallNumbers() {
		quietStart();
		MainActivity main = startMain();
		ListView list = main.findViewById(R.id.lsv_recent);
		// Waits until all three store rows are laid out.
		idleUntil(() -> list.getChildCount() == 3);
		List<String> titles = new ArrayList<>();
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			titles.add(text(list.getChildAt(i), R.id.news_title));
			ids.add(main.storeList.get(i).getId());
		}
		// Rows are ordered nearest first, and storeList holds the same order, so ids line up with
		// titles.
		assertEquals(Arrays.asList("Zhongshan", "Xinyi", "Tianmu"), titles);
		assertEquals(Arrays.asList("0003", "0001", "0005"), ids);
		View row = list.getChildAt(0);
		// Row 0 shows formatted distance, wait time and last-entry time.
		assertEquals("Distance 0.6 km", text(row, R.id.news_distance));
		assertEquals("Wait 30 min", text(row, R.id.news_wait_number));
		assertEquals("Last entry 20:45", text(row, R.id.news_ltnt));

		// Clicking row 1 passes its position plus the full lists of ids and headings in display
		// order.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent detail = next(ActivityDetail.class);
		assertEquals(1, detail.getIntExtra("POSITION", -1));
		assertArrayEquals(new String[]{"0003", "0001", "0005"}, detail.getStringArrayExtra("CATEGORY_ITEM_STORE_ID"));
		assertEquals("Xinyi", detail.getStringArrayExtra("CATEGORY_ITEM_NEWSHEADING")[1]);

		// The call button uses the store of its own row, here the first.
		row.findViewById(R.id.btn_call).performClick();
		Intent call = next(ActivityCallNumber.class);
		assertEquals("0003", call.getStringExtra("STORE_ID"));
		assertEquals("Zhongshan", call.getStringExtra("STORE_NAME"));
	}

	@Test
	public void toolbarShortcutsShowForTodaysSentNumberAndOrder() {
		quietStart();
		// Saved dates are compared as yyyy-MM-dd strings, so both shortcuts show when both dates
		// are today's.
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		TinyDB db = new TinyDB(app);
		db.putString("sentNumberDate", today);
		db.putString("sentOrderDate", today);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		View toolbar = controller.get().findViewById(R.id.toolbar);
		View info = toolbar.findViewById(R.id.number_info);
		View order = toolbar.findViewById(R.id.order_review);
		assertEquals(View.VISIBLE, info.getVisibility());
		assertEquals(View.VISIBLE, order.getVisibility());
		info.performClick();
		// Taking a number from the shortcut passes FLAG "1".
		assertEquals("1", next(ActivityTakeNumber.class).getStringExtra("FLAG"));
		order.performClick();
		next(OrderReviewActivity.class);

		// Each pause and resume re-reads both dates, so a past sentNumberDate hides only the
		// number shortcut.
		db.putString("sentNumberDate", "2000-01-01");
		controller.pause().resume();
		assertEquals(View.GONE, info.getVisibility());
		assertEquals(View.VISIBLE, order.getVisibility());
		db.putString("sentNumberDate", today);
		db.putString("sentOrderDate", "2000-01-01");
		controller.pause().resume();
		assertEquals(View.VISIBLE, info.getVisibility());
		assertEquals(View.GONE, order.getVisibility());
		// With the order shortcut gone, the number shortcut has no LEFT_OF rule. Once both show,
		// it sits left of order_review and is no longer aligned to the parent's right edge.
		int[] rules = ((RelativeLayout.LayoutParams) info.getLayoutParams()).getRules();
		assertEquals(0, rules[RelativeLayout.LEFT_OF]);
		db.putString("sentOrderDate", today);
		controller.pause().resume();
		rules = ((RelativeLayout.LayoutParams) info.getLayoutParams()).getRules();
		assertEquals(R.id.order_review, rules[RelativeLayout.LEFT_OF]);
		assertEquals(0, rules[RelativeLayout.ALIGN_PARENT_RIGHT]);
	}

	@Test
	public void drawerItemsStartTheirTargets() {
		quietStart();
		// A MainActivity created and destroyed before must not answer the online-order item as well
		Robolectric.buildActivity(MainActivity.class).setup().destroy();
		MainActivity main = startMain();
		NavigationView nav = main.findViewById(R.id.navigationview);
		ArrayList<StoreBaseInfo> stores = main.storeList;
		main.storeList = null; // as before api.php has answered: the store pickers start nothing
		nav.getMenu().performIdentifierAction(R.id.number_menu, 0);
		nav.getMenu().performIdentifierAction(R.id.togo, 0);
		assertNull(shadowOf(app).getNextStartedActivity());
		main.storeList = stores;
		// Each entry maps a drawer item to the activity it must start, or to the URL it must open
		// with ACTION_VIEW.
		Object[][] table = {
				{R.id.number_info, ActivityVerifyNumber1.class},
				{R.id.number_menu, ActivityNumberMenu.class},
				{R.id.togo, ActivityOrderPickStore.class},
				{R.id.online_order, "https://onlineorder.shop.example/?isClear"},
				{R.id.menu, "https://www.restaurant.example/food.php"},
				{R.id.news, "https://www.restaurant.example/news.php"},
				{R.id.intro, ActivityManual.class},
				{R.id.web, "https://www.restaurant.example/eng/store.php"},
				{R.id.shop, "https://shop.restaurant.example"},
				{R.id.out_order, "https://inline.app/order/YOUR_INLINE_STORE_ID?language=en"}};
		for (Object[] row : table) {
			nav.getMenu().performIdentifierAction((Integer) row[0], 0);
			// Idling runs anything the item posts before the started intent is read.
			shadowOf(getMainLooper()).idle();
			if (row[1] instanceof String) {
				Intent web = shadowOf(app).getNextStartedActivity();
				assertEquals(Intent.ACTION_VIEW, web.getAction());
				assertEquals(row[1], web.getDataString());
			} else {
				Intent intent = next((Class<?>) row[1]);
				// The two store pickers get the store ids and headings in list order.
				if (row[1] == ActivityNumberMenu.class || row[1] == ActivityOrderPickStore.class) {
					assertArrayEquals(new String[]{"0003", "0001", "0005"}, intent.getStringArrayExtra("CATEGORY_ITEM_STORE_ID"));
					assertArrayEquals(new String[]{"Zhongshan", "Xinyi", "Tianmu"}, intent.getStringArrayExtra("CATEGORY_ITEM_NEWSHEADING"));
				}
			}
			assertNull(shadowOf(app).getNextStartedActivity()); // one item, one start
		}
	}

	@Test
	public void newerNewsVersionOpensNewsOnce() {
		// news_version is left unset, so the backend's version counts as newer than the stored
		// one.
		prefs.edit().putBoolean("intro_shown", true).putString("ad_version", "0").commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		List<Intent> started = new ArrayList<>();
		// One list collects intents across both starts, so the final count covers both.
		idleUntil(() -> countOf(ActivityNews.class, drain(started)) == 1);
		// The version the backend reports is saved for later comparisons.
		assertEquals("2", prefs.getString("news_version", ""));

		// Watching the shared Volley queue shows when the second start's news-version request has
		// finished. Only then can the test rely on no second ActivityNews having started.
		RequestQueue queue = VolleyUtils.Companion.getInstance(app).getMRequestQueue();
		List<String> finished = new ArrayList<>();
		RequestQueue.RequestEventListener listener = (request, event) -> {
			if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
				finished.add(request.getUrl());
			}
		};
		queue.addRequestEventListener(listener);
		try {
			Robolectric.buildActivity(MainActivity.class).setup();
			idleUntil(() -> finished.stream().anyMatch(url -> url.endsWith("api-get-news-version.php")));
		} finally {
			// Removing the listener even when the wait fails keeps it off the shared queue for
			// later tests.
			queue.removeRequestEventListener(listener);
		}
		assertEquals(1, countOf(ActivityNews.class, drain(started)));
	}

	@Test
	public void adDialogShowsOnFirstStartOnly() {
		// With fresh preferences the first start shows the ad dialog. The second start must add
		// none, leaving the shown count at 1.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void updateCheckWithNoUpdateStartsNothing() {
		// With the first-start screens suppressed, the start must neither launch an activity nor
		// show a dialog.
		quietStart();
		startMain();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void introOpensOnFirstStartOnly() {
		List<Intent> started = new ArrayList<>();
		// One list collects intents across both starts; the second start must add no
		// ActivityIntro.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(1, countOf(ActivityIntro.class, drain(started)));
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(1, countOf(ActivityIntro.class, drain(started)));
	}

	/** Past the intro, the ad and any news, so that a start opens nothing by itself. */
	private void quietStart() {
		prefs.edit().putBoolean("intro_shown", true).putString("ad_version", "0")
				.putString("news_version", "99").commit();
	}

	private MainActivity startMain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// storeList stays null until the store request answers, so this waits for the store data
		// to arrive.
		idleUntil(() -> main.storeList != null);
		return main;
	}

	private Intent next(Class<?> target) {
		// Consumes one intent from the started-activity queue and fails unless it targets the
		// given class.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(target.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private List<Intent> drain(List<Intent> into) {
		// Empties the started-activity queue into the list and returns it, so counts can build up
		// over several starts.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
			into.add(i);
		}
		return into;
	}

	private static long countOf(Class<?> target, List<Intent> intents) {
		// Intents without a component, such as ACTION_VIEW links, are skipped.
		return intents.stream().filter(i -> i.getComponent() != null
				&& i.getComponent().getClassName().equals(target.getName())).count();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
