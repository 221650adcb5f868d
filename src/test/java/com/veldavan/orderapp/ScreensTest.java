/*
 * Drives the app's screens under Robolectric and checks what they show and which intents they
 * start. The detail screen gets two stores as parallel string arrays in its extras and is checked
 * for its favourite toggle, share, map and dial. The manual, intro and language-number checks
 * switch the JVM-wide default Locale, which setUp saves and tearDown restores. The news screen's
 * title and page are checked too.
 */
package com.veldavan.orderapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.PicassoProvider;
import com.veldavan.orderapp.utils.LangUtils;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Each key K becomes the extra "CATEGORY_ITEM_" + K, holding one value per store. Column k of
	 * every store row below must line up with DETAIL_KEYS[k].
	 */
	private static final String[] DETAIL_KEYS = {"CID", "NAME", "IMAGE", "CAT_ID", "NEWSIMAGE", "NEWSHEADING",
			"NEWSDESCRI", "NEWSDATE", "ADDRESS", "PHONE", "LAT", "LNG", "NUM_1", "NUM_2", "NUM_3", "NUM_4", "STORE_ID"};

	private Locale mLocale;

	@Before
	public void setUp() {
		mLocale = Locale.getDefault();
		// Picasso takes its context from this provider, so it must exist before the screens load
		// their images.
		Robolectric.setupContentProvider(PicassoProvider.class);
	}

	@After
	public void tearDown() {
		Locale.setDefault(mLocale);
	}

	/** The tapped store's page; share, favourite on and off, map and dial. */
	@Test
	public void storeDetailSharesTogglesFavouriteMapsAndDials() {
		// In each row, index 3 (CAT_ID) is the key the favourites table uses, so the second store
		// is stored under "13".
		String[][] stores = {
				{"1", "Stores", "s.png", "11", "1.jpg", "Xinyi", "<p>Open 11:00</p>", "2024-03-01", "No. 12, Songren Rd.",
						"02-2700-0001", "25.03", "121.56", "A008", "B103", "C201", "-1", "0001"},
				{"1", "Stores", "s.png", "13", "3.jpg", "Zhongshan", "<p>Open 10:30</p>", "2024-03-01", "No. 8, Nanjing Rd.",
						"02-2500-0003", "25.05", "121.52", "A021", "B105", "C207", "D402", "0003"}};
		// POSITION 1 opens the pager on the second store, Zhongshan.
		Intent start = new Intent().putExtra("POSITION", 1);
		for (int k = 0; k < DETAIL_KEYS.length; k++) {
			start.putExtra("CATEGORY_ITEM_" + DETAIL_KEYS[k], new String[] {stores[0][k], stores[1][k]});
		}
		ActivityDetail detail = Robolectric.buildActivity(ActivityDetail.class, start).setup().get();
		// Runs the posted main-looper work, so the pager's pages and their images are in place
		// before they are looked up.
		shadowOf(Looper.getMainLooper()).idle();
		// The page title is the main_company string, a space, then the heading. page() only sees
		// the pages the ViewPager has already created as children.
		View page = page(detail.findViewById(R.id.news_slider), detail.getString(R.string.main_company) + " Zhongshan");
		assertNotNull(((ImageView) page.findViewById(R.id.image)).getDrawable());
		// The description reaches the WebView as loaded data, with its HTML tags kept.
		assertTrue(shadowOf((WebView) page.findViewById(R.id.desc)).getLastLoadData().data.contains("<p>Open 10:30</p>"));

		// The icon shows the outline before the first tap, so this store starts out not saved as a
		// favourite.
		MenuItem fav = ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_fav);
		assertEquals(R.drawable.ic_favorite_outline_white, shadowOf(fav.getIcon()).getCreatedFromResId());
		shadowOf(detail).clickMenuItem(R.id.menu_fav);
		// A fresh DatabaseHandler reads the same app database, so this proves the row was stored
		// under the store's CAT_ID.
		assertEquals("13", new DatabaseHandler(detail).getFavRow("13").get(0).getCatId());
		assertEquals(R.drawable.ic_favorite_white, shadowOf(fav.getIcon()).getCreatedFromResId());
		assertEquals("Added to Favorite", ShadowToast.getTextOfLatestToast());
		// A second tap removes the row and restores the outline icon.
		shadowOf(detail).clickMenuItem(R.id.menu_fav);
		assertEquals(0, new DatabaseHandler(detail).getFavRow("13").size());
		assertEquals(R.drawable.ic_favorite_outline_white, shadowOf(fav.getIcon()).getCreatedFromResId());

		shadowOf(detail).clickMenuItem(R.id.menu_share);
		Intent share = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The shared text begins with the heading, a newline, then the description with its HTML
		// tags removed.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Zhongshan\nOpen 10:30"));
		page.findViewById(R.id.location).performClick();
		Intent map = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		// The URI is decoded before the address is matched because the address is URL-encoded
		// inside it. The first argument prints the URI when the check fails.
		assertTrue(map.getDataString(), map.getDataString().startsWith("geo:") && Uri.decode(map.getDataString()).contains("q=No. 8, Nanjing Rd."));
		page.findViewById(R.id.phone).performClick();
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The phone number goes into the tel: URI unchanged, dashes included.
		assertEquals("tel:02-2500-0003", dial.getDataString());
	}

	/** The manual page in the user's language. */
	@Test
	public void manualLoadsThePageOfTheUsersLanguage() {
		// Chinese, Japanese and Korean each get their own page, and any other language, French
		// here, falls back to the English page.
		String[][] cases = {{"zh", "manual.html"}, {"ja", "manual_jp.html"}, {"ko", "manual_ko.html"}, {"fr", "manual_en.html"}};
		for (String[] c : cases) {
			// The locale is set before the activity is built, so each new activity picks up the
			// language of its own case.
			Locale.setDefault(new Locale(c[0]));
			ActivityManual manual = Robolectric.buildActivity(ActivityManual.class).setup().get();
			assertEquals("https://appnotice.example/app_info/" + c[1],
					shadowOf((WebView) manual.findViewById(R.id.desc)).getLastLoadedUrl());
		}
	}

	/** The news page. */
	@Test
	public void newsShowsTheNewsPage() {
		ActivityNews news = Robolectric.buildActivity(ActivityNews.class).setup().get();
		assertEquals(news.getString(R.string.screen_news), ((TextView) news.findViewById(R.id.toolbar_title)).getText().toString());
		assertEquals("https://www.restaurant.example/news.php", shadowOf((WebView) news.findViewById(R.id.desc)).getLastLoadedUrl());
	}

	/** Four slides, each inflating its Japanese layout for a Japanese user. */
	@Test
	public void introShowsFourSlidesInTheUsersLanguage() {
		Locale.setDefault(Locale.JAPAN);
		ActivityIntro intro = Robolectric.buildActivity(ActivityIntro.class).setup().get();
		ViewPager pager = intro.findViewById(R.id.intro_pager);
		assertEquals(4, pager.getAdapter().getCount());
		int[] layouts = {R.layout.firstslide_ja, R.layout.secondslide_ja, R.layout.thirdslide_ja, R.layout.fourthslide_ja};
		for (int i = 0; i < layouts.length; i++) {
			// Switching pages without smooth scrolling, then idling, makes the pager's fragment
			// for position i get created and attached.
			pager.setCurrentItem(i, false);
			shadowOf(Looper.getMainLooper()).idle();
			// FragmentPagerAdapter tags its fragments "android:switcher:" + pager id + ":" + item
			// id, and here the item id is the position.
			Fragment slide = intro.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.intro_pager + ":" + i);
			assertEquals(layouts[i], slide.getView().getSourceLayoutResId());
		}
	}

	/** "1" Chinese, "2" Japanese, "4" Korean, "3" for any other language. */
	@Test
	public void languageNumberFollowsTheDeviceLanguage() {
		// German stands for any language with no number of its own, so it gets "3".
		String[][] cases = {{"zh", "1"}, {"ja", "2"}, {"ko", "4"}, {"de", "3"}};
		for (String[] c : cases) {
			Locale.setDefault(new Locale(c[0]));
			// The language code is the failure message, naming which case broke.
			assertEquals(c[0], c[1], LangUtils.INSTANCE.getLangNumber());
		}
	}

	/** The pager's page whose title reads this. */
	private static View page(ViewPager pager, String title) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			// Every pager child is expected to have an R.id.title TextView, otherwise the cast or
			// the getText call fails.
			if (title.equals(((TextView) child.findViewById(R.id.title)).getText().toString())) {
				return child;
			}
		}
		// A missing page fails as an assertion naming the title, rather than as a
		// NullPointerException later on.
		throw new AssertionError("no page " + title);
	}
}
