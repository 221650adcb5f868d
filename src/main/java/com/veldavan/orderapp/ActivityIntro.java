/*
 * Shows the intro slides as pages of a ViewPager under the shared toolbar, whose up arrow closes
 * the screen. onCreate sets up the toolbar first, then gives the pager an adapter that builds one
 * slide fragment for each position it asks for.
 */
package com.veldavan.orderapp;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.veldavan.orderapp.introslides.first_fragment;
import com.veldavan.orderapp.introslides.fourth_fragment;
import com.veldavan.orderapp.introslides.second_fragment;
import com.veldavan.orderapp.introslides.third_fragment;

/**
 * The four intro slides in a ViewPager; MainActivity opens this once, on the first start.
 */
public class ActivityIntro extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);
		Toolbar toolbar = findViewById(R.id.toolbar);
		// The shared toolbar layout carries number and order-review widgets, and this screen hides
		// both.
		toolbar.findViewById(R.id.number_info).setVisibility(View.GONE);
		toolbar.findViewById(R.id.order_review).setVisibility(View.GONE);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);
			toolbar_title.setText(R.string.main_title);
			// The title lives in the custom toolbar_title view, so the action bar's own title is
			// blanked.
			getSupportActionBar().setTitle("");
		}
		ViewPager pager = findViewById(R.id.intro_pager);
		// With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the slide on screen is resumed.
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
			@Override
			public Fragment getItem(int position) {
				switch (position) {
					case 0:
						return new first_fragment();
					case 1:
						return new second_fragment();
					case 2:
						return new third_fragment();
					// Every position from 3 up gets the fourth slide.
					default:
						return new fourth_fragment();
				}
			}

			@Override
			public int getCount() {
				// The pager pages positions 0 to 3 only; a higher count without a new case in
				// getItem repeats the fourth slide.
				return 4;
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow enabled in onCreate closes this screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
