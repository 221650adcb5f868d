/*
 * Checks, under Robolectric, how the app turns data into text and requests: TakeNumberInfo's query
 * string, StoreBaseInfo built from a store-list row, distance sorting of StoreBaseInfo and
 * ItemRecent, the custom Volley JSON request's body parsing, and the URLs VolleyUtils queues. The
 * parse helper calls the request's parseNetworkResponse by reflection, with no network involved.
 * The queuedUrl helper listens on the shared VolleyUtils queue, records the URL of whatever
 * request a call adds and cancels that request at once.
 */
package com.veldavan.orderapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veldavan.orderapp.object.StoreBaseInfo;
import com.veldavan.orderapp.object.TakeNumberInfo;
import com.veldavan.orderapp.utils.VolleyUtils;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Query strings, store and distance parsing and ordering, and VolleyUtils' requests. */
@RunWith(RobolectricTestRunner.class)
public class ParsingRulesTest {

	@Test
	public void onlineOrderParamsNeedAllThreeFields() {
		// The pairs come out as queue number, queue code, then store ID, which is not the
		// constructor's order of store, code, verify code.
		assertEquals("?queueNumber=A12&queueCode=987&storeID=S1", new TakeNumberInfo("S1", "A12", "987").getUrlParam());
		// With an empty verify code the whole query collapses to a bare "?", rather than dropping
		// just that one pair.
		assertEquals("?", new TakeNumberInfo("S1", "A12", "").getUrlParam());
	}

	@Test
	public void storeParsedFromTheStoreListJson() throws Exception {
		// toString gives news_heading, and show_for_here "1" is what enables online ordering.
		StoreBaseInfo online = new StoreBaseInfo(new JSONObject(
				"{\"store_id\":\"5\",\"news_heading\":\"Main St\",\"show_for_here\":\"1\",\"news_dis\":\"2.0\"}"));
		assertEquals("5", online.getId());
		assertEquals("Main St", online.toString());
		assertTrue(online.isCanOnlineOrder());

		assertFalse(new StoreBaseInfo(new JSONObject("{\"store_id\":\"6\",\"show_for_here\":\"0\"}")).isCanOnlineOrder());
		// An empty row gives a null id rather than an empty string or an exception, and no online
		// ordering.
		StoreBaseInfo bare = new StoreBaseInfo(new JSONObject("{}"));
		assertNull(bare.getId());
		assertFalse(bare.isCanOnlineOrder());
	}

	@Test
	public void storesSortNearestFirst() throws Exception {
		ArrayList<StoreBaseInfo> stores = new ArrayList<>();
		for (float km : new float[] {12.5f, 0.8f, 3f}) {
			// Each heading is the distance as text, so the list's toString shows the sorted order
			// directly.
			StoreBaseInfo store = new StoreBaseInfo(new JSONObject().put("news_heading", String.valueOf(km)));
			store.setDistance(km);
			stores.add(store);
		}
		Collections.sort(stores);
		// The order follows the distance set through setDistance, and String.valueOf(3f) prints as
		// "3.0".
		assertEquals("[0.8, 3.0, 12.5]", stores.toString());
	}

	@Test
	public void recentStoresSortByDistanceAsNumbers() {
		ArrayList<ItemRecent> items = new ArrayList<>();
		// As strings "10.2" would sort before "9.5", so the expected order proves a numeric
		// compare; "1.5km" lands where 1.5 would.
		for (String dis : new String[] {"10.2", "9.5", "1.5km", "0.3"}) {
			ItemRecent item = new ItemRecent();
			item.setNewsDis(dis);
			items.add(item);
		}
		Collections.sort(items);
		StringBuilder order = new StringBuilder();
		for (ItemRecent item : items) {
			order.append(item.getNewsDis()).append(' ');
		}
		assertEquals("0.3 1.5km 9.5 10.2 ", order.toString());
		ItemRecent unreadable = new ItemRecent();
		unreadable.setNewsDis("n/a");
		// A distance that cannot be read compares as exactly -1 against a readable one, and
		// exactly 1 the other way round, so such rows sort first.
		assertEquals(-1, unreadable.compareTo(items.get(3)));
		assertEquals(1, items.get(3).compareTo(unreadable));
	}

