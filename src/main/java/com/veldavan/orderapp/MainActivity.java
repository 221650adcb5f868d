/*
 * Runs the app's main screen: a toolbar with date-driven badges, a half-width navigation drawer, a
 * one-time ad dialog and intro, and a content area filled with FragmentRecentRecipes once a
 * Firebase token arrives. The token is posted to a backend and saved in default SharedPreferences
 * together with the app versionCode; news and ad version strings are kept in the same preferences.
 * A QR scan result is decrypted, split into eight comma-separated fields and sent through
 * VolleyUtils.registerCode; a non-empty reply opens ActivityTakeNumber. Pausing starts a
 * ten-minute countdown that finishes the activity unless onResume cancels it first.
 */
package com.veldavan.orderapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.veldavan.orderapp.object.StoreBaseInfo;
import com.veldavan.orderapp.receiver.CommonReceiver;
import com.veldavan.orderapp.utils.LangUtils;
import com.veldavan.orderapp.utils.LocalBroadcast;
import com.veldavan.orderapp.utils.VersionUtils;
import com.veldavan.orderapp.utils.VolleyUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.squareup.picasso.Picasso;
import com.uuch.adlibrary.AdManager;
import com.uuch.adlibrary.bean.AdInfo;
import com.uuch.adlibrary.transformer.DepthPageTransformer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

	static final String TAG = "MainActivity";
	/**
	 * Firebase token shared by every intent and fragment this activity starts; it stays null until
	 * the token listener in onCreate succeeds, so anything launched before that carries a null
	 * GCM_ID extra.
	 */
	static String reg_gcm_id;
	/**
	 * Request code given to startActivityForResult for the scanner; onActivityResult treats this
	 * code and ZBAR_QR_SCANNER_REQUEST the same way.
	 */
	private static final int ZBAR_SCANNER_REQUEST = 0;
	private static final int ZBAR_QR_SCANNER_REQUEST = 1;
	/**
	 * Permission request codes come back through onRequestPermissionsResult, a separate callback
	 * from onActivityResult, so sharing the value 1 with ZBAR_QR_SCANNER_REQUEST does not mix the
	 * two flows.
	 */
	private static final int GPS_PERMISSION_REQUEST = 1;
	private static final int CAMERA_PERMISSION_REQUEST = 2;
	/**
	 * Passed to startUpdateFlowForResult; onActivityResult only logs a non-OK result for it.
	 */
	private static final int UPDATE_RESULT_CODE = 9527;
	/**
	 * Store list read by the drawer handler; while it is null, the number_menu and togo items do
	 * nothing.
	 */
	public ArrayList<StoreBaseInfo> storeList;
	private CommonReceiver mCommonReceiver;
	public Timer mWaitTimer;
	/**
	 * Replaced on every onPause and cancelled in onResume; finishing the activity is its only
	 * effect.
	 */
	public CountDownTimer mTimer;
	/**
	 * Intent extra key under which storeList is passed to the store-related activities.
	 */
	public static final String KEY_STORE_OBJ_LIST = "STORE_OBJ_LIST";
	Toolbar toolbar;
	ActionBar mActionBar;
	DrawerLayout mDrawerLayout;
	NavigationView mNavigationView;
	FragmentManager mFragmentManager;
	FragmentTransaction mFragmentTransaction;
	private View mAbCartImageView;
	private TextView mAbCartCounter;
	/**
	 * Supplies the sentOrderDate and sentNumberDate strings that decide which toolbar badges show,
	 * and holds REG_CODE_OBJ, which onResume clears.
	 */
	TinyDB mTinydb;
	/**
	 * Id of the last drawer item tapped; set before the chain of id checks in the drawer listener.
	 */
	int selectedItem;

	/**
	 * Preference key for the saved token; getRegistrationId reads it back only if
	 * PROPERTY_APP_VERSION still matches the running versionCode.
	 */
	public static final String PROPERTY_REG_ID = "notifyId";
	private static final String PROPERTY_APP_VERSION = "appVersion";

	/**
	 * Default SharedPreferences, assigned in onCreate; every get/store helper below reads this
	 * field, so none of them may run before that assignment.
	 */
	SharedPreferences preferences;

	MenuItem mMenuItem;
	Menu mMenu;

	private boolean first_fragment = false;
	String text = "restaurant";

	/**
	 * Slides for the ad dialog, built by initData with two images for the current language number.
	 */
	private List<AdInfo> advList;


	/**
	 * Expects a reply shaped like {"Json":[{"NewsVersion":"n"}]} and compares n with the stored
	 * news version as integers. Example: stored "3" and server "5" saves "5" and opens
	 * ActivityNews; server "3" or lower does nothing.
	 */
	private VolleyUtils.IHttpCallback mGetNewsVersionCallback = new VolleyUtils.IHttpCallback() {
		@Override
		public void onSuccess(JSONObject jsonObject) {
			if (jsonObject == null) {
				return;
			}

			try {
				JSONArray json = jsonObject.getJSONArray("Json");
				// An empty Json array throws JSONException at index 0; the catch below prints it
				// and nothing else happens.
				JSONObject jsonLists = json.getJSONObject(0);
				String old_news_ver = getNewsVer(getApplicationContext());
				int int_old_ver = Integer.parseInt(old_news_ver);
				if (json.length() != 0) {
					String news_ver = jsonLists.getString("NewsVersion");
					int int_new_ver = Integer.parseInt(news_ver);
					// Only a strictly newer version triggers. The new value is saved before
					// ActivityNews starts, so each version opens the news screen once.
					if (int_new_ver > int_old_ver) {
						storeNewsVer(getApplicationContext(), Integer.toString(int_new_ver));
						Intent mIntent = new Intent(getApplicationContext(), ActivityNews.class);
						startActivity(mIntent);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		// Network errors for the news check are ignored.
		@Override
		public void onError(@NotNull VolleyError volleyError) {

		}
	};


	/**
	 * Handles the reply to registerCode. A null or empty JSON object is ignored; any other reply
	 * opens ActivityTakeNumber with FLAG "2" and the current token.
	 */
	private VolleyUtils.IHttpCallback mRegisterCodeCallback = new VolleyUtils.IHttpCallback() {
		@Override
		public void onSuccess(JSONObject response) {
			if (response == null || response.length() == 0) {
				return;
			}
			// mContext is set in onCreate, which runs before any scan can produce a request.
			Intent intent = new Intent(mContext, ActivityTakeNumber.class);
			intent.putExtra("GCM_ID", reg_gcm_id);
			intent.putExtra("FLAG", "2");
			startActivity(intent);
		}

		@Override
		public void onError(@NotNull VolleyError volleyError) {
			// Any Volley error, including timeouts and server errors, shows the same no-network
			// toast.
			Toast.makeText(mContext, R.string.message_no_network, Toast.LENGTH_LONG).show();
		}
	};


	/**
	 * Set to this activity in onCreate and used by the Volley callbacks and requests.
	 */
	private Context mContext;
	/**
	 * Installs a cached Picasso singleton, then fills advList. Picasso.setSingletonInstance throws
	 * IllegalStateException once a singleton already exists, for example when the activity is
	 * created again in the same process; the catch swallows that so the existing instance stays.
	 */
	private void initData() {

		try {
			Picasso.setSingletonInstance(CustomPicassoWithCache.getCustomPicasso(getApplicationContext()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		advList = new ArrayList<>();

		// Language numbers "1", "2" and "4" each have their own image pair; any other value,
		// including an unknown one, falls to the default pair.
		switch (LangUtils.INSTANCE.getLangNumber()) {
			case "1":
				AdInfo info1 = new AdInfo();
				info1.setActivityImg("https://appnotice.restaurant.example/app_info/img/slide1_tw.png");
				advList.add(info1);
				AdInfo info2 = new AdInfo();
				info2.setActivityImg("https://appnotice.restaurant.example/app_info/img/slide2_tw.png");
				advList.add(info2);
				break;
			case "2":
				AdInfo info3 = new AdInfo();
				info3.setActivityImg("https://appnotice.restaurant.example/app_info/img/slide1_jp.png");
				advList.add(info3);
				AdInfo info4 = new AdInfo();
				info4.setActivityImg("https://appnotice.restaurant.example/app_info/img/slide2_jp.png");
				advList.add(info4);
				break;
			case "4":
				AdInfo info5 = new AdInfo();
				info5.setActivityImg("https://appnotice.restaurant.example/app_info/img/slide1_ko.png");
				advList.add(info5);
				AdInfo info6 = new AdInfo();
				info6.setActivityImg("https://appnotice.restaurant.example/app_info/img/slide2_ko.png");
				advList.add(info6);
				break;
			default:
				AdInfo info7 = new AdInfo();
				info7.setActivityImg("https://appnotice.restaurant.example/app_info/img/slide1_en.png");
				advList.add(info7);
				AdInfo info8 = new AdInfo();
				info8.setActivityImg("https://appnotice.restaurant.example/app_info/img/slide2_en.png");
				advList.add(info8);
				break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {

			case GPS_PERMISSION_REQUEST: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Bundle bundle = new Bundle();
					bundle.putString("GCM_ID", reg_gcm_id);
					FragmentRecentRecipes mFragmentRecentRecipes = new FragmentRecentRecipes();
					mFragmentRecentRecipes.setArguments(bundle);
					mFragmentTransaction = mFragmentManager.beginTransaction();
					// commitAllowingStateLoss lets the replace go through even if the activity
					// state has already been saved; the change may then be lost on restore instead
					// of throwing.
					mFragmentTransaction.replace(R.id.containerView, mFragmentRecentRecipes)
							.commitAllowingStateLoss();
				}
				break;
			}

			case CAMERA_PERMISSION_REQUEST: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Intent intent = new Intent(getApplicationContext(), ZBarScannerActivity.class);
					int[] mod = {64}; // QR code symbology
					intent.putExtra("SCAN_MODES", mod);
					intent.putExtra("title", "QR Code 取號");
					intent.putExtra("backlight", "背景補光");
					intent.putExtra("button_help", "R.string.set24");
					intent.putExtra("mainmenu", "R.string.mainmenu");
					intent.putExtra("album", "R.string.album");
					intent.putExtra("help", "R.string.help");
					intent.putExtra("settings", "R.string.settings");
					intent.putExtra("history", "R.string.history");
					intent.putExtra("scan_msg1", "R.string.scan_msg1");
					intent.putExtra("scan_msg2", "R.string.scan_msg2");
					intent.putExtra("type", "1");
					// The scan comes back to onActivityResult under ZBAR_SCANNER_REQUEST.
					startActivityForResult(intent, ZBAR_SCANNER_REQUEST);

				}
				break;
			}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VolleyUtils.Companion.getInstance(this);
		mCommonReceiver = new CommonReceiver(getApplicationContext());
		initData();

		mTinydb = new TinyDB(this);
		// Lollipop and newer use activity_main; older devices get a separate layout.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			setContentView(R.layout.activity_main);
		} else {
			setContentView(R.layout.activity_main_pre_lollipop);
		}
		mContext = this;
		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		toolbar = findViewById(R.id.toolbar);

		TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);

		toolbarTitle.setText(R.string.main_title);

		// The system title is blanked so only the custom toolbar_title text shows.
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		String langNumber = LangUtils.INSTANCE.getLangNumber();

		TextView numberInfo = toolbar.findViewById(R.id.number_info);
		ImageView orderReview = toolbar.findViewById(R.id.order_review);

		// Only language "1" gets its own order-review icon; every other value, including "2" and
		// "4", shares my_order_en.
		switch (langNumber) {
			case "1":
				orderReview.setImageResource(R.drawable.my_order_tw);
				break;
			case "2":
				orderReview.setImageResource(R.drawable.my_order_en);
				break;
			case "4":
				orderReview.setImageResource(R.drawable.my_order_en);
				break;
			default:
				orderReview.setImageResource(R.drawable.my_order_en);
				break;
		}

		numberInfo.setText(R.string.queue_info);

		// Today's date as yyyy-MM-dd, compared as a string with the dates saved in TinyDB, so a
		// badge appears only on the calendar day its date was saved.
		String nowDate = DateFormat.format("yyyy-MM-dd", new Date()).toString();
		String orderDate = mTinydb.getString("sentOrderDate");
		String trackNumberDate = mTinydb.getString("sentNumberDate");

		// Four cases: both dates are today, so order_review shows and number_info sits to its
		// left; only the order date, so number_info is hidden; only the number date, so
		// number_info is pinned to the right edge; neither, so both are hidden.
		if (nowDate.equals(orderDate)) {
			toolbar.findViewById(R.id.order_review).setVisibility(View.VISIBLE);
			if (nowDate.equals(trackNumberDate)) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) toolbar.findViewById(R.id.number_info).getLayoutParams();
				params.addRule(RelativeLayout.LEFT_OF, R.id.order_review); // set params
				// LEFT_OF and ALIGN_PARENT_RIGHT are swapped as a pair so the view never holds
				// both rules at once when the layout switches between cases.
				params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				toolbar.findViewById(R.id.number_info).setLayoutParams(params);
				toolbar.findViewById(R.id.number_info).setVisibility(View.VISIBLE);

			} else {
				toolbar.findViewById(R.id.number_info).setVisibility(View.GONE);
			}
		} else {
			toolbar.findViewById(R.id.order_review).setVisibility(View.GONE);
			if (nowDate.equals(trackNumberDate)) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) toolbar.findViewById(R.id.number_info).getLayoutParams();
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT); // set params
				params.removeRule(RelativeLayout.LEFT_OF);
				toolbar.findViewById(R.id.number_info).setLayoutParams(params);
				toolbar.findViewById(R.id.number_info).setVisibility(View.VISIBLE);

			} else {
				toolbar.findViewById(R.id.number_info).setVisibility(View.GONE);
			}
		}

		toolbar.findViewById(R.id.number_info).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// FLAG "1" marks a launch from the toolbar badge; the scan callback uses "2"
					// for the same activity.
					Intent intent = new Intent(getApplicationContext(), ActivityTakeNumber.class);
					intent.putExtra("FLAG", "1");
					intent.putExtra("GCM_ID", reg_gcm_id);
					startActivity(intent);
			}
		});

		toolbar.findViewById(R.id.order_review).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getApplicationContext(), OrderReviewActivity.class);
				intent.putExtra("FLAG", "0");
				startActivity(intent);
			}
		});

		// The ad dialog shows whenever the stored ad_version is not "0", including the empty value
		// on first run. Writing "0" right after keeps it from showing again while the value stays
		// "0".
		if (!getAdVer(getApplicationContext()).equals("0")) {
			AdManager adManager = new AdManager(this, advList);
			adManager.setOverScreen(true).setPageTransformer(new DepthPageTransformer())
					.setPadding(0).setWidthPerHeight(0.75f).showAdDialog(-12);
			storeAdVer(getApplicationContext(), "0");
		}

		// commit writes the flag synchronously before ActivityIntro starts, so the intro opens
		// only once per install.
		if (!preferences.getBoolean("intro_shown", false)) {
			preferences.edit().putBoolean("intro_shown", true).commit();
			startActivity(new Intent(this, ActivityIntro.class));
		}

		checkLocationPermission();

		// Only a SUCCESS result asks for a token; on any other status no token is fetched and this
		// path never loads the fragment.
		switch (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)) {
			case ConnectionResult.SUCCESS:
				FirebaseInstanceId.getInstance().getInstanceId()
						.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
							@Override
							public void onComplete(@NonNull Task<InstanceIdResult> task) {
								// On failure reg_gcm_id keeps its previous value, null on a fresh
								// start.
								if (!task.isSuccessful()) {
									Log.w("FCM", "getInstanceId failed", task.getException());
									return;
								}

								// Get new Instance ID token
								reg_gcm_id = task.getResult().getToken();
								Log.d("FCM", reg_gcm_id);
								// sendRegistrationIdToBackend and storeRegistrationId read the
								// static token, so both must run after it is assigned above.
								sendRegistrationIdToBackend();
								storeRegistrationId(MainActivity.this, reg_gcm_id);
								Bundle bundle = new Bundle();
								bundle.putString("GCM_ID", reg_gcm_id);
								FragmentRecentRecipes mFragmentRecentRecipes = new FragmentRecentRecipes();
								mFragmentRecentRecipes.setArguments(bundle);
								// mFragmentManager gets its value here; the GPS permission branch
								// also uses this field.
								mFragmentManager = getSupportFragmentManager();
								mFragmentTransaction = mFragmentManager.beginTransaction();
								mFragmentTransaction.replace(R.id.containerView, mFragmentRecentRecipes)
										.commitAllowingStateLoss();
							}
						});
		}

		mActionBar = getSupportActionBar();
		if (mActionBar != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			mActionBar.setDisplayShowCustomEnabled(true);
		}

		// Custom action bar view whose menu icon is hidden; its click handler only runs if the
		// icon is made visible elsewhere.
		View actionBarView = getLayoutInflater().inflate(R.layout.actoinbar_menu, null);
		ImageView imageView = actionBarView.findViewById(R.id.menu_icon);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getApplicationContext(), ActivityRecipesByCategory.class);
				intent.putExtra("GCM_ID", reg_gcm_id);
				startActivity(intent);
			}
		});
		imageView.setVisibility(View.GONE);
		mActionBar.setCustomView(actionBarView);

		mDrawerLayout = findViewById(R.id.drawerLayout);
		mNavigationView = findViewById(R.id.navigationview);

		// Adds a "V <versionName>" label to the bottom of the drawer, using the same offset for
		// the left and bottom margins.
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			String version = info.versionName;
			TextView tvVersion = new TextView(this);
			tvVersion.setText("V " + version);
			tvVersion.setTextColor(Color.WHITE);
			tvVersion.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.menu_version_font_size));
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.BOTTOM;
			int paddingLeft = getResources().getDimensionPixelOffset(R.dimen.menu_version_margin_left);
			layoutParams.setMargins(paddingLeft, 0, 0, paddingLeft);
			tvVersion.setLayoutParams(layoutParams);
			mNavigationView.addView(tvVersion);
		} catch (PackageManager.NameNotFoundException e) {
			// Looking up this app's own package is not expected to fail, so the checked exception
			// is rethrown unchecked.
			throw new RuntimeException("Could not get package name: " + e);
		}

		mNavigationView.setBackgroundResource(R.drawable.bg_sidemenu);
		DrawerLayout.LayoutParams drawerParams = (DrawerLayout.LayoutParams) mNavigationView
				.getLayoutParams();
		Display display = getWindowManager().getDefaultDisplay();
		Point screenSize = new Point();
		display.getSize(screenSize);

		// The drawer is half the screen width in pixels; for example, a 1080 px wide display gives
		// a 540 px drawer.
		drawerParams.width = (int) ((float) screenSize.x / 2);
		mNavigationView.setLayoutParams(drawerParams);
		// Each branch below is a separate if, so only the branch matching the tapped id runs.
		// Returning false tells NavigationView not to mark the item as selected.
		mNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

			@Override
			public boolean onNavigationItemSelected(MenuItem item) {
				mDrawerLayout.closeDrawers();
				selectedItem = item.getItemId();

				if (selectedItem == R.id.number_info) {
					Intent intent = new Intent(getApplicationContext(), ActivityVerifyNumber1.class);
					intent.putExtra(KEY_STORE_OBJ_LIST, storeList);
					intent.putExtra("GCM_ID", reg_gcm_id);
					startActivity(intent);
				}

				// Builds parallel id and title arrays in storeList order; for example, three
				// stores give two arrays of length three. togo opens ActivityOrderPickStore and
				// number_menu opens ActivityNumberMenu, both with the arrays, the list and the
				// token.
				if ((selectedItem == R.id.number_menu || selectedItem == R.id.togo) && storeList != null) {
					String[] ids = new String[storeList.size()];
					String[] titles = new String[storeList.size()];
					for (int i = 0; i < storeList.size(); i++) {
						ids[i] = storeList.get(i).getId();
						titles[i] = storeList.get(i).getTitle();
					}
					Intent intent = new Intent(getApplicationContext(), selectedItem == R.id.togo ? ActivityOrderPickStore.class : ActivityNumberMenu.class);
					intent.putExtra("CATEGORY_ITEM_STORE_ID", ids);
					intent.putExtra("CATEGORY_ITEM_NEWSHEADING", titles);
					intent.putExtra(KEY_STORE_OBJ_LIST, storeList);
					intent.putExtra("GCM_ID", reg_gcm_id);
					startActivity(intent);
				}

				if (selectedItem == R.id.online_order) {
					// online_order sends the ACTION_ONLINE_ORDER local broadcast instead of
					// starting an activity.
					LocalBroadcast.Companion.send(getApplicationContext(), "ACTION_ONLINE_ORDER");
				}

				if (selectedItem == R.id.menu) {
					Intent goToMenu = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.restaurant.example/food.php"));
					startActivity(goToMenu);
				}

				if (selectedItem == R.id.news) {
					// If no app can handle the link, ActivityNotFoundException is caught and the
					// tap does nothing.
					try {
						Intent goToNews = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.restaurant.example/news.php"));
						startActivity(goToNews);
					} catch (android.content.ActivityNotFoundException ex) {
					}
				}

				if (selectedItem == R.id.intro) {
					Intent intent = new Intent(getApplicationContext(), ActivityManual.class);
					startActivity(intent);
				}

				if (item.getItemId() == R.id.web) {
					try {
						Intent goToWeb = new Intent(Intent.ACTION_VIEW, Uri.parse(getStoreUrl()));
						startActivity(goToWeb);
					} catch (android.content.ActivityNotFoundException ex) {
					}

				}

				if (item.getItemId() == R.id.shop) {
					try {
						Intent goToShop = new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.restaurant.example"));
						startActivity(goToShop);
					} catch (android.content.ActivityNotFoundException ex) {
					}

				}

				if (item.getItemId() == R.id.out_order) {
					try {
						final StringBuilder url = new StringBuilder();
						url.append("https://inline.app/order/YOUR_INLINE_STORE_ID?");

						url.append("language=");
						// Language "1" adds the zh-tw parameter; every other value adds en.
						switch (LangUtils.INSTANCE.getLangNumber()) {
							case "1":
								url.append("zh-tw");
								break;
							default:
								url.append("en");
						}

						Intent goToShop = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url.toString()));
						startActivity(goToShop);
					} catch (android.content.ActivityNotFoundException ex) {
					}

				}
				return false;
			}

			// Builds the store page link from the site root, a path segment chosen by language
			// number and "/store.php". Language "1" adds no segment, "2" and "4" add their own,
			// and any other value adds "/eng".
			private String getStoreUrl() {
				StringBuilder sb = new StringBuilder();
				sb.append("https://www.restaurant.example");

				switch (LangUtils.INSTANCE.getLangNumber()) {
					case "2":
						sb.append("/jp");
						break;
					case "1":
						break;
					case "4":
						sb.append("/kr");
						break;
					default:
						sb.append("/eng");
				}

				sb.append("/store.php");
				return sb.toString();
			}
		});

		// Shopping cart in the action bar, hidden at start.
		Toolbar toolbarActionBar = findViewById(R.id.toolbar);
		mAbCartImageView = toolbarActionBar.findViewById(R.id.ab_custom_card);
		mAbCartCounter = toolbarActionBar.findViewById(R.id.ab_custom_card_counter);
		// The cart starts hidden; showABCart and hideABCart switch it later.
		mAbCartImageView.setVisibility(View.GONE);
		mAbCartCounter.setVisibility(View.GONE);

		// Connects the drawer to the toolbar's navigation icon; syncState makes the icon match the
		// drawer's current open or closed state.
		final ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				toolbarActionBar, R.string.store_info, R.string.store_info);
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		mDrawerToggle.syncState();

		String old_news_ver = getNewsVer(this);
		if (old_news_ver == "")  {
			storeNewsVer(this, "0");
		}

		// Runs asynchronously; mGetNewsVersionCallback handles the reply.
		VolleyUtils.Companion.getInstance(mContext).getNewsVersion(mGetNewsVersionCallback);

		// The Play in-app update check runs only on Lollipop and newer; older devices use the
		// Remote Config check in onResume.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			appUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());
			appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new com.google.android.play.core.tasks.OnSuccessListener<AppUpdateInfo>() {
				@Override
				public void onSuccess(AppUpdateInfo appUpdateInfo) {
					Log.d(TAG, "UpdateAvailability: " + appUpdateInfo.updateAvailability());
					// Starts only when an update is available and the immediate type is allowed;
					// flexible-only updates are skipped.
					if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
							appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
						startUpdate(appUpdateInfo);
					}
				}
			});
		}
	}

	/**
	 * Returns true only when fine location permission is granted to this process or its caller; it
	 * never requests the permission.
	 */
	public boolean checkLocationPermission() {
		int permission = MainActivity.this.checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION");
		if (permission != PackageManager.PERMISSION_GRANTED) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ZBAR_QR_SCANNER_REQUEST || requestCode == ZBAR_SCANNER_REQUEST) {
			if (resultCode == RESULT_OK) {
				String scanContent = data.getStringExtra("SCAN_RESULT");

				// Single quotes become backticks before decryption, and again afterwards in case
				// the decrypted text contains them.
				scanContent = scanContent.replace("'", "`");
				String decryStr = scanContent;

				// If decryption throws, decryStr keeps the raw scan text, which is then parsed the
				// same way.
				try {
					decryStr = DES.decryptDES(scanContent, "CHANGEME");
				} catch (Exception e) {
					e.printStackTrace();
				}

				decryStr = decryStr.replaceAll("'", "`");
				// The scan is dropped with a toast when the device is offline.
				if (!JsonUtils.isNetworkAvailable(this)) {
					Toast.makeText(this, getResources().getString(R.string.message_no_network), Toast.LENGTH_LONG).show();
				} else {
					// Requires exactly eight comma-separated fields whose second field is "M" or
					// "N". Example: "S01,M,12,ab,d,t,w1,w2" gives store_id S01, event M and number
					// 12; seven or nine fields show the QR error toast.
					String[] qrcode_list = decryStr.split(",");
					if (qrcode_list.length != 8) {
						Toast.makeText(this, getResources().getString(R.string.message_QR_error), Toast.LENGTH_LONG).show();
						return;
					} else {
						if (!qrcode_list[1].equals("M") && !qrcode_list[1].equals("N")) {
							Toast.makeText(this, getResources().getString(R.string.message_QR_error), Toast.LENGTH_LONG).show();
							return;
						}

						final String lang = LangUtils.INSTANCE.getLangNumber();

						final StringBuilder urlSb = new StringBuilder();

						// The token comes from preferences, not the static field, so it is empty
						// when none was saved or the app version changed since it was saved.
						urlSb.append("token=")
								.append(getRegistrationId(getApplicationContext()));

						urlSb.append("&store_id=").append(qrcode_list[0]);
						urlSb.append("&event=").append(qrcode_list[1]);
						urlSb.append("&number=").append(qrcode_list[2]);
						urlSb.append("&code=").append(qrcode_list[3]);
						urlSb.append("&date=").append(qrcode_list[4]);
						urlSb.append("&time=").append(qrcode_list[5]);
						urlSb.append("&wt_1=").append(qrcode_list[6]);
						urlSb.append("&wt_2=").append(qrcode_list[7]);
						// phone_os is always "1" from this code.
						urlSb.append("&phone_os=").append("1");
						urlSb.append("&lang=").append(lang);
						VolleyUtils.Companion.getInstance(mContext).registerCode(urlSb.toString(), mRegisterCodeCallback);
					}
				}

			}
		} else {
			// A failed or cancelled immediate update is only logged; the app keeps running.
			if (requestCode == UPDATE_RESULT_CODE) {
				// The update flow was cancelled or failed.
				if (resultCode != RESULT_OK) {
					Log.d(TAG, "Update flow failed! Result code: " + resultCode);
				}
			}
		}

	}

	/**
	 * Both cart views are switched together so the icon and its counter never show apart.
	 */
	public void showABCart() {
		mAbCartImageView.setVisibility(View.VISIBLE);
		mAbCartCounter.setVisibility(View.VISIBLE);
	}

	public void hideABCart() {
		mAbCartImageView.setVisibility(View.GONE);
		mAbCartCounter.setVisibility(View.GONE);
	}

	/**
	 * Returns "" when no token is saved or when the versionCode saved with it differs from the
	 * running one. Example: saved with 51 while running 52 gives "".
	 */
	private String getRegistrationId(Context context) {
		String registrationId = preferences.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty()) {
			Log.i(TAG, "Registration not found.");
			return "";
		}

		// Integer.MIN_VALUE as the default makes a missing version entry count as a mismatch.
		int registeredVersion = preferences.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.i(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * Reads versionCode, the integer paired with the token by storeRegistrationId.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Returns true only when Play services report SUCCESS; a user-recoverable status shows the
	 * system error dialog with request code 9000.
	 */
	private boolean checkPlayServices() {
		int ret = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (ret != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(ret)) {
				GooglePlayServicesUtil.getErrorDialog(ret, this,
						9000).show();
			} else {
				Log.i(TAG, "This device is not supported.");
			}
			return false;
		}
		return true;
	}

	/**
	 * Checks for the back-facing camera feature that FEATURE_CAMERA reports.
	 */
	public boolean isCameraAvailable() {
		PackageManager pm = getPackageManager();
		return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	private void registerInBackground() {
		// Sends and stores the current token off the main thread; the result message is not used
		// in onPostExecute.
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String msg = "Device registered, registration ID=" + reg_gcm_id;
				Log.d(TAG, "ID GCM: " + reg_gcm_id);
				//send gcm_id into server.
				sendRegistrationIdToBackend();
				//persist the regID -  no need to register again.
				storeRegistrationId(MainActivity.this, reg_gcm_id);
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {

			}
		}.execute(null, null, null);
	}

	/**
	 * POSTs {"token": reg_gcm_id} and only logs the reply or the error; a JSONException while
	 * building the body is logged and nothing is sent.
	 */
	private void sendRegistrationIdToBackend() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("token", reg_gcm_id);
			final String API = "https://appnotice.restaurant.example/pushpanel/register.php";
			VolleyUtils.Companion.getInstance(getApplicationContext()).getStringResponse(API,
					com.android.volley.Request.Method.POST,
					jsonObject,
					new VolleyUtils.IHttpCallback() {
						@Override
						public void onSuccess(JSONObject response) {
							if (response != null) {
								Log.d(TAG, response.toString());
							}

						}

						@Override
						public void onError(@NotNull VolleyError volleyError) {
							Log.e(TAG, volleyError.toString());
						}
					});
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * Writes the token and the current versionCode in one synchronous commit, which is the pair
	 * getRegistrationId checks.
	 */
	private void storeRegistrationId(Context context, String regId) {
		int appVersion = getAppVersion(context);
		Log.i(TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();
	}


	/**
	 * Returns the stored news version string, or "" when none has been saved.
	 */
	private String getNewsVer(Context context) {
		String newsVersion = preferences.getString("news_version", "");
		if (newsVersion.isEmpty()) {
			Log.i(TAG, "Registration not found.");
			return "";
		}
		return newsVersion;
	}

	/**
	 * Saves the news version string with a synchronous commit.
	 */
	private void storeNewsVer(Context context, String newsVersion) {
		SharedPreferences.Editor editor = preferences.edit();
		Log.i(TAG, "Saving New ver on app version ");
		editor.putString("news_version", newsVersion);
		editor.commit();
	}

	/**
	 * onCreate writes "0" here after showing the ad dialog.
	 */
	private void storeAdVer(Context context, String adVersion) {
		SharedPreferences.Editor editor = preferences.edit();
		Log.i(TAG, "Saving New ver on app version ");
		editor.putString("ad_version", adVersion);
		editor.commit();
	}

	/**
	 * Returns "" when nothing is saved, which onCreate treats as "show the ad dialog".
	 */
	private String getAdVer(Context context) {
		String adVersion = preferences.getString("ad_version", "");
		if (adVersion.isEmpty()) {
			Log.i(TAG, "Registration not found.");
			return "";
		}
		return adVersion;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		// The inflated menu is kept in mMenu.
		mMenu = menu;
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// refresh opens ActivityRecipesByCategory with the token and consumes the event.
		if (id == R.id.refresh) {
			Intent intent = new Intent(getApplicationContext(), ActivityRecipesByCategory.class);
			intent.putExtra("GCM_ID", reg_gcm_id);
			startActivity(intent);
			return true;
		}

		switch (item.getItemId()) {
			case android.R.id.home:
				// The home button acts as Back, which closes an open drawer first, then plays a
				// custom transition.
				onBackPressed();
				overridePendingTransition(R.anim.open_main, R.anim.close_next);
				return true;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		// Counts 600000 ms, ten minutes, with unused ticks every 60000 ms; if onResume does not
		// cancel it first, onFinish closes this activity.
		mTimer = new CountDownTimer(600000, 60000) {
			public void onTick(long millisUntilFinished) {

			}

			public void onFinish() {
				MainActivity.this.finish();
			}
		};
		mTimer.start();
		super.onPause();
	}

	AppUpdateManager appUpdateManager;

	/**
	 * Starts the immediate Play update flow; its result arrives in onActivityResult under
	 * UPDATE_RESULT_CODE, and an IntentSender failure is only logged.
	 */
	private void startUpdate(AppUpdateInfo appUpdateInfo) {
		try {
			appUpdateManager.startUpdateFlowForResult(
					appUpdateInfo,
					AppUpdateType.IMMEDIATE,
					MainActivity.this,
					UPDATE_RESULT_CODE);
		} catch (IntentSender.SendIntentException e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * Built once by showNewVersionDialog and reused, so repeated calls never stack dialogs.
	 */
	AlertDialog updateDialog=null;

	/**
	 * OK opens the store listing for this package through a market URI. The button colors are set
	 * in onShow because getButton returns the buttons only after the dialog is shown.
	 */
	private void showNewVersionDialog() {
		if(updateDialog==null) {
			updateDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.new_version_title)
					.setMessage(R.string.update_version)
					.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("market://details?id=" + getPackageName()));
							startActivity(intent);
						}
					})
					.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.create();

			updateDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					updateDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.DKGRAY);
					updateDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.DKGRAY);
				}
			});
		}

		if(!updateDialog.isShowing()) {
			updateDialog.show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (mTimer != null) {
			mTimer.cancel();
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			// fetch(0) uses a zero-second cache expiry, so every resume asks the server for fresh
			// values.
			FirebaseRemoteConfig.getInstance()
					.fetch(0)
					.addOnCompleteListener(this, new OnCompleteListener<Void>() {
						@Override
						public void onComplete(@NonNull Task<Void> task) {
							if (task.isSuccessful()) {
								Log.d(TAG, "Config params updated.");
								if (VersionUtils.hasUpdate(52)) {
									showNewVersionDialog();
								}
							} else {
								Log.d(TAG, "Fetch fail.");
							}
						}
					});
		}

		String nowDate = DateFormat.format("yyyy-MM-dd", new Date()).toString();
		String orderDate = mTinydb.getString("sentOrderDate");
		String trackNumberDate = mTinydb.getString("sentNumberDate");

		if (nowDate.equals(orderDate)) {
			toolbar.findViewById(R.id.order_review).setVisibility(View.VISIBLE);
			if (nowDate.equals(trackNumberDate)) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) toolbar.findViewById(R.id.number_info).getLayoutParams();
				params.addRule(RelativeLayout.LEFT_OF, R.id.order_review); // set params
				params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				toolbar.findViewById(R.id.number_info).setLayoutParams(params);
				toolbar.findViewById(R.id.number_info).setVisibility(View.VISIBLE);
			} else {
				toolbar.findViewById(R.id.number_info).setVisibility(View.GONE);
				// When the queue-number date is not today, the saved REG_CODE_OBJ entry is removed
				// as well; onCreate's copy of this logic does not remove it.
				mTinydb.remove("REG_CODE_OBJ");
			}
		} else {
			toolbar.findViewById(R.id.order_review).setVisibility(View.GONE);
			if (nowDate.equals(trackNumberDate)) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) toolbar.findViewById(R.id.number_info).getLayoutParams();
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT); // set params
				params.removeRule(RelativeLayout.LEFT_OF);
				toolbar.findViewById(R.id.number_info).setLayoutParams(params);
				toolbar.findViewById(R.id.number_info).setVisibility(View.VISIBLE);
			} else {
				toolbar.findViewById(R.id.number_info).setVisibility(View.GONE);
				mTinydb.remove("REG_CODE_OBJ");
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters mCommonReceiver from the LocalBroadcastManager before the activity is
		// destroyed.
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mCommonReceiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back closes an open drawer instead of leaving the activity.
		if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
			mDrawerLayout.closeDrawers();
		} else {
			super.onBackPressed();
		}
	}

}
