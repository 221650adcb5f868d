/*
 * Robolectric tests that build adapter rows and the attribute dialog directly. They read back
 * texts, visibilities and the cart that TinyDB keeps under cartList. Menu tests start
 * ActivityMenuItems through startMenu. With order mode "1" in both the intent and the adapter,
 * clicking a row's image opens the attribute dialog. dialog() and click() reach that dialog as the
 * newest child of the activity's content view, and click() idles the main looper after each click.
 */
package com.veldavan.orderapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;
import com.veldavan.orderapp.views.AutoGridLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** What the store and menu rows show, the attribute dialog's prices and cart, and the grid's columns. */
@RunWith(RobolectricTestRunner.class)
public class AdapterRulesTest {

	/**
	 * Two attribute groups, each listing its handles, a default handle, and ';'-separated names
	 * and units in the same order. Handle 13 reads as "Small" with unit " bowl", and handle 8 as
	 * "Mild" with unit " soup".
	 */
	private static final String HANDLES = "{\"handles\":["
			+ "{\"Group_Handle\":\"12;13\",\"Default_Handle\":\"12\",\"Language_Content_en\":\"Large;Small\",\"Language_Unit_en\":\" bowl; bowl\"},"
			+ "{\"Group_Handle\":\"7;8\",\"Default_Handle\":\"7\",\"Language_Content_en\":\"Spicy;Mild\",\"Language_Unit_en\":\" soup; soup\"}]}";
	/**
	 * Each price is keyed by one handle from each group, joined in ascending order. The defaults
	 * 12 and 7 give "7;12" and 150; choosing 13 gives "7;13" and 170; choosing 13 and 8 gives
	 * "8;13" and 190.
	 */
	private static final String PRICES = "{\"prices\":[{\"Group_Handle\":\"7;12\",\"Change_Price\":\"150.0000\"},"
			+ "{\"Group_Handle\":\"7;13\",\"Change_Price\":\"170.0000\"},{\"Group_Handle\":\"8;13\",\"Change_Price\":\"190.0000\"}]}";

	private ActivityMenuItems menu;
	private ListView parent;

	@Before
	public void setUp() {
		// Registers Picasso's content provider, which Picasso relies on for its context, before
		// any row loads an image.
		Robolectric.setupContentProvider(PicassoProvider.class);
	}

	@Test
	public void storeRowShowsWaitTimeAndLastTimeOnlyWhenOpen() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		// Wait values are a number, -1, the word Full, and a number with no last time. Only the
		// first should show its last time.
		List<ItemRecent> stores = Arrays.asList(store("15", "12:30"), store("-1", "12:40"), store("Full", "12:50"),
				store("5", ""));
		AdapterRecent adapter = new AdapterRecent(activity, R.layout.lsv_item_recent, stores, 0);
		ListView list = new ListView(activity);

		View row = adapter.getView(0, null, list);
		// Distance and wait text are formatted from the raw "1.5" and "15".
		assertEquals("Distance 1.5 km", text(row, R.id.news_distance));
		assertEquals("Wait 15 min", text(row, R.id.news_wait_number));
		assertEquals("12:30", text(row, R.id.news_ltnt));
		assertEquals(View.VISIBLE, row.findViewById(R.id.news_ltnt).getVisibility());

		adapter.getView(1, row, list);
		assertEquals("Closed", text(row, R.id.news_wait_number));
		assertEquals(View.GONE, row.findViewById(R.id.news_ltnt).getVisibility());

		// Each case first redraws position 0 into the same row to make the last-time view visible
		// again. The next call must then hide it, which shows the adapter resets recycled rows.
		adapter.getView(0, row, list);
		adapter.getView(2, row, list);
		assertEquals("Full", text(row, R.id.news_wait_number));
		assertEquals(View.GONE, row.findViewById(R.id.news_ltnt).getVisibility());

