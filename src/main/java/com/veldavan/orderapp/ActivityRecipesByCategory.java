/*
 * Lists menu categories, either of one store's kiosk menu or of the plain menu, and opens a
 * category's items on tap. onCreate reads the order mode and store from the intent, titles the
 * toolbar by mode, and asks VolleyUtils for the categories. mGetCategoryCallback then fills mItems
 * and sets the adapter. The click listener reads mItems by row position, so mItems must stay in
 * the same order as the rows the adapter shows.
 */
package com.veldavan.orderapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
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
 * Menu categories. ORDER_MODE "1" shows the kiosk menu of STORE_ID for a to-go order; without
 * ORDER_MODE ("0") the plain menu is browsed. A tap opens the category's items in ActivityMenuItems.
 */
public class ActivityRecipesByCategory extends AppCompatActivity {

	String mOrderMode, mStoreID, mStoreName;
	ListView mListView;
	/**
	 * The callback appends to this list and the click listener reads it by row position, so both
	 * see the same list.
	 */
	ArrayList<ItemNewsList> mItems = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recipes_by_category);

		Intent intent = getIntent();
		mOrderMode = intent.hasExtra("ORDER_MODE") ? intent.getStringExtra("ORDER_MODE") : "0";
		mStoreID = intent.getStringExtra("STORE_ID");
		mStoreName = intent.getStringExtra("STORE_NAME");

		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.findViewById(R.id.number_info).setVisibility(View.GONE);
		toolbar.findViewById(R.id.order_review).setVisibility(View.GONE);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);
			// In order mode the title is the store name, " - " and the to-go string; otherwise it
			// is the menu screen name.
			toolbar_title.setText(mOrderMode.equals("1") ? mStoreName + " - " + getString(R.string.title_togo) : getString(R.string.screen_menu));
			getSupportActionBar().setTitle("");
		}

		mListView = findViewById(R.id.lsv_category);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The category id and title reach ActivityMenuItems through static JsonConfig
				// fields, not extras. parseInt throws NumberFormatException when the cid is not a
				// whole number.
				JsonConfig.CATEGORY_IDD = Integer.parseInt(mItems.get(position).getCId());
				JsonConfig.CATEGORY_TITLE = mItems.get(position).getNewsHeading();
				Intent intent = new Intent(getApplicationContext(), ActivityMenuItems.class);
				// The mode and store travel on as extras, so the items screen loads from the same
				// store and mode.
				intent.putExtra("ORDER_MODE", mOrderMode);
				intent.putExtra("STORE_ID", mStoreID);
				intent.putExtra("STORE_NAME", mStoreName);
				startActivity(intent);
			}
		});

		if (mOrderMode.equals("1")) {
			// The category argument is null here, where ActivityMenuItems passes the chosen
			// category id.
			VolleyUtils.Companion.getInstance(this).getKioskMenuData(mStoreID, null, "3", mGetCategoryCallback);
		} else {
			VolleyUtils.Companion.getInstance(this).getMenuData(null, mGetCategoryCallback);
		}
	}

	private VolleyUtils.IHttpCallback mGetCategoryCallback = new VolleyUtils.IHttpCallback() {
		@Override
		public void onSuccess(JSONObject response) {
			if (response == null) {
				return;
			}
			try {
				JSONArray json = response.getJSONArray(JsonConfig.CATEGORY_ARRAY_NAME);
				for (int i = 0; i < json.length(); i++) {
					JSONObject objJson = json.getJSONObject(i);
					ItemNewsList objItem = new ItemNewsList();
					// getString throws on any missing key, so one incomplete category ends the
					// loop. The categories parsed before it are still shown.
					objItem.setCId(objJson.getString(JsonConfig.CATEGORY_CID));
					objItem.setNewsHeading(objJson.getString(JsonConfig.CATEGORY_NAME));
					objItem.setNewsImage(objJson.getString(JsonConfig.CATEGORY_IMAGE));
					mItems.add(objItem);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The adapter gets the same mItems the click listener indexes, so a tapped position
			// maps to its category.
			mListView.setAdapter(new AdapterNewsByCategory(ActivityRecipesByCategory.this,
					R.layout.lsv_item_category, mItems, mOrderMode.equals("1") ? 1 : 0));
		}

		@Override
		public void onError(@NotNull VolleyError error) {
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow closes this screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
