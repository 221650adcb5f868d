/*
 * Adapter for ItemRecent store rows. Each row shows the name, distance, a wait-time label, an
 * optional last time, a Picasso thumbnail and language-specific button images. The wait-time text
 * decides the label: a number other than -1 is shown in minutes, -1 shows the closed text, and
 * anything else is shown as is. The call button opens ActivityCallNumber with the row's store id
 * and name.
 */
package com.veldavan.orderapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldavan.orderapp.utils.LangUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AdapterRecent extends ArrayAdapter<ItemRecent> {
    /**
     * Shared by getView and every click listener, so it holds whichever item was bound or clicked
     * last.
     */
    ItemRecent object;
    public ImageLoader imageLoader;
    private Activity activity;
    private List<ItemRecent> item;
    private int row;
    public String store;
    public String code;

    public AdapterRecent(Activity act, int row, List<ItemRecent> item, int id) {
        super(act, row, item);

        this.activity = act;
        this.row = row;
        this.item = item;
        imageLoader = new ImageLoader(this.activity);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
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

        // A null list or a position past the end returns the row without binding it.
        if ((item == null) || ((position + 1) > item.size()))
            return view;

        object = item.get(position);
        holder.title = view.findViewById(R.id.news_title);
        holder.image = view.findViewById(R.id.news_image);
        holder.distance = view.findViewById(R.id.news_distance);
        holder.wait_number = view
                .findViewById(R.id.news_wait_number);
        holder.button_Number = view.findViewById(R.id.btn_call);
        holder.button_info = view.findViewById(R.id.btn_info);
        holder.lastTime = view.findViewById(R.id.news_ltnt);
        // The language number picks the call and store button images. "1", "2" and "4" have their
        // own drawables, and "3" or any unknown value uses the English ones.
        String lang = LangUtils.INSTANCE.getLangNumber();
        switch (lang) {
            case "1":
                holder.button_Number.setImageResource(R.drawable.bg_btn_call);
                holder.button_info
                        .setImageResource(R.drawable.bg_btn_store);
                break;
            case "2":
                holder.button_Number.setImageResource(R.drawable.bg_btn_call_jp);
                holder.button_info
                        .setImageResource(R.drawable.bg_btn_store_jp);
                break;
            case "4":
                holder.button_Number.setImageResource(R.drawable.bg_btn_call_ko);
                holder.button_info
                        .setImageResource(R.drawable.bg_btn_store_ko);
                break;

            default:
            case "3":
                holder.button_Number.setImageResource(R.drawable.bg_btn_call_en);
                holder.button_info
                        .setImageResource(R.drawable.bg_btn_store_en);
                break;


        }

        // Cleared when the store is closed or the wait text is not numeric. It controls whether
        // lastTime is shown.
        boolean isWaitingTime = true;

        holder.title.setText(object.getNewsHeading());
        holder.distance.setText(activity.getResources()
                .getString(R.string.main_distance)
                + " "
                + object.getNewsDis()
                + activity.getResources().getString(R.string.main_km));
        // The check trims the value before comparing. "15" gives the wait label, " 15" and the
        // minute unit. " -1 " gives the closed text. "N/A" is shown unchanged.
        if (isNumber(object.getWaitTime())) {
            if (!object.getWaitTime().trim().equals("-1")) {
                holder.wait_number.setText(activity
                        .getResources().getString(R.string.main_wait_time)
                        + " "
                        + object.getWaitTime()
                        + activity
                        .getResources()
                        .getString(R.string.main_minute));
            } else {
                holder.wait_number.setText(activity.getResources().getString(R.string.main_close));
                isWaitingTime = false;
            }
        } else {
            holder.wait_number.setText(object.getWaitTime());
            isWaitingTime = false;
        }
        // lastTime is visible only for a numeric wait other than -1 together with a non-empty last
        // time. Otherwise it is cleared and set to GONE.
        if (!isWaitingTime || TextUtils.isEmpty(object.getLastTime())) {
            holder.lastTime.setText("");
            holder.lastTime.setVisibility(View.GONE);
        } else {
            holder.lastTime.setText(object.getLastTime());
            holder.lastTime.setVisibility(View.VISIBLE);
        }


        String eventUrl = "https://notice.restaurant.example//upload/thumbs/"
                + object.getNewsImage();

        // Unlike the other adapters, this load has no placeholder image.
        Picasso.get()
                .load(eventUrl)
                .into(holder.image);

        // A new listener is attached on each bind, replacing the one from the view's earlier
        // position. It captures position and looks up the item again when tapped.
        holder.button_Number
                .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            // The item is fetched at click time, not at bind time,
                                            // and it also overwrites the shared object field.
                                            object = item.get(position);

                                            final Intent intent = new Intent(v
                                                    .getContext(),
                                                    ActivityCallNumber.class);
                                            intent.putExtra("STORE_ID", object
                                                    .getStoreID());
                                            intent.putExtra("STORE_NAME", object
                                                    .getNewsHeading());
                                            v.getContext().startActivity(intent);

                                        }

                                    }
                );
        return view;
    }

    /**
     * Trims the text and parses it as an int. Decimals, empty text and values outside int range
     * all return false. Only NumberFormatException is caught.
     */
    private boolean isNumber(String str) {
        try {
            Integer.parseInt(str.trim());
            return true;
        } catch (NumberFormatException nfe) {
            // A stack trace is logged for every non-numeric wait time, including ordinary text
            // values.
            nfe.printStackTrace();
            return false;
        }
    }

    public class ViewHolder {
        public TextView title, distance;
        public TextView wait_number;
        public TextView lastTime;
        public ImageView image;
        public ImageView button_Number;
        public ImageView button_info;
    }
}
