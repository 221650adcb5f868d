/*
 * Robolectric tests walk the ordering path: picking a store, browsing categories and items with
 * their pictures and attributes, adding to the cart, editing and sending the cart, handling a
 * reply without an order id, and showing the order review with its QR code and bill. The cart and
 * the sent order live in TinyDB under "cartList", "sentOrderList", "sentOrderNo" and related keys,
 * which the tests seed before building a screen and read back afterwards. openCategory opens the
 * category list, waits for a loaded picture, taps a category and hands on the items intent. The
 * row and clickOk helpers wait for list rows and confirm the latest dialog.
 */
package com.veldavan.orderapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.squareup.picasso.PicassoProvider;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {

	@Before
	public void setUp() {
		TestSupport.startBackend();
		// Picasso's default instance takes its context from PicassoProvider, so the provider must
		// exist before any screen loads pictures.
		Robolectric.setupContentProvider(PicassoProvider.class);
	}

	/** Pick a store, a kiosk category, an item with its default attribute; the cart holds it. */
	@Test
	public void toGoOrderAddsTheChosenItemToTheCart() {
		Intent start = new Intent().putExtra("CATEGORY_ITEM_STORE_ID", new String[] {"0001", "0003", "0005"})
				.putExtra("CATEGORY_ITEM_NEWSHEADING", new String[] {"Xinyi", "Zhongshan", "Tianmu"}).putExtra("GCM_ID", "t-j17");
		ActivityOrderPickStore pick = Robolectric.buildActivity(ActivityOrderPickStore.class, start).setup().get();
		TextView store = pick.findViewById(R.id.textStore);
		// Of the three stores, the second is preselected. Tapping the store text and then store1
		// switches to Xinyi.
		assertEquals("Zhongshan", store.getText().toString());
		store.performClick();
		pick.findViewById(R.id.store1).performClick();
		assertEquals("Xinyi", store.getText().toString());
		pick.findViewById(R.id.BtnNext).performClick();
		// Next asks for confirmation, and only after OK does the category screen start with
		// ORDER_MODE 1 for store 0001.
		clickOk();
		Intent categories = shadowOf(pick).getNextStartedActivity();
		assertEquals("1 0001", categories.getStringExtra("ORDER_MODE") + " " + categories.getStringExtra("STORE_ID"));

		Intent items = openCategory(categories, 0, "Dumplings", 0xFFB23A48);
		assertEquals("1", items.getStringExtra("ORDER_MODE"));
		ActivityMenuItems menu = Robolectric.buildActivity(ActivityMenuItems.class, items).setup().get();
		View row = row(menu, R.id.lsv_menu_item, 0);
		assertEquals("Pork Soup Dumplings", ((TextView) row.findViewById(R.id.title)).getText().toString());
		// The list shows the base price per 5 pieces, while the attribute panel opened below shows
		// NT$250 for the default attribute.
		assertEquals("NT$130 / 5 pcs", ((TextView) row.findViewById(R.id.price1)).getText().toString());
		row.findViewById(R.id.news_image).performClick();
		assertEquals("Pork Soup Dumplings\nNT$250", ((TextView) menu.findViewById(R.id.attr_title)).getText().toString());
		// The quantity starts at 1, so one plus gives 2, which is the count the cart entry and the
		// toolbar counter report.
		menu.findViewById(R.id.cart_plus).performClick();
		menu.findViewById(R.id.ok).performClick();

		ArrayList<ItemCart> cart = new TinyDB(menu).getListObject("cartList", ItemCart.class);
		ItemCart item = cart.get(0);
		assertEquals(1, cart.size());
		// The entry keeps the attribute price 250, not the list price 130, along with attribute id
		// "12".
		assertEquals(Arrays.asList("P101", "Pork Soup Dumplings", 2, 250, "12"),
				Arrays.asList(item.getItemID(), item.getItemName(), item.getQty(), item.getUnitPrice(), item.getAttr1ID()));
		assertEquals("2", ((TextView) menu.findViewById(R.id.ab_custom_card_counter)).getText().toString());
		menu.findViewById(R.id.ab_custom_card).performClick();
		Intent cartIntent = shadowOf(menu).getNextStartedActivity();
		assertEquals(CartActivity.class.getName(), cartIntent.getComponent().getClassName());
		assertEquals("0001 Xinyi", cartIntent.getStringExtra("STORE_ID") + " " + cartIntent.getStringExtra("STORE_NAME"));
	}

	/** The plain menu, from MainActivity's refresh item: prices and special icons, no cart. */
	@Test
	public void menuBrowsingShowsPricesAndSpecialIconsWithoutCart() {
		// Without store extras the categories open in browsing mode, and the items come with
		// ORDER_MODE "0".
		Intent items = openCategory(new Intent().putExtra("GCM_ID", "t-j18"), 1, "Drinks", 0xFF1F6F8B);
		assertEquals("0", items.getStringExtra("ORDER_MODE"));
		ActivityMenuItems menu = Robolectric.buildActivity(ActivityMenuItems.class, items).setup().get();
		assertEquals("Drinks", ((TextView) menu.findViewById(R.id.toolbar_title)).getText().toString());
		assertEquals(View.GONE, menu.findViewById(R.id.ab_custom_card).getVisibility());
		View tea = row(menu, R.id.lsv_menu_item, 0);
		View wine = row(menu, R.id.lsv_menu_item, 1);
		assertEquals("NT$60 / cup", ((TextView) tea.findViewById(R.id.price1)).getText().toString());
		assertEquals("Shaoxing Wine", ((TextView) wine.findViewById(R.id.title)).getText().toString());
		assertEquals("NT$380 / bottle", ((TextView) wine.findViewById(R.id.price1)).getText().toString());
		// The tea row has no special icons, while the wine row has one.
		assertEquals(0, ((ViewGroup) tea.findViewById(R.id.sp_icon_container)).getChildCount());
		assertEquals(1, ((ViewGroup) wine.findViewById(R.id.sp_icon_container)).getChildCount());
		wine.findViewById(R.id.news_image).performClick();
		// In browsing mode, tapping the picture opens no attribute panel.
		assertNull(menu.findViewById(R.id.attr_title));
	}

	/** +/-, delete at 0 after confirm, swipe to delete, total, send; then the order review opens. */
	@Test
	public void cartChangesQuantitiesDeletesAndSendsTheOrder() {
		TinyDB db = new TinyDB(RuntimeEnvironment.getApplication());
		db.putListObject("cartList", new ArrayList<>(Arrays.asList(
				new ItemCart("p101.jpg", "P101", "Pork Soup Dumplings", 1, 250, "12", "10 pcs", "", "", "", ""),
				new ItemCart("p102.jpg", "P102", "Spicy Wontons", 2, 220, "32", "14 pcs", "5", "Mild spice", "", ""),
				new ItemCart("d201.jpg", "D201", "Oolong Tea", 1, 60, "", "", "", "", "", ""))));
		Intent start = new Intent().putExtra("STORE_ID", "0001").putExtra("STORE_NAME", "Xinyi");
		CartActivity cart = Robolectric.buildActivity(CartActivity.class, start).setup().get();
		TextView total = cart.findViewById(R.id.cart_total);
		// 1 x 250 + 2 x 220 + 1 x 60 = 750.
		assertEquals("NT$750", total.getText().toString());

		row(cart, android.R.id.list, 0).findViewById(R.id.list_item_cart_image_plus).performClick();
		// Plus on the first row: 2 x 250 + 440 + 60 = 1000.
		assertEquals("NT$1000", total.getText().toString());
		assertEquals(2, db.getListObject("cartList", ItemCart.class).get(0).getQty());
		row(cart, android.R.id.list, 0).findViewById(R.id.list_item_cart_image_minus).performClick();
		// Two minus taps take the quantity 2 to 1 to 0. At 0 the row stays, and so does NT$750,
		// until the delete is confirmed. Then 440 + 60 = 500.
		row(cart, android.R.id.list, 0).findViewById(R.id.list_item_cart_image_minus).performClick();
		assertEquals("NT$750", total.getText().toString());
		clickOk();
		assertEquals("NT$500", total.getText().toString());

		ListView list = cart.findViewById(android.R.id.list);
		View first = row(cart, android.R.id.list, 0);
		// The swipe runs along the vertical middle of the first row, now the wontons.
		float y = first.getTop() + first.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Each step gives the action, a time offset and the x position: down at 10, move to 150
		// after 150 ms, up at 300 after 300 ms. This horizontal drag deletes the row and leaves
		// only the tea at 60.
		for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 150}, {MotionEvent.ACTION_UP, 300}}) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + step[1], step[0], step[1], y, 0));
		}
		assertEquals("NT$60", total.getText().toString());
		assertEquals("D201", db.getListObject("cartList", ItemCart.class).get(0).getItemID());

		cart.findViewById(R.id.send_order).performClick();
		clickOk();
		TestSupport.idleUntil(() -> shadowOf(cart).peekNextStartedActivity() != null);
		Intent review = shadowOf(cart).getNextStartedActivity();
		assertEquals(OrderReviewActivity.class.getName(), review.getComponent().getClassName());
		// The sent order number is the store id followed by four digits, and the sent date is
		// today's.
		assertTrue(db.getString("sentOrderNo"), db.getString("sentOrderNo").matches("0001\\d{4}"));
		assertEquals(DateFormat.format("yyyy-MM-dd", new Date()).toString(), db.getString("sentOrderDate"));
		// After sending, the cart is empty and its last item has moved to "sentOrderList".
		assertEquals(0, db.getListObject("cartList", ItemCart.class).size());
		assertEquals("Oolong Tea", db.getListObject("sentOrderList", ItemCart.class).get(0).getItemName());
	}

	/** A reply without an order id keeps the cart, shows the failure and opens no review. */
	@Test
	public void orderReplyWithoutOrderIdKeepsTheCart() throws Exception {
		TinyDB db = new TinyDB(RuntimeEnvironment.getApplication());
		db.putListObject("cartList", new ArrayList<>(Arrays.asList(new ItemCart("d201.jpg", "D201", "Oolong Tea", 1, 60, "", "", "", "", "", ""))));
		CartActivity cart = Robolectric.buildActivity(CartActivity.class,
				new Intent().putExtra("STORE_ID", "0001").putExtra("STORE_NAME", "Xinyi")).setup().get();
		// Builds the private inner MyTask for this activity by reflection and calls onPostExecute
		// with a reply lacking an order id, so no request is made.
		Constructor<?> task = Class.forName(CartActivity.class.getName() + "$MyTask").getDeclaredConstructor(CartActivity.class);
		task.setAccessible(true);
		Method done = task.getDeclaringClass().getDeclaredMethod("onPostExecute", String.class);
		done.setAccessible(true);
		done.invoke(task.newInstance(cart), "{\"error\":\"busy\"}");
		assertEquals(1, db.getListObject("cartList", ItemCart.class).size());
		assertNull(shadowOf(cart).getNextStartedActivity());
		// The cart is kept, nothing is started, and this exact toast text is shown.
		assertEquals("網路連線失敗，請稍後再試!!", ShadowToast.getTextOfLatestToast());
	}

	/** The review shows the order's QR code and the bill of the sent items. */
	@Test
	public void orderReviewShowsQrCodeAndBill() throws Exception {
		TinyDB db = new TinyDB(RuntimeEnvironment.getApplication());
		db.putListObject("sentOrderList", new ArrayList<>(Arrays.asList(
				new ItemCart("p101.jpg", "P101", "Pork Soup Dumplings", 2, 250, "12", "10 pcs", "", "", "", ""),
				new ItemCart("d201.jpg", "D201", "Tea #2 (100% oolong)", 1, 60, "", "", "", "", "", ""))));
		// Two of the first item and one of the second make a bill of 500 + 60 = 560.
		db.putString("sentOrderNo", "00030042");
		db.putString("sentOrderStoreName", "Zhongshan");
		OrderReviewActivity review = Robolectric.buildActivity(OrderReviewActivity.class,
				new Intent().putExtra("FLAG", "1")).setup().get();

		Bitmap qr = ((BitmapDrawable) ((ImageView) review.findViewById(R.id.order_qrcode_image)).getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		// Reads the ARGB pixels that ZXing's RGBLuminanceSource needs in order to decode the
		// bitmap back to text.
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
		// Semicolon-separated fields with the order number in the fourth place, followed by three
		// two-digit fields.
		assertTrue(text, text.matches("02;tw;0;00030042;\\d\\d;\\d\\d;\\d\\d"));

		// WebView reads data that is not Base64 as a URL, where '#' and '%' are syntax
		ShadowWebView.LoadData page = shadowOf((WebView) review.findViewById(R.id.order_detail)).getLastLoadData();
		assertEquals("base64", page.encoding);
		String bill = new String(java.util.Base64.getDecoder().decode(page.data), StandardCharsets.UTF_8);
		assertTrue(bill.contains("Tea #2 (100% oolong)"));
		// An item's attribute label is printed in parentheses after its name.
		assertTrue(bill.contains("Pork Soup Dumplings(10 pcs)"));
		// Each line reads unit price x quantity = line total.
		assertTrue(bill.contains("$250 x 2 = $500"));
		assertTrue(bill.contains("$60 x 1 = $60"));
		assertTrue(bill.contains("NT$560"));

		Robolectric.buildActivity(OrderReviewActivity.class).setup().get().onBackPressed(); // no FLAG: back to the main screen
		assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Opens ActivityRecipesByCategory with these extras, waits for the category's picture (of this colour)
	 * from the backend stand-in in place of the placeholder, taps the category and returns the items intent.
	 */
	private static Intent openCategory(Intent extras, int position, String title, int pictureColour) {
		ActivityRecipesByCategory categories = Robolectric.buildActivity(ActivityRecipesByCategory.class,
				extras.setClass(RuntimeEnvironment.getApplication(), ActivityRecipesByCategory.class)).setup().get();
		ListView list = categories.findViewById(R.id.lsv_category);
		TestSupport.idleUntil(() -> list.getAdapter() != null);
		// The backend supplies two categories, and positions 0 and 1 are used by the tests.
		assertEquals(2, list.getAdapter().getCount());
		ImageView picture = row(categories, R.id.lsv_category, position).findViewById(R.id.news_image);
		// Picasso hands a loaded picture over after a delay on Robolectric's clock, so the clock is advanced
		TestSupport.idleUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// Pixel (2, 2) takes the expected colour only once the loaded picture has replaced the
			// placeholder.
			return ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(2, 2) == pictureColour;
		});
		shadowOf(list).performItemClick(position);
		// The tap stores the category title in the static JsonConfig.CATEGORY_TITLE, which the
		// items screen can read.
		assertEquals(title, JsonConfig.CATEGORY_TITLE);
		Intent items = shadowOf(categories).getNextStartedActivity();
		assertEquals(ActivityMenuItems.class.getName(), items.getComponent().getClassName());
		return items;
	}

	private static void clickOk() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the dialog's button posted before the caller checks
		// its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The shown row at this position of the activity's list, once the list has it. */
	private static View row(Activity activity, int listId, int position) {
		ListView list = activity.findViewById(listId);
		// getChildAt counts the rows on screen, which equal adapter positions only while the list
		// is scrolled to the top.
		TestSupport.idleUntil(() -> list.getChildCount() > position);
		return list.getChildAt(position);
	}
}