		adapter.getView(0, row, list);
		adapter.getView(3, row, list);
		assertEquals("Wait 5 min", text(row, R.id.news_wait_number));
		assertEquals(View.GONE, row.findViewById(R.id.news_ltnt).getVisibility());
	}

	@Test
	public void menuRowPriceTextFollowsPriceAndPieces() {
		startMenu("0");
		// item() takes price, piece count and unit for each of the three prices, in that order.
		AdapterMenuItem adapter = new AdapterMenuItem(menu, R.layout.lsv_item_menu,
				Arrays.asList(item("120", "0", "", "80", "-1", "bowl", "50", "2", "pcs"),
						item("0", "0", "", "0", "0", "", "0", "0", "")), "0", 0);

		// Pieces 0 with no unit shows the price alone. Pieces -1 shows price and unit. Pieces 2
		// shows price, count and unit.
		View row = adapter.getView(0, null, parent);
		assertEquals("NT$120", text(row, R.id.price1));
		assertEquals("NT$80 / bowl", text(row, R.id.price2));
		assertEquals("NT$50 / 2 pcs", text(row, R.id.price3));
		assertEquals(View.VISIBLE, row.findViewById(R.id.price3).getVisibility());

		// An all-zero item drawn into the same row must clear the first two prices and hide the
		// third.
		adapter.getView(1, row, parent);
		assertEquals("", text(row, R.id.price1));
		assertEquals("", text(row, R.id.price2));
		assertEquals(View.GONE, row.findViewById(R.id.price3).getVisibility());
	}

	@Test
	public void attributePricesAreFoundByAscendingHandles() {
		View row = orderRow();
		// The dialog opens with the defaults 12 and 7 selected, so the title shows the "7;12"
		// price.
		row.findViewById(R.id.news_image).performClick();
		assertEquals("Noodles\nNT$150", text(dialog(), R.id.attr_title));

		// opt12 picks handle 13 in the first group; opt22 then picks handle 8 in the second.
		click(R.id.opt12);
		assertEquals("Noodles\nNT$170", text(dialog(), R.id.attr_title));
		click(R.id.opt22);
		assertEquals("Noodles\nNT$190", text(dialog(), R.id.attr_title));
		click(R.id.ok);

		// The cart line keeps the final choice's price and handles, with each name built from
		// content plus unit.
		ItemCart line = cart().get(0);
		assertEquals("Noodles 190 13 Small bowl 8 Mild soup", line.getItemName() + " " + line.getUnitPrice() + " "
				+ line.getAttr1ID() + " " + line.getAttr1Name() + " " + line.getAttr2ID() + " " + line.getAttr2Name());
	}

	@Test
	public void sameChoiceRaisesQuantityAndAnotherAddsARow() {
		View row = orderRow();
		// The first OK adds quantity 1 at the defaults. The second, raised once with cart_plus,
		// matches that line and brings it to 3. The third uses handle 13, differs, and becomes a
		// new line.
		row.findViewById(R.id.news_image).performClick();
		click(R.id.ok);
		row.findViewById(R.id.news_image).performClick();
		click(R.id.cart_plus);
		click(R.id.ok);
		row.findViewById(R.id.news_image).performClick();
		click(R.id.opt12);
		click(R.id.ok);

		List<ItemCart> cart = cart();
		assertEquals(2, cart.size());
		assertEquals("K1 12 7 3 150", cart.get(0).getItemID() + " " + cart.get(0).getAttr1ID() + " "
				+ cart.get(0).getAttr2ID() + " " + cart.get(0).getQty() + " " + cart.get(0).getUnitPrice());
		assertEquals("13 7 1 170", cart.get(1).getAttr1ID() + " " + cart.get(1).getAttr2ID() + " "
				+ cart.get(1).getQty() + " " + cart.get(1).getUnitPrice());
		// The toolbar counter sums quantities across lines: 3 + 1 = 4.
		assertEquals("4", ((TextView) menu.findViewById(R.id.ab_custom_card_counter)).getText().toString());
	}

	@Test
	public void gridColumnsFollowWidthAndColumnWidth() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		AutoGridLayout grid = new AutoGridLayout(activity,
				Robolectric.buildAttributeSet().addAttribute(R.attr.columnWidth, "100px").build());
		// Columns are the width less padding divided by the column width, rounded down and never
		// below one. (520 − 40) / 100 = 4.8 gives 4; (90 − 40) / 100 gives 0, raised to 1. Without
		// a column width, the columnCount attribute stands.
		grid.setPadding(20, 0, 20, 0);
		assertEquals(4, measure(grid, 520));
		assertEquals(1, measure(grid, 90));

		AttributeSet noWidth = Robolectric.buildAttributeSet().addAttribute(android.R.attr.columnCount, "3").build();
		assertEquals(3, measure(new AutoGridLayout(activity, noWidth), 540));
	}

	/**
	 * Measures with an exact width and an unbounded height, then reads the column count set during
	 * measuring.
	 */
	private static int measure(AutoGridLayout grid, int width) {
		grid.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return grid.getColumnCount();
	}

	private void startMenu(String orderMode) {
		Intent intent = new Intent().putExtra("ORDER_MODE", orderMode).putExtra("STORE_ID", "5")
				.putExtra("STORE_NAME", "Main St");
		menu = Robolectric.buildActivity(ActivityMenuItems.class, intent).setup().get();
		// The activity's own menu list serves as the rows' parent view.
		parent = menu.findViewById(R.id.lsv_menu_item);
	}

	private View orderRow() {
		startMenu("1");
		// One item carrying both JSON blobs, built in order mode "1" so its image opens the
		// attribute dialog.
		ItemNewsList noodles = item("100", "0", "", "0", "0", "", "0", "0", "");
		noodles.setHandles(HANDLES);
		noodles.setPrices(PRICES);
		AdapterMenuItem adapter = new AdapterMenuItem(menu, R.layout.lsv_item_menu,
				new ArrayList<>(Arrays.asList(noodles)), "1", 0);
		return adapter.getView(0, null, parent);
	}

	private View dialog() {
		// The dialog is taken to be the last child added to the activity's content view.
		ViewGroup content = menu.findViewById(android.R.id.content);
		return content.getChildAt(content.getChildCount() - 1);
	}

	private void click(int id) {
		dialog().findViewById(id).performClick();
		// Idling lets anything the click posts run before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<ItemCart> cart() {
		// Reads back the list stored under cartList; an absent key gives an empty list.
		return new TinyDB(menu).getListObject("cartList", ItemCart.class);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static ItemRecent store(String wait, String lastTime) {
		ItemRecent store = new ItemRecent();
		store.setNewsDis("1.5");
		store.setWaitTime(wait);
		store.setLastTime(lastTime);
		store.setNewsImage("s.jpg");
		return store;
	}

	private static ItemNewsList item(String... prices) {
		ItemNewsList item = new ItemNewsList();
		item.setKioskID("K1");
		item.setNewsHeading_en("Noodles");
		item.setNewsImage("n.jpg");
		item.setBindSp("");
		item.setPrice1(prices[0]);
		item.setPcs1(prices[1]);
		item.setUnit1(prices[2]);
		item.setPrice2(prices[3]);
		item.setPcs2(prices[4]);
		item.setUnit2(prices[5]);
		item.setPrice3(prices[6]);
		item.setPcs3(prices[7]);
		item.setUnit3(prices[8]);
		return item;
	}
}
