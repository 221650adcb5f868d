/*
 * Shows a swipeable set of store detail pages built from parallel string arrays passed in the
 * launching intent, opening at the intent's POSITION. Each page is inflated by ImagePagerAdapter
 * from the entry at its index: an image, a title, an HTML description in a WebView, and buttons
 * that open a map query for the address or the dialer with the phone number. The toolbar menu
 * shares or toggles the favorite state of the page currently shown. Favorites are stored through
 * DatabaseHandler, keyed by category id, and the icon of the first menu item is swapped to match.
 * A banner ad is loaded on create and follows the activity's pause, resume and destroy calls, and
 * adding a favorite also loads an interstitial ad.
 */
package com.veldavan.orderapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Locale;
import java.util.Timer;

public class ActivityDetail extends AppCompatActivity {
	public ImagePagerAdapter adapter;
	public Timer mWaitTimer;
	public TextView mNumView;
	public DatabaseHandler db;
	public ImageLoader imageLoader;
	public Context mContext;
	public LocationManager mLocationManager;
	ViewPager viewpager;
	AdView mAdView;
	/**
	 * Parallel arrays indexed by pager position; getCount uses str_cat_id's length, so every array
	 * read for a page must be at least that long.
	 */
	String[] str_cat_id;
	String[] str_cat_name;
	String[] str_cat_image;
	String[] str_cid;
	String[] str_store_id;
	String[] str_image;
	String[] str_title;
	String[] str_desc;
	String[] str_date;
	String[] str_num1;
	String[] str_num2;
	String[] str_num3;
	String[] str_num4;
	String[] str_address;
	String[] str_lng;
	String[] str_lat;
	String[] str_phone;
	/**
	 * Fields for the entry being acted on, overwritten by each menu action.
	 */
	String newscat_id, newscid, newscatname, newsheading, newsimage, newsdes, newsdate, newsaddress, newsphone,newslat,newslng;
	int position;
	private Menu menu;
	private InterstitialAd interstitial;
	private String mMapUri;
	/**
	 * Zoom level placed in the z parameter of the geo: URIs.
	 */
	private static final int MAP_ZOOM = 13;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recipes_detail);


		mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		// This banner ad is paused, resumed and destroyed alongside the activity in the lifecycle
		// methods below.
		mAdView.loadAd(adRequest);

		mContext = this;
		mNumView = findViewById(android.R.id.content).findViewById(R.id.news_num);

		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		Toolbar toolbar = findViewById(R.id.toolbar);
		// The order-review and number-info toolbar items are hidden on this screen.
		View orderItemView = toolbar.findViewById(R.id.order_review);
		orderItemView.setVisibility(View.GONE);
		View number_info = toolbar.findViewById(R.id.number_info);
		number_info.setVisibility(View.GONE);
		setSupportActionBar(toolbar);

		// Enable the Up button
		if (getSupportActionBar() != null){
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);
			toolbar_title.setText(R.string.main_title);
			getSupportActionBar().setTitle("");
		}

		db = new DatabaseHandler(this);

		Intent i = getIntent();
		// Selected item position
		position = i.getIntExtra("POSITION", 0);

		str_cid = i.getStringArrayExtra("CATEGORY_ITEM_CID");
		str_cat_name = i.getStringArrayExtra("CATEGORY_ITEM_NAME");
		str_cat_image = i.getStringArrayExtra("CATEGORY_ITEM_IMAGE");
		str_cat_id = i.getStringArrayExtra("CATEGORY_ITEM_CAT_ID");
		str_image = i.getStringArrayExtra("CATEGORY_ITEM_NEWSIMAGE");
		str_title = i.getStringArrayExtra("CATEGORY_ITEM_NEWSHEADING");
		str_desc = i.getStringArrayExtra("CATEGORY_ITEM_NEWSDESCRI");
		str_date = i.getStringArrayExtra("CATEGORY_ITEM_NEWSDATE");
		str_address = i.getStringArrayExtra("CATEGORY_ITEM_ADDRESS");
		str_phone = i.getStringArrayExtra("CATEGORY_ITEM_PHONE");
		str_lat = i.getStringArrayExtra("CATEGORY_ITEM_LAT");
		str_lng = i.getStringArrayExtra("CATEGORY_ITEM_LNG");
		str_num1 = i.getStringArrayExtra("CATEGORY_ITEM_NUM_1");
		str_num2 = i.getStringArrayExtra("CATEGORY_ITEM_NUM_2");
		str_num3 = i.getStringArrayExtra("CATEGORY_ITEM_NUM_3");
		str_num4 = i.getStringArrayExtra("CATEGORY_ITEM_NUM_4");
		// Every entry of the four number arrays is replaced with 1000, 3000, 5000 and 7000
		// whatever the intent carried; the loop bound comes from str_num1, so the other three
		// arrays must be at least as long.
		for (int j = 0; j < str_num1.length; j++) {
			str_num1[j] = "1000";
			str_num2[j] = "3000";
			str_num3[j] = "5000";
			str_num4[j] = "7000";
		}
		str_store_id = i.getStringArrayExtra("CATEGORY_ITEM_STORE_ID");

		viewpager = findViewById(R.id.news_slider);

		imageLoader = new ImageLoader(getApplicationContext());
		adapter = new ImagePagerAdapter();
		// The adapter is attached before setCurrentItem so the requested position falls within its
		// count.
		viewpager.setAdapter(adapter);
		// Set current item from the adapter
		viewpager.setCurrentItem(position);

		viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.menu_detail, menu);
		// menu is stored before FirstFav runs, because FirstFav sets the icon of menu.getItem(0).
		this.menu = menu;
		FirstFav();
		return super.onCreateOptionsMenu(menu);

	}

	// Handles toolbar menu clicks (Up, Share, Add/Remove Favorite).
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			case android.R.id.home:
				onBackPressed(); 
				return true;

			case R.id.menu_share:

				// Share and favorite act on the page currently on screen, not on the launch
				// position.
				position = viewpager.getCurrentItem();
				newsheading = str_title[position];
				newsdes = str_desc[position];

				// Html.fromHtml turns the description markup into plain text for the share body.
				String mes=Html.fromHtml(newsdes).toString();

				Intent sharingIntent = new Intent();
				sharingIntent.setAction(Intent.ACTION_SEND);
				sharingIntent.putExtra(
						Intent.EXTRA_TEXT,
						newsheading
								+ "\n"
								+mes
								+ "\n I Would like to share this with you. Here You Can Download This Application from PlayStore https://play.google.com/store/apps/details?id="
								+ getPackageName());
				sharingIntent.setType("text/plain");
				startActivity(sharingIntent);
				return true;

			// Add/Remove Favorite
			case R.id.menu_fav:

				position = viewpager.getCurrentItem();

				newscat_id = str_cat_id[position];

				// Favorites are looked up by category id; an empty result adds the entry, while a
				// first row with the same id removes it, so the menu item toggles.
				List<Pojo> fav = db.getFavRow(newscat_id);

				if (fav.size() == 0) {

					AddtoFav(position);

				} else {

					if (fav.get(0).getCatId().equals(newscat_id)) {

						RemoveFav(position);

					}

				}
				return true;
		}

		return super.onOptionsItemSelected(item);

	}

	public String RemoveTag(String str){
		// replaceAll takes a regex, but "<br/>" has no special characters, so only that exact tag
		// goes: "a<br/>b" becomes "ab", while "<br>" or "<br />" stay.
		return str.replaceAll("<br/>", "");
	}


	public void AddtoFav(int position) {

		newscat_id = str_cat_id[position];
		newscid = str_cid[position];
		newscatname = str_cat_name[position];
		newsheading = str_title[position];
		newsimage = str_image[position];
		newsdes = str_desc[position];
		newsdate = str_date[position];
		newsaddress = str_address[position];
		newsphone = str_phone[position];


		// The stored Pojo holds category id, cid, name, heading, image, description and date.
		db.AddtoFavorite(new Pojo(newscat_id, newscid, newscatname, newsheading, newsimage, newsdes, newsdate));
		Toast.makeText(getApplicationContext(), "Added to Favorite", Toast.LENGTH_SHORT).show();
		// Item 0 of the menu is the favorite toggle; the filled icon marks a saved entry.
		menu.getItem(0).setIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_favorite_white));

		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.admob_interstitial_id));
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
		// The interstitial is shown from onAdLoaded, so it appears as soon as loading completes
		// after each add.
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				if (interstitial.isLoaded()) {
					interstitial.show();
				}
			}
		});

	}

	public void RemoveFav(int position) {

		newscat_id = str_cat_id[position];

		// Only the category id is needed to identify the row to delete.
		db.RemoveFav(new Pojo(newscat_id));
		Toast.makeText(getApplicationContext(), "Removed from Favorite", Toast.LENGTH_SHORT).show();
		menu.getItem(0).setIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_favorite_outline_white));

	}

	/**
	 * Sets the initial favorite icon for the page shown when the menu is created; if a row is
	 * found whose category id does not match, the icon is left as inflated.
	 */
	public void FirstFav() {

		int position = viewpager.getCurrentItem();
		String cid = str_cat_id[position];

		List<Pojo> fav = db.getFavRow(cid);

		if (fav.size() == 0) {

			menu.getItem(0).setIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_favorite_outline_white));

		} else {

			if (fav.get(0).getCatId().equals(cid)) {

				menu.getItem(0).setIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_favorite_white));

			}

		}

	}

	// Returns the more recent of the GPS and network fixes, or null without permission
	public Location getLastKnownLocation() {
		Location lastKnownLocationGPS;
		Location lastKnownLocationNW;
		long gpsTime;
		long nwTime;
		try {
			lastKnownLocationGPS =
					mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			lastKnownLocationNW =
					mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			// A missing fix counts as time 0, so any real fix is newer than it.
			gpsTime = lastKnownLocationGPS != null ? lastKnownLocationGPS.getTime() : 0L;
			nwTime = lastKnownLocationNW != null ? lastKnownLocationNW.getTime() : 0L;
		} catch (SecurityException e) {
			return null;
		}
		// GPS wins only when strictly newer; ties, including both fixes missing, return the
		// network fix, which may be null. For example, GPS at 5000 ms and network at 3000 ms give
		// 2000 > 0, so the GPS fix is returned.
		return 0 < gpsTime - nwTime ? lastKnownLocationGPS : lastKnownLocationNW;
	}

	// ViewPager Image Adapter
	private class ImagePagerAdapter extends PagerAdapter {

		private LayoutInflater inflater;


		public ImagePagerAdapter() {
			inflater = getLayoutInflater();
		}

		@Override
		public int getCount() {

			// The page count follows str_cat_id.
			return str_cat_id.length;

		}

		public void locationClick(View view) {



		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so a view matches only its
			// own key object.
			return view.equals(object);
		}

		public void update() {
			notifyDataSetChanged();
		}

		@Override
		public int getItemPosition(Object object) {
			View view = (View) object;
			// The default returns POSITION_UNCHANGED, so update() does not cause pages already
			// created to be rebuilt.
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflated without attaching; the page is added to the container at the end of this
			// method.
			View imageLayout = inflater.inflate(R.layout.recipes_pager_item, container, false);
			final ImageView imageView = imageLayout.findViewById(R.id.image);
			TextView title = imageLayout.findViewById(R.id.title);
			TextView num_text = imageLayout.findViewById(R.id.news_num);

			WebView webView = imageLayout.findViewById(R.id.desc);
			// Cleared to a blank page before the description HTML is loaded below.
			webView.loadUrl("about:blank");


			// The image file name is appended to a fixed thumbnail folder; the placeholder shows
			// until the load completes.
			Picasso.get().load("https://appnotice.example//upload/thumbs/" + str_image[position])
					.placeholder(R.drawable.ic_thumbnail).into(imageView, new com.squareup.picasso.Callback() {

				@Override
				public void onSuccess() {

					// The loaded drawable is cast to BitmapDrawable to get the bitmap for Palette.
					Palette.from(((BitmapDrawable) imageView.getDrawable()).getBitmap()).generate(new Palette.PaletteAsyncListener() {
						@Override
						public void onGenerated(Palette palette) {

						}
					});

				}

				@Override
				public void onError(Exception e) {

				}

			});

			title.setText(getResources().getString(R.string.main_company) + " " + str_title[position]);

			webView.setBackgroundColor(Color.parseColor("#fdf9f0"));
			webView.setFocusableInTouchMode(false);
			webView.setFocusable(false);
			webView.getSettings().setDefaultTextEncodingName("UTF-8");

			WebSettings webSettings = webView.getSettings();

			webSettings.setDefaultFontSize(18);


			webSettings.setJavaScriptEnabled(true);
			// The description HTML is embedded in a page with fixed CSS for padding, colors and
			// the line heights of its tags.
			String summary = "<html><head><style type=\"text/css\">body{padding:10px;padding-top:1px;padding-bottom:1px;color:rgb(90, 63, 36);line-height:5px;}br{ line-height:0px;margin:0px;}pre{ font-size:18px;line-height:18px;margin-top:10px;margin-bottom:7px;}h3{ font-size:18px;line-height:18px;}p{ line-height:26px; margin-left:0px;margin-top:5px;margin-bottom:0px;}hr{border: 0.5px solid rgba(197,155,109,0.2);margin-bottom:15px;margin-top:8px;}</style></head><body>"+str_desc[position]+"</body></html>";
			webView.loadData(summary, "text/html; charset=UTF-8", "utf-8");

			ImageView location_image =   imageLayout.findViewById(R.id.location);
			// position here is the page's own index, captured when the page is created, so each
			// button uses its own page's address and phone.
			location_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Location location = getLastKnownLocation();

					if(location != null) {
						// Locale.TAIWAN formats decimals with a dot, so 25.033 and 121.565 become
						// "geo:25.033000,121.565000?z=13&q=" followed by the URL-encoded address.
						mMapUri = String.format(Locale.TAIWAN, "geo:%f,%f?z=%d&q=%s ", location.getLatitude(), location.getLongitude(), MAP_ZOOM, Uri.encode(str_address[position]));

						Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mMapUri));
						startActivity(mapIntent);
					}else{
						// Without a readable fix, the map query uses the address alone.
						mMapUri = String.format(Locale.TAIWAN, "geo:?z=%d&q=%s ", MAP_ZOOM, Uri.encode(str_address[position]));
						Intent mapIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(mMapUri));
						startActivity(mapIntent);
					}

				}
			});

			ImageView phone_call =   imageLayout.findViewById(R.id.phone);
			phone_call.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String phnumber = str_phone[position];
					// ACTION_DIAL opens the dialer with the number filled in; the user still
					// places the call.
					Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phnumber));
					startActivity(i);

				}
			});

			// Index 0 places the page first among the container's children.
			container.addView(imageLayout, 0);
			return imageLayout;
		}


		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page view added in instantiateItem, which is also the key object passed
			// in here.
			container.removeView((View) object);
		}
	}
	@Override
	protected void onPause() {
		// The ad is paused before the activity pauses and resumed after the activity resumes.
		mAdView.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mAdView.resume();
	}

	@Override
	protected void onDestroy() {
		// Releases the banner ad before the activity is torn down.
		mAdView.destroy();
		super.onDestroy();

	}

	@Override
	public void onBackPressed() {

		finish();

	}

}
