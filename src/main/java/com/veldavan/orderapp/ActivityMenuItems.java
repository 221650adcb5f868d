/*
 * Lists the items of one menu category and, in order mode, adds a toolbar cart. onCreate reads the
 * order mode and store from the intent and sets up the toolbar. It then asks VolleyUtils for
 * either the store's kiosk menu or the plain menu of the category, and mGetItemsCallback turns the
 * answer into ItemNewsList rows for AdapterMenuItem. The category id and title are not extras but
 * static JsonConfig fields, which ActivityRecipesByCategory sets before starting this screen.
 */
package com.veldavan.orderapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.VolleyError;
import com.veldavan.orderapp.utils.VolleyUtils;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Items of the category JsonConfig.CATEGORY_IDD. In ORDER_MODE "1" they come from the kiosk menu of
 * STORE_ID, AdapterMenuItem adds them to the TinyDB "cartList", and the toolbar cart shows the
 * total quantity and opens CartActivity.
 */
public class ActivityMenuItems extends AppCompatActivity {

	/**
	 * The order mode is "1" for ordering, else "0". STORE_ID and STORE_NAME are only passed on to
	 * CartActivity or used for the kiosk request.
	 */
	String mOrderMode, mStoreID, mStoreName;
	ListView mListView;
	TextView mAbCartCounter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_items);

		Intent intent = getIntent();
		// An absent ORDER_MODE extra counts as "0", browse only.
		mOrderMode = intent.hasExtra("ORDER_MODE") ? intent.getStringExtra("ORDER_MODE") : "0";
		mStoreID = intent.getStringExtra("STORE_ID");
		mStoreName = intent.getStringExtra("STORE_NAME");

		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.findViewById(R.id.number_info).setVisibility(View.GONE);
		toolbar.findViewById(R.id.order_review).setVisibility(View.GONE);
		View cart = toolbar.findViewById(R.id.ab_custom_card);
		mAbCartCounter = toolbar.findViewById(R.id.ab_custom_card_counter);
		cart.setVisibility(mOrderMode.equals("1") ? View.VISIBLE : View.GONE);
		// The counter copies the cart's visibility, so both show only in order mode "1".
		mAbCartCounter.setVisibility(cart.getVisibility());
		cart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), CartActivity.class);
				intent.putExtra("STORE_ID", mStoreID);
				intent.putExtra("STORE_NAME", mStoreName);
				startActivity(intent);
			}
		});
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);
			toolbar_title.setText(JsonConfig.CATEGORY_TITLE);
			getSupportActionBar().setTitle("");
		}

		mListView = findViewById(R.id.lsv_menu_item);
		// CATEGORY_IDD is static and must be set by the opening screen before this activity
		// starts.
		String cid = String.valueOf(JsonConfig.CATEGORY_IDD);
		if (mOrderMode.equals("1")) {
			// Order mode reads the store's kiosk menu with the extra argument "3" as passed.
			// Browse mode reads the plain menu of the category.
			VolleyUtils.Companion.getInstance(this).getKioskMenuData(mStoreID, cid, "3", mGetItemsCallback);
		} else {
			VolleyUtils.Companion.getInstance(this).getMenuData(cid, mGetItemsCallback);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The cart may have changed in CartActivity.
		refreshCartCounter();
	}

	/**
	 * Shows the total quantity of the TinyDB "cartList" on the toolbar cart.
	 */
	public void refreshCartCounter() {
		// The counter sums quantities, not lines, so lines of 2 and 3 show 5. An empty cartList
		// shows 0.
		int count = 0;
		for (ItemCart item : new TinyDB(this).getListObject("cartList", ItemCart.class)) {
			count += item.getQty();
		}
		mAbCartCounter.setText(String.valueOf(count));
	}

	private VolleyUtils.IHttpCallback mGetItemsCallback = new VolleyUtils.IHttpCallback() {
		@Override
		public void onSuccess(JSONObject response) {
			// A null answer sets no adapter, so the list stays empty.
			if (response == null) {
				return;
			}
			// A new list per answer, so the rows are replaced rather than appended to.
			ArrayList<ItemNewsList> items = new ArrayList<>();
			try {
				JSONArray json = response.getJSONArray(JsonConfig.CATEGORY_ARRAY_NAME);
				for (int i = 0; i < json.length(); i++) {
					// The kiosk menu carries handles, prices and kiosk_id, the plain menu need not:
					// optString gives "" for what an answer leaves out.
					JSONObject objJson = json.getJSONObject(i);
					ItemNewsList objItem = new ItemNewsList();
					objItem.setNid(objJson.optString(JsonConfig.CATEGORY_ITEM_CAT_ID));
					objItem.setNewsHeading(objJson.optString(JsonConfig.CATEGORY_ITEM_NEWSHEADING));
					objItem.setNewsHeading_en(objJson.optString("news_heading_en"));
					objItem.setNewsHeading_ja(objJson.optString("news_heading_ja"));
					objItem.setNewsHeading_ko(objJson.optString("news_heading_ko"));
					objItem.setNewsDescription(objJson.optString(JsonConfig.CATEGORY_ITEM_NEWSDESCRI));
					objItem.setNewsDescription_en(objJson.optString("news_description_en"));
					objItem.setNewsDescription_ja(objJson.optString("news_description_ja"));
					objItem.setNewsDescription_ko(objJson.optString("news_description_ko"));
					objItem.setNewsImage(objJson.optString(JsonConfig.CATEGORY_ITEM_NEWSIMAGE));
					objItem.setPrice1(objJson.optString("price_1"));
					objItem.setPrice2(objJson.optString("price_2"));
					objItem.setPrice3(objJson.optString("price_3"));
					objItem.setPcs1(objJson.optString("pcs_1"));
					objItem.setPcs2(objJson.optString("pcs_2"));
					objItem.setPcs3(objJson.optString("pcs_3"));
					objItem.setUnit1(objJson.optString("unit_1"));
					objItem.setUnit2(objJson.optString("unit_2"));
					objItem.setUnit3(objJson.optString("unit_3"));
					objItem.setBindSp(objJson.optString("bind_sp"));
					objItem.setHandles(objJson.optString("handles"));
					objItem.setPrices(objJson.optString("prices"));
					objItem.setKioskID(objJson.optString("kiosk_id"));
					items.add(objItem);
				}
			} catch (JSONException e) {
				// On a JSON error the rows parsed before it are kept and still shown. A missing
				// array key gives an empty list.
				e.printStackTrace();
			}
			// The order mode goes to AdapterMenuItem with the parsed rows; the trailing 0 is
			// passed as is.
			mListView.setAdapter(new AdapterMenuItem(ActivityMenuItems.this, R.layout.lsv_item_menu, items, mOrderMode, 0));
		}

		@Override
		public void onError(@NotNull VolleyError error) {
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow closes this screen and returns to whatever started it.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
