/*
 * Adapter that binds ItemNewsList rows and loads each thumbnail with Picasso. mode picks the
 * layout: mode 1 sets a title and uses the menu_bk placeholder, and any other mode shows only the
 * image with the ic_thumbnail placeholder. Views are recycled through a ViewHolder tag.
 */
package com.veldavan.orderapp;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class AdapterNewsByCategory extends ArrayAdapter<ItemNewsList> {

	ItemNewsList object;
	public ImageLoader imageLoader;
	private Activity activity;
	private List<ItemNewsList> item;
	private int row;
	/**
	 * Fixed at construction, so every row in a given adapter takes the same branch.
	 */
	private int mode;

	public AdapterNewsByCategory(Activity act, int row,
			List<ItemNewsList> item, int mode) {
		super(act, row, item);

		this.activity = act;
		this.row = row;
		this.item = item;
		this.mode = mode;
		imageLoader = new ImageLoader(this.activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(row, null);
			holder = new ViewHolder();
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// A null list or an out-of-range position leaves the row unfilled.
		if ((item == null) || ((position + 1) > item.size()))
			return view;

		object = item.get(position);
		holder.image = view.findViewById(R.id.news_image);
		// Only mode 1 looks up and fills order_cat_title. In other modes holder.title is never
		// set.
		if (mode == 1){
			holder.title = view.findViewById(R.id.order_cat_title);
			holder.title.setText(object.getNewsHeading());
			// Both branches build the same URL, fixed thumbs path plus image name. They differ
			// only in title and placeholder.
			String eventUrl = "https://notice.restaurant.example//upload/thumbs/"
					+ object.getNewsImage();

			Picasso.get()
					.load(eventUrl)
					.placeholder(R.drawable.menu_bk)
					.into(holder.image);

		} else {

			String eventUrl = "https://notice.restaurant.example//upload/thumbs/"
					+ object.getNewsImage();

			Picasso.get()
					.load(eventUrl)
					.placeholder(R.drawable.ic_thumbnail)
					.into(holder.image);
		}

		return view;
	}

	public class ViewHolder {
		public TextView title, date;
		public ImageView image;
	}
}
