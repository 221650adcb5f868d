// Stand-in for com.uuch.adlibrary's AdManager (an ad dialog library): showAdDialog shows a plain
// dialog paging through the AdInfo entries, each page naming its image address as text (nothing
// is fetched, no ad network).
package com.uuch.adlibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.uuch.adlibrary.bean.AdInfo;

import java.util.List;

public class AdManager {
    private final Activity activity;
    private final List<AdInfo> advList;
    private ViewPager.PageTransformer pageTransformer;
    private int padding;
    private float widthPerHeight = 0.75f;

    public AdManager(Activity activity, List<AdInfo> advList) {
        this.activity = activity;
        this.advList = advList;
    }

    /** The real dialog's animation from outside the screen; a plain dialog has none. */
    public AdManager setOverScreen(boolean overScreen) {
        return this;
    }

    public AdManager setPageTransformer(ViewPager.PageTransformer pageTransformer) {
        this.pageTransformer = pageTransformer;
        return this;
    }

    public AdManager setPadding(int padding) {
        this.padding = padding;
        return this;
    }

    public AdManager setWidthPerHeight(float widthPerHeight) {
        this.widthPerHeight = widthPerHeight;
        return this;
    }

    /** animType picks the real dialog's entry animation; a plain dialog has none. */
    public void showAdDialog(int animType) {
        ViewPager pager = new ViewPager(activity);
        pager.setPadding(padding, padding, padding, padding);
        pager.setPageTransformer(false, pageTransformer);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return advList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(activity);
                page.setGravity(Gravity.CENTER);
                page.setText(advList.get(position).getActivityImg());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        int width = activity.getResources().getDisplayMetrics().widthPixels * 3 / 4;
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(pager, new FrameLayout.LayoutParams(width, (int) (width / widthPerHeight), Gravity.CENTER));
        new AlertDialog.Builder(activity)
                .setView(frame)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
