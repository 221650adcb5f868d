/*
 * Robolectric tests drive the queue-number screens through scanning an encrypted ticket, entering
 * a number and verify code by hand, showing and cancelling the remembered ticket, marking a push
 * message read, listing history, polling called numbers and opening the online-order page. Most
 * tests talk to the backend that setUp starts, either through the screens or through VolleyUtils
 * requests made by register and registration, and they wait for asynchronous answers with
 * TestSupport.idleUntil conditions. Each test takes a fresh random token from token(), and the
 * empty-history check relies on a token nobody registered. Several tests seed or check the ticket
 * kept in TinyDB under "REG_CODE_OBJ". The started helper drains the application's
 * started-activity queue until a given screen class turns up.
 */
package com.veldavan.orderapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.veldavan.orderapp.object.StoreBaseInfo;
import com.veldavan.orderapp.object.TakeNumberInfo;
import com.veldavan.orderapp.receiver.CommonReceiver;
import com.veldavan.orderapp.utils.LocalBroadcast;
import com.veldavan.orderapp.utils.VolleyUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

@RunWith(org.robolectric.RobolectricTestRunner.class)
public class NumberTest {

	/**
	 * Reassigned in every setUp, so each test sees the application of its own Robolectric
	 * environment.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Runs before any activity is built, because the screens built later send their requests
		// to this backend.
		TestSupport.startBackend();
		app = RuntimeEnvironment.getApplication();
		TestSupport.dropStaleReceivers();
	}

	@Test
	public void scannedTicketIsRegisteredAndBadCodesShowError() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Scanning only starts once the main screen has stored a non-empty "notifyId" in the
		// default preferences, so the test waits for that value.
		TestSupport.idleUntil(() -> !PreferenceManager.getDefaultSharedPreferences(app).getString("notifyId", "").isEmpty());
		// Grants the camera permission through the permission callback with request code 2, as if
		// the user had accepted the prompt.
		main.onRequestPermissionsResult(2, new String[]{android.Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
		// receiveResult matches the result to the pending start request by this intent, so it must
		// name the same scanner class the main screen launched.
		Intent scanner = new Intent(main, ZBarScannerActivity.class);

		// A ticket with all eight comma-separated fields is accepted and leads to
		// ActivityTakeNumber.
		scan(main, scanner, "0001,N,2,A012,2026-11-01,18:05,10,20");
		started(ActivityTakeNumber.class);

		// With only seven fields, the same ticket is rejected with the QR error toast.
		scan(main, scanner, "0001,N,2,A012,2026-11-01,18:05,10");
		assertEquals(main.getString(R.string.message_QR_error), ShadowToast.getTextOfLatestToast());
		// Resetting the toasts means the next assertion can only pass on a new toast, not the one
		// left over from the seven-field case.
		ShadowToast.reset();
		// Eight fields again, but the second field is X instead of N, which is rejected as well.
		scan(main, scanner, "0001,X,2,A012,2026-11-01,18:05,10,20");
		assertEquals(main.getString(R.string.message_QR_error), ShadowToast.getTextOfLatestToast());
	}

	private static void scan(Activity activity, Intent scanner, String ticket) throws Exception {
		// The ticket is DES-encrypted with the given key and put under "SCAN_RESULT", the extra
		// the scanner activity returns, as scannerDecodesCameraFrame shows.
		Intent result = new Intent().putExtra("SCAN_RESULT", DES.encryptDES(ticket, "CHANGEME"));
		shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK, result);
	}

	@Test
	public void scannerDecodesCameraFrame() throws Exception {
		// Reports a camera to the package manager so the scanner activity can set up its preview.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		Intent in = new Intent(app, ZBarScannerActivity.class).putExtra("SCAN_MODES", new int[]{64})
				.putExtra("title", "QR Code").putExtra("type", "1");
		ZBarScannerActivity scanner = Robolectric.buildActivity(ZBarScannerActivity.class, in).setup().get();
		// Camera.open returns Robolectric's shadow camera, whose preview size sets the size of
		// both the QR image and the frame.
		Camera camera = Camera.open();
		Camera.Size size = camera.getParameters().getPreviewSize();
		String text = "scan-" + UUID.randomUUID();
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
		// A preview frame in the default NV21 layout holds a full-size luminance plane followed by
		// half as many chroma bytes. For example, 320x240 gives 76800 + 38400 = 115200 bytes. Only
		// the luminance plane is filled here, and the chroma bytes stay 0.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				// Dark QR modules become luminance 0 and light ones 255, so the scanner sees black
				// on white.
				frame[y * size.width + x] = (byte) (qr.get(x, y) ? 0 : 255);
			}
		}

		// The frame is handed straight to the preview callback, skipping the camera.
		scanner.onPreviewFrame(frame, camera);

		// A decoded frame ends the scanner with RESULT_OK and the QR text as "SCAN_RESULT".
		assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
		assertEquals(text, shadowOf(scanner).getResultIntent().getStringExtra("SCAN_RESULT"));
		assertTrue(scanner.isFinishing());
	}

	@Test
	public void numberTakenByCodeIsRegisteredAndRemembered() {
		// Built without extras, so there is no store list, and pressing next only shows the
		// no-network toast and starts nothing.
		ActivityVerifyNumber1 noStores = Robolectric.buildActivity(ActivityVerifyNumber1.class).setup().get();
		((EditText) noStores.findViewById(R.id.EditText)).setText("A012");
		noStores.findViewById(R.id.BtnNext).performClick();
		assertEquals(noStores.getString(R.string.message_no_network), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(noStores).getNextStartedActivity());

		// Passes a token and the two-store list, which the screen needs before it will accept a
		// code.
		ActivityVerifyNumber1 first = Robolectric.buildActivity(ActivityVerifyNumber1.class,
				new Intent(app, ActivityVerifyNumber1.class).putExtra("GCM_ID", token()).putExtra("STORE_OBJ_LIST", stores())).setup().get();

		// Pressing next with the code field still empty raises the verify_error3 dialog.
		first.findViewById(R.id.BtnNext).performClick();
		assertEquals(first.getString(R.string.verify_error3), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		((EditText) first.findViewById(R.id.EditText)).setText("A012");
		first.findViewById(R.id.BtnNext).performClick();
		// The second step is built from the intent the first step started, so it inherits whatever
		// extras the first step passed on.
		ActivityVerifyNumber2 second = Robolectric.buildActivity(ActivityVerifyNumber2.class, shadowOf(first).getNextStartedActivity()).setup().get();
		((EditText) second.findViewById(R.id.EditText)).setText("38217");
		second.findViewById(R.id.BtnNext).performClick();

		// started skips any other screens launched first and waits for ActivityTakeNumber. The
		// ticket is then read back from TinyDB with the store id, the typed code and the verify
		// code.
		started(ActivityTakeNumber.class);
		TakeNumberInfo info = new TinyDB(app).getObject("REG_CODE_OBJ", TakeNumberInfo.class);
		assertEquals(Arrays.asList("0001", "A012", "38217"), Arrays.asList(info.getStoreId(), info.getCode(), info.getVerifyCode()));
	}

	@Test
	public void myNumberIsShownAndCancelled() {
		String token = token();
		// The backend must hold a registration for this token, and the static reg_gcm_id must name
		// it, before the screen loads.
		register(token, "0001", "A012");
		MainActivity.reg_gcm_id = token;
		// Seeds the remembered ticket that the cancel step is expected to clear.
		new TinyDB(app).putObject("REG_CODE_OBJ", new TakeNumberInfo("0001", "A012", "38217"));
		ActivityTakeNumber screen = takeNumber(token, "0");
		// The cancel button turns visible only after the number data has loaded, and only then
		// does the page hold the code.
		TestSupport.idleUntil(() -> screen.findViewById(R.id.btn_cancel).getVisibility() == View.VISIBLE);
		assertTrue(page(screen).contains("A012"));

		// A one-slot array lets the anonymous receiver hand the broadcast back to the test.
		Intent[] sent = new Intent[1];
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				sent[0] = intent;
			}
		}, new IntentFilter(LocalBroadcast.ACTION_ONLINE_ORDER));
		// Pressing the online-order button sends the ACTION_ONLINE_ORDER local broadcast, which
		// the receiver above catches.
		screen.findViewById(R.id.btn_online_order).performClick();
		TestSupport.idleUntil(() -> sent[0] != null);

		screen.findViewById(R.id.btn_cancel).performClick();
		// Confirming the cancel dialog returns to MainActivity, finishes this screen and leaves
		// "REG_CODE_OBJ" as an empty string.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		started(MainActivity.class);
		assertTrue(screen.isFinishing());
		assertTrue(new TinyDB(app).getString("REG_CODE_OBJ").isEmpty());

		// Same token again, but now the cancel button is invisible, online ordering is gone and
		// the page shows number_1.
		ActivityTakeNumber again = takeNumber(token, "0");
		TestSupport.idleUntil(() -> page(again) != null && page(again).contains(again.getString(R.string.number_1)));
		assertEquals(View.INVISIBLE, again.findViewById(R.id.btn_cancel).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.btn_online_order).getVisibility());
	}

	@Test
	public void pushMessageIsMarkedReadAndBackFollowsFlag() {
		String token = token();
		register(token, "0001", "A012");
		MainActivity.reg_gcm_id = token;
		ActivityTakeNumber screen = Robolectric.buildActivity(ActivityTakeNumber.class,
				new Intent(app, ActivityTakeNumber.class).putExtra("GCM_ID", token).putExtra("FLAG", "0")
						.putExtra("description", "Your number is called")).setup().get();
		AlertDialog push = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Your number is called", shadowOf(push).getMessage().toString());
		TestSupport.idleUntil(() -> screen.findViewById(R.id.btn_cancel).getVisibility() == View.VISIBLE);
		push.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming the dialog marks the registration read, and the backend then reports "read"
		// as "1" for this token.
		TestSupport.idleUntil(() -> "1".equals(registration(token).optString("read")));

		// The number_info item sits inside the toolbar and starts ActivityHistory with the same
		// token.
		screen.findViewById(R.id.toolbar).findViewById(R.id.number_info).performClick();
		Intent history = shadowOf(app).getNextStartedActivity();
		assertEquals(ActivityHistory.class.getName(), history.getComponent().getClassName());
		assertEquals(token, history.getStringExtra("GCM_ID"));

		// With FLAG "0", back only finishes the screen. Without FLAG (the case from the main
		// screen), back starts MainActivity.
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
		ActivityTakeNumber fromMain = takeNumber(token, null);
		fromMain.onBackPressed();
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void historyShowsTokensEntries() {
		String token = token();
		register(token, "0003", "B107");
		ActivityHistory screen = Robolectric.buildActivity(ActivityHistory.class,
				new Intent(app, ActivityHistory.class).putExtra("GCM_ID", token)).setup().get();
		TestSupport.idleUntil(() -> page(screen) != null);
		// The page lists the store name together with the registered code B107.
		assertTrue(page(screen).contains("Zhongshan") && page(screen).contains("Number B107 registered"));

		ActivityHistory empty = Robolectric.buildActivity(ActivityHistory.class,
				new Intent(app, ActivityHistory.class).putExtra("GCM_ID", token())).setup().get();
		TestSupport.idleUntil(() -> page(empty) != null);
		assertTrue(page(empty).contains(empty.getString(R.string.history_1)));
	}

	@Test
	public void callNumbersArePolledWithOwnCode() {
		String token = token();
		register(token, "0003", "B107");
		MainActivity.reg_gcm_id = token;
		// The controller is kept so the finally block can tear down the screen, which keeps
		// requesting numbers, even when an assertion fails.
		ActivityController<ActivityCallNumber> controller = Robolectric.buildActivity(ActivityCallNumber.class,
				new Intent(app, ActivityCallNumber.class).putExtra("STORE_ID", "0003").putExtra("STORE_NAME", "Zhongshan")).setup();
		ActivityCallNumber screen = controller.get();
		try {
			// Waits for both the first for-here number and the banner that appears once this
			// token's own code is known.
			TestSupport.idleUntil(() -> "A021".equals(screen.mHere1.getText().toString())
					&& screen.findViewById(R.id.title_take_number).getVisibility() == View.VISIBLE);
			assertEquals("D402", screen.mHere4.getText().toString());
			assertEquals(1, ((GridLayout) screen.findViewById(R.id.gl_togo)).getChildCount());
			// The banner ends with the code registered for reg_gcm_id.
			assertEquals(screen.getString(R.string.banner1) + "B107", ((TextView) screen.findViewById(R.id.title_take_number)).getText().toString());

			// Clearing the field and seeing A021 come back shows the numbers are fetched again,
			// not just set once.
			screen.mHere1.setText("");
			TestSupport.idleUntil(() -> "A021".equals(screen.mHere1.getText().toString()));
		} finally {
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void onlineOrderOpensPageForStoredTicket() {
		// Created before any broadcast so that ACTION_ONLINE_ORDER is turned into a view intent,
		// which the assertions below rely on.
		new CommonReceiver(app);
		// A stored ticket for 0003 opens an order-detail page, a ticket for 0001 opens the queue
		// page with its number, code and store, and no ticket opens the clearing page.
		assertEquals("https://onlineorder.shop.example/showOrderDetail?orderCode=W0003110142",
				onlineOrder(new TakeNumberInfo("0003", "B107", "50914")));
		assertEquals("https://onlineorder.shop.example/?queueNumber=A012&queueCode=38217&storeID=0001&isApp=1",
				onlineOrder(new TakeNumberInfo("0001", "A012", "38217")));
		assertEquals("https://onlineorder.shop.example/?isClear", onlineOrder(null));
	}

	private String onlineOrder(TakeNumberInfo ticket) {
		TinyDB db = new TinyDB(app);
		// Removing the ticket first keeps one call's ticket from leaking into the next, and above
		// all into the null case.
		db.remove("REG_CODE_OBJ");
		if (ticket != null) {
			db.putObject("REG_CODE_OBJ", ticket);
		}
		LocalBroadcast.Companion.send(app, LocalBroadcast.ACTION_ONLINE_ORDER);
		// Waits on peek so the intent stays queued, then takes it with getNextStartedActivity.
		TestSupport.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		return opened.getDataString();
	}

	@Test
	public void numberMenuOpensVerifyMyNumberAndHistory() {
		ArrayList<StoreBaseInfo> stores = stores();
		ActivityNumberMenu menu = Robolectric.buildActivity(ActivityNumberMenu.class, new Intent(app, ActivityNumberMenu.class)
				.putExtra("CATEGORY_ITEM_STORE_ID", new String[]{"0001", "0003"}).putExtra("CATEGORY_ITEM_NEWSHEADING", new String[]{"Xinyi", "Zhongshan"})
				.putExtra("STORE_OBJ_LIST", stores).putExtra("GCM_ID", "menu-token")).setup().get();
		// The number_info toolbar item is hidden on this menu, unlike on ActivityTakeNumber.
		assertEquals(View.GONE, menu.findViewById(R.id.toolbar).findViewById(R.id.number_info).getVisibility());

		menu.findViewById(R.id.btn_B).performClick();
		Intent verify = shadowOf(menu).getNextStartedActivity();
		assertEquals(ActivityVerifyNumber1.class.getName(), verify.getComponent().getClassName());
		// The verify screen gets the same store list the menu was given.
		assertEquals(stores, verify.getSerializableExtra("STORE_OBJ_LIST"));
		menu.findViewById(R.id.btn_C).performClick();
		Intent mine = shadowOf(menu).getNextStartedActivity();
		assertEquals(ActivityTakeNumber.class.getName(), mine.getComponent().getClassName());
		assertEquals("0", mine.getStringExtra("FLAG"));
		menu.findViewById(R.id.btn_D).performClick();
		Intent history = shadowOf(menu).getNextStartedActivity();
		assertEquals(ActivityHistory.class.getName(), history.getComponent().getClassName());
		assertEquals("menu-token", history.getStringExtra("GCM_ID"));
	}

	/** Waits until the app starts this screen, passing over the others it starts meanwhile. */
	private Intent started(Class<?> screen) {
		// The lambda cannot assign a local, so a one-slot array carries the match out.
		Intent[] found = new Intent[1];
		TestSupport.idleUntil(() -> {
			// Each started intent that is checked is removed from the queue, so non-matching
			// screens are dropped. The loop stops at the first match or when the queue is empty.
			for (Intent next; found[0] == null && (next = shadowOf(app).getNextStartedActivity()) != null; ) {
				// Intents without a component, such as an ACTION_VIEW, compare as null and never
				// match.
				found[0] = screen.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName()) ? next : null;
			}
			return found[0] != null;
		});
		return found[0];
	}

	private ActivityTakeNumber takeNumber(String token, String flag) {
		Intent in = new Intent(app, ActivityTakeNumber.class).putExtra("GCM_ID", token);
		// A null flag leaves FLAG out entirely, which is the case where back returns to
		// MainActivity.
		if (flag != null) {
			in.putExtra("FLAG", flag);
		}
		return Robolectric.buildActivity(ActivityTakeNumber.class, in).setup().get();
	}

	private static String page(Activity screen) {
		WebView desc = screen.findViewById(R.id.desc);
		// Null until the WebView has loaded anything, so callers can wait on it turning non-null.
		return shadowOf(desc).getLastLoadData() == null ? null : shadowOf(desc).getLastLoadData().data;
	}

	private static String token() {
		return "num-" + UUID.randomUUID();
	}

	/**
	 * JSONException is checked, so it is rethrown as AssertionError to spare callers a throws
	 * clause.
	 */
	private static ArrayList<StoreBaseInfo> stores() {
		try {
			return new ArrayList<>(Arrays.asList(
					new StoreBaseInfo(new JSONObject("{\"store_id\":\"0001\",\"news_heading\":\"Xinyi\",\"show_for_here\":\"1\"}")),
					new StoreBaseInfo(new JSONObject("{\"store_id\":\"0003\",\"news_heading\":\"Zhongshan\",\"show_for_here\":\"1\"}"))));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private void register(String token, String storeId, String code) {
		// Registers the code as a form body: store, event N, party of 2, the code, and two wait
		// times. The backend answers with "status" "1" on success.
		JSONObject answer = ask(cb -> VolleyUtils.Companion.getInstance(app).registerCode("token=" + token + "&store_id=" + storeId
				+ "&event=N&number=2&code=" + code + "&date=2026-11-01&time=18:05&wt_1=10&wt_2=20&phone_os=1&lang=3", cb));
		assertEquals("1", answer.optString("status"));
	}

	private JSONObject registration(String token) {
		// Returns the first entry of the "Json" array from the registration data.
		return ask(cb -> VolleyUtils.Companion.getInstance(app).getRegData(token, cb)).optJSONArray("Json").optJSONObject(0);
	}

	/**
	 * Runs one VolleyUtils request and waits for its success result. onError stores nothing, so
	 * the wait goes on until idleUntil's condition holds.
	 */
	private static JSONObject ask(java.util.function.Consumer<VolleyUtils.IHttpCallback> request) {
		JSONObject[] answer = new JSONObject[1];
		request.accept(new VolleyUtils.IHttpCallback() {
			@Override
			public void onError(VolleyError error) {
			}

			@Override
			public void onSuccess(JSONObject result) {
				answer[0] = result;
			}
		});
		TestSupport.idleUntil(() -> answer[0] != null);
		return answer[0];
	}
}
