/*
 * Fetches the store list and shows it with a distance per store. onCreateView wires the row click,
 * requests the fine-location permission if it is missing, and starts the request without waiting
 * for the answer. mGetStoreCallback parses each store twice, as an ItemRecent row and as a
 * StoreBaseInfo. It sorts each list by its own type's ordering. A row tap passes every store's
 * fields to ActivityDetail as parallel arrays, with the tapped position as the index.
 */
package com.veldavan.orderapp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.veldavan.orderapp.object.StoreBaseInfo;
import com.veldavan.orderapp.utils.LangUtils;
import com.veldavan.orderapp.utils.VolleyUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The store list of the main screen: the stores of api.php for the language number, nearest
 * first. Without a last known location the server's news_dis is shown. It also fills
 * MainActivity.storeList, and a row tap opens the store in ActivityDetail.
 */
public class FragmentRecentRecipes extends Fragment {

	/**
	 * Request code that tags the location permission request.
	 */
	private static final int GPS_PERMISSION_REQUEST = 1;
	// ActivityDetail reads these arrays, index by index in the order of the list.
	private static final String[] DETAIL_KEYS = {"CATEGORY_ITEM_CID", "CATEGORY_ITEM_NAME",
			"CATEGORY_ITEM_IMAGE", "CATEGORY_ITEM_CAT_ID", "CATEGORY_ITEM_NEWSIMAGE",
			"CATEGORY_ITEM_NEWSHEADING", "CATEGORY_ITEM_NEWSDESCRI", "CATEGORY_ITEM_NEWSDATE",
			"CATEGORY_ITEM_ADDRESS", "CATEGORY_ITEM_PHONE", "CATEGORY_ITEM_LAT", "CATEGORY_ITEM_LNG",
			"CATEGORY_ITEM_NUM_1", "CATEGORY_ITEM_NUM_2", "CATEGORY_ITEM_NUM_3", "CATEGORY_ITEM_NUM_4",
			"CATEGORY_ITEM_STORE_ID"};
	ListView mListView;
	/**
	 * Replaced as a whole by each answer and read by the click listener at tap time. Its order is
	 * the sorted order the adapter shows.
	 */
	ArrayList<ItemRecent> mItems = new ArrayList<>();

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_recent_recipes, container, false);
		mListView = view.findViewById(R.id.lsv_recent);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// arrays[k][j] holds field k of store j; for example, arrays[0][2] is the cid of
				// the third row. ActivityDetail can then pick one store out of every array by
				// POSITION.
				String[][] arrays = new String[DETAIL_KEYS.length][mItems.size()];
				for (int j = 0; j < mItems.size(); j++) {
					ItemRecent item = mItems.get(j);
					// This order must match DETAIL_KEYS one to one, so a new field needs an entry
					// in both lists at the same place.
					String[] values = {item.getCId(), item.getCategoryName(), item.getCategoryImage(),
							item.getCatId(), item.getNewsImage(), item.getNewsHeading(),
							item.getNewsDescription(), item.getNewsDate(), item.getNewsAddress(),
							item.getNewsPhone(), item.getNewsLat(), item.getNewsLng(), item.getNum1(),
							item.getNum2(), item.getNum3(), item.getNum4(), item.getStoreID()};
					for (int k = 0; k < values.length; k++) {
						arrays[k][j] = values[k];
					}
				}
				Intent intent = new Intent(getActivity(), ActivityDetail.class);
				// POSITION is the tapped row in the sorted list, which is also the index into each
				// array.
				intent.putExtra("POSITION", position);
				for (int k = 0; k < DETAIL_KEYS.length; k++) {
					intent.putExtra(DETAIL_KEYS[k], arrays[k]);
				}
				startActivity(intent);
			}
		});

		// The answer goes to MainActivity.onRequestPermissionsResult, which reloads this list.
		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {
			// The request does not wait for the answer; the store request below starts at once,
			// with or without the permission.
			ActivityCompat.requestPermissions(getActivity(),
					new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, GPS_PERMISSION_REQUEST);
		}
		VolleyUtils.Companion.getInstance(getActivity()).getStoreData(LangUtils.INSTANCE.getLangNumber(), mGetStoreCallback);
		return view;
	}

	private VolleyUtils.IHttpCallback mGetStoreCallback = new VolleyUtils.IHttpCallback() {
		@Override
		public void onSuccess(JSONObject response) {
			// This fragment may have been replaced (e.g. after the permission answer) meanwhile.
			if (response == null || !isAdded()) {
				return;
			}
			// The location is read once per answer, so every store is measured from the same
			// point.
			Location location = getLastKnownLocation();
			ArrayList<ItemRecent> items = new ArrayList<>();
			ArrayList<StoreBaseInfo> stores = new ArrayList<>();
			try {
				JSONArray json = response.getJSONArray(JsonConfig.CATEGORY_ARRAY_NAME);
				for (int i = 0; i < json.length(); i++) {
					JSONObject objJson = json.getJSONObject(i);
					ItemRecent objItem = new ItemRecent();
					objItem.setCId(objJson.getString(JsonConfig.CATEGORY_ITEM_CID));
					objItem.setCategoryName(objJson.getString(JsonConfig.CATEGORY_ITEM_NAME));
					objItem.setCategoryImage(objJson.getString(JsonConfig.CATEGORY_ITEM_IMAGE));
					objItem.setCatId(objJson.getString(JsonConfig.CATEGORY_ITEM_CAT_ID));
					objItem.setNewsImage(objJson.getString(JsonConfig.CATEGORY_ITEM_NEWSIMAGE));
					objItem.setNewsHeading(objJson.getString(JsonConfig.CATEGORY_ITEM_NEWSHEADING));
					objItem.setNewsDescription(objJson.getString(JsonConfig.CATEGORY_ITEM_NEWSDESCRI));
					objItem.setNewsDate(objJson.getString(JsonConfig.CATEGORY_ITEM_NEWSDATE));
					objItem.setNewsAddress(objJson.getString(JsonConfig.CATEGORY_ITEM_ADDRESS));
					objItem.setNewsPhone(objJson.getString(JsonConfig.CATEGORY_ITEM_PHONE));
					objItem.setNewsLat(objJson.getString(JsonConfig.CATEGORY_ITEM_LAT));
					objItem.setNewsLng(objJson.getString(JsonConfig.CATEGORY_ITEM_LNG));
					objItem.setNum1(objJson.getString(JsonConfig.CATEGORY_ITEM_NUM_1));
					objItem.setNum2(objJson.getString(JsonConfig.CATEGORY_ITEM_NUM_2));
					objItem.setNum3(objJson.getString(JsonConfig.CATEGORY_ITEM_NUM_3));
					objItem.setNum4(objJson.getString(JsonConfig.CATEGORY_ITEM_NUM_4));
					objItem.setStoreID(objJson.getString(JsonConfig.CATEGORY_ITEM_STORE_ID));
					objItem.setWaitTime(objJson.getString(JsonConfig.CATEGORY_ITEM_WAIT_TIME));
					objItem.setLastTime(objJson.getString(JsonConfig.CATEGORY_ITEM_LAST_TIME));
					// The server's distance text is the default shown. getString throws when the
					// key is missing, which ends parsing for the remaining stores.
					String dis = objJson.getString(JsonConfig.CATEGORY_ITEM_DIS);
					// The numeric distance for StoreBaseInfo falls back to 0 when the value is
					// missing or not a number.
					float km = (float) objJson.optDouble(JsonConfig.CATEGORY_ITEM_DIS, 0);
					if (location != null) {
						float[] results = new float[1];
						// distanceBetween gives metres. A store 2,345 m away gets km 2.345 and the
						// text "2.3", with the decimal separator of the default locale.
						Location.distanceBetween(location.getLatitude(), location.getLongitude(),
								Double.parseDouble(objItem.getNewsLat()), Double.parseDouble(objItem.getNewsLng()), results);
						km = results[0] / 1000;
						dis = String.format("%.1f", km);
					}
					objItem.setNewsDis(dis);
					items.add(objItem);
					// StoreBaseInfo is built from the same JSON object, and its distance is then
					// overwritten with km, so both lists use the same measure.
					StoreBaseInfo store = new StoreBaseInfo(objJson);
					store.setDistance(km);
					stores.add(store);
				}
			} catch (JSONException e) {
				// On a JSON error, the stores parsed before it are still sorted and shown.
				e.printStackTrace();
			}
			Collections.sort(items);
			Collections.sort(stores);
			// mItems is swapped only after sorting, so the click listener indexes the same list
			// the adapter shows.
			mItems = items;
			((MainActivity) getActivity()).storeList = stores;
			mListView.setAdapter(new AdapterRecent(getActivity(), R.layout.lsv_item_recent, items, 0));
		}

		@Override
		public void onError(@NotNull VolleyError error) {
		}
	};

	// The last GPS fix, else the last network fix; null without either or without the permission
	private Location getLastKnownLocation() {
		// getLastKnownLocation returns a cached fix without starting updates, so the fix may be
		// old or absent.
		LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		try {
			Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			return location != null ? location : locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (SecurityException e) {
			// Without the location permission the call throws SecurityException. Returning null
			// then keeps the server distances.
			return null;
		}
	}
}
