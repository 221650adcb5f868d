package com.veldavan.orderapp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * The adapter DialogPlus requires beside a ViewHolder content. DialogPlus only lists an adapter's
 * rows for a ListHolder or GridHolder, so with a ViewHolder it never asks: this one has no rows.
 */
public class SimpleAdapter extends BaseAdapter {

	public SimpleAdapter(Context context, boolean isGrid) {
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}
}
