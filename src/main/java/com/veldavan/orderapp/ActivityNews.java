/*
 * Shows a fixed web page inside the app under the shared toolbar, whose up arrow closes the
 * screen.
 */
package com.veldavan.orderapp;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * The news page, the one the drawer's news item opens in the browser, shown in a WebView.
 */
public class ActivityNews extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		Toolbar toolbar = findViewById(R.id.toolbar);
		// The number and order-review widgets of the shared toolbar are not used on this screen.
		toolbar.findViewById(R.id.number_info).setVisibility(View.GONE);
		toolbar.findViewById(R.id.order_review).setVisibility(View.GONE);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);
			toolbar_title.setText(R.string.screen_news);
			// The custom title view carries the screen name, so the action bar's own title is
			// blanked.
			getSupportActionBar().setTitle("");
		}
		WebView wv = findViewById(R.id.desc);
		// Links open in this WebView, not in a browser.
		wv.setWebViewClient(new WebViewClient());
		// The address is fixed in code, and the page loads again each time the activity is
		// created.
		wv.loadUrl("https://www.restaurant.example/news.php");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow enabled in onCreate finishes the activity.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