	@Test
	public void jsonRequestSkipsLeadingTextAndHonoursCharset() throws Exception {
		// The body has text before its opening brace and is ISO-8859-1 bytes, so "Café" only comes
		// back if the Content-Type charset is used for decoding.
		Response<JSONObject> ok = parse("<br/>notice{\"Json\":[{\"news_heading\":\"Café\"}]}".getBytes(StandardCharsets.ISO_8859_1),
				Collections.singletonMap("Content-Type", "text/html; charset=ISO-8859-1"));
		assertTrue(ok.isSuccess());
		assertEquals("Café", ok.result.getJSONArray("Json").getJSONObject(0).getString("news_heading"));

		// There are no headers here. Volley's own parser falls back to ISO-8859-1 in that case,
		// but this request reads the UTF-8 bytes correctly.
		assertEquals("Café", parse("{\"a\":\"Café\"}".getBytes(StandardCharsets.UTF_8), Collections.emptyMap()).result.getString("a"));

		// Text with no JSON at all gives an unsuccessful Response carrying a ParseError, rather
		// than a thrown exception.
		Response<JSONObject> bad = parse("no json here".getBytes(StandardCharsets.UTF_8), Collections.emptyMap());
		assertFalse(bad.isSuccess());
		assertTrue(bad.error instanceof ParseError);
	}

	@Test
	public void kioskMenuUrlLeavesOutAbsentParts() {
		VolleyUtils volley = VolleyUtils.Companion.getInstance(RuntimeEnvironment.getApplication());
		assertEquals("https://appnotice.example/api-get-kiosk-menu.php?store_no=5&kiosk_cid=12&kiosk_ai=3",
				queuedUrl(cb -> volley.getKioskMenuData("5", "12", "3", cb)));
		// Null store and category arguments drop their pairs, so the remaining kiosk_ai pair
		// starts the query.
		assertEquals("https://appnotice.example/api-get-kiosk-menu.php?kiosk_ai=3",
				queuedUrl(cb -> volley.getKioskMenuData(null, null, "3", cb)));
		// A null category gives no query at all, not even a trailing "?".
		assertEquals("https://appnotice.example/api-get-menu.php", queuedUrl(cb -> volley.getMenuData(null, cb)));
		assertEquals("https://appnotice.example/api-get-menu.php?cat_id=4", queuedUrl(cb -> volley.getMenuData("4", cb)));
	}

	@SuppressWarnings("unchecked")
	private static Response<JSONObject> parse(byte[] body, Map<String, String> headers) throws Exception {
		VolleyUtils.JsonObjectRequestCustom request = new VolleyUtils.JsonObjectRequestCustom(
				Request.Method.GET, "https://appnotice.example/api.php", null, r -> { }, e -> { });
		// getDeclaredMethod does not search superclasses, so this only works while
		// JsonObjectRequestCustom declares its own override. setAccessible is needed because
		// Volley declares the method protected.
		Method parse = request.getClass().getDeclaredMethod("parseNetworkResponse", NetworkResponse.class);
		parse.setAccessible(true);
		return (Response<JSONObject>) parse.invoke(request, new NetworkResponse(200, body, headers, false));
	}

	private static String queuedUrl(Consumer<VolleyUtils.IHttpCallback> call) {
		RequestQueue queue = VolleyUtils.Companion.getInstance(RuntimeEnvironment.getApplication()).getMRequestQueue();
		// A one-element array lets the lambda store the URL, since lambdas can only capture
		// effectively final locals.
		String[] url = new String[1];
		RequestQueue.RequestEventListener listener = (request, event) -> {
			// Volley sends REQUEST_QUEUED from inside RequestQueue.add on the calling thread, so
			// the URL is set by the time call.accept returns.
			if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
				url[0] = request.getUrl();
				// Cancelling makes Volley's dispatchers discard the request instead of sending it.
				request.cancel();
			}
		};
		queue.addRequestEventListener(listener);
		try {
			call.accept(new VolleyUtils.IHttpCallback() {
				@Override
				public void onError(VolleyError error) {
				}

				@Override
				public void onSuccess(JSONObject result) {
				}
			});
		} finally {
			// The listener is removed in finally, so later requests on the shared queue are not
			// captured and cancelled, even if the call threw.
			queue.removeRequestEventListener(listener);
		}
		// This is null if the call queued no request.
		return url[0];
	}
}
