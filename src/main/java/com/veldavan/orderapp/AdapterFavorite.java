/*
 * Adapter that fills each row with a Pojo's heading and hands its thumbnail URL to ImageLoader.
 * Rows reuse convertView and keep a ViewHolder in the view tag.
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

import java.util.List;

public class AdapterFavorite extends ArrayAdapter<Pojo> {

	/**
	 * Holds the item bound most recently. It is overwritten on each getView call.
	 */
	Pojo object;
	public ImageLoader imageLoader;
	private Activity activity;
	private List<Pojo> item;
	private int row;

	public AdapterFavorite(Activity act, int row, List<Pojo> item) {
		super(act, row, item);

		this.activity = act;
		this.row = row;
		this.item = item;
		imageLoader = new ImageLoader(this.activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		// A new row is inflated only when there is no view to recycle. The holder is stored as its
		// tag so that recycled rows can fetch it again.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(row, null);
			holder = new ViewHolder();
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// A null list or a position past the end returns the row unchanged.
		if ((item == null) || ((position + 1) > item.size()))
			return view;

		object = item.get(position);
		holder.title = view.findViewById(R.id.news_title);
		holder.image = view.findViewById(R.id.news_image);

		holder.title.setText(object.getNewsHeading());
		// The image name is appended to a fixed thumbs path, so "a.jpg" gives
		// ".../upload/thumbs/a.jpg".
		String eventUrl = "https://notice.restaurant.example//upload/thumbs/"
				+ object.getNewsImage();
		imageLoader.DisplayImage(eventUrl, holder.image);

		return view;
	}

	public class ViewHolder {
		public TextView title, date;
		public ImageView image;
	}
}
