/*
 * Binds each cart row to the list_item_cart layout: item name, three attribute names, quantity,
 * price text and a thumbnail loaded by Picasso. The adapter works on the same ArrayList the
 * CartActivity owns, so the plus and minus listeners change quantities or remove rows in place,
 * write the list back under "cartList" in TinyDB, refresh the rows and call
 * CartActivity.generateValues to keep the total in step. The Activity passed in must be a
 * CartActivity, because the listeners cast it to call generateValues.
 */
package com.veldavan.orderapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CartAdapter extends ArrayAdapter<ItemCart> {
    private Activity activity;
    /**
     * Same instance as the activity's list; it is not copied here.
     */
    private ArrayList<ItemCart> items;
    private int row;
    /**
     * Holds whichever row was bound last; it is overwritten on every getView call.
     */
    ItemCart object;
    public ImageLoader imageLoader;
    TinyDB tinydb;

    public CartAdapter(Activity act, int row, ArrayList<ItemCart> items, int mColumnWidth) {
        super(act, row, items);

        this.activity = act;
        this.row = row;
        this.items = items;
        imageLoader = new ImageLoader(activity);
        tinydb = new TinyDB(act);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;

        // A recycled view carries its holder in the tag, so only new views create one; the holder
        // fields are still looked up again on every bind.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(row, null);

            holder = new ViewHolder();

            v.setTag(holder);
        } else
        holder = (ViewHolder) v.getTag();

        // If the position is past the end of the list, the view is returned without binding any
        // row data.
        if ((items == null) || ((position + 1) > items.size()))
            return v;

        object = items.get(position);

        holder.title = v.findViewById(R.id.list_item_cart_title);
        holder.title.setText(object.getItemName());

        holder.attr1 = v.findViewById(R.id.list_item_cart_attr1);
        holder.attr2 = v.findViewById(R.id.list_item_cart_attr2);
        holder.attr3 = v.findViewById(R.id.list_item_cart_attr3);

        holder.attr1.setText(object.getAttr1Name());

        holder.attr2.setText(object.getAttr2Name());

        holder.attr3.setText(object.getAttr3Name());

        holder.qty = v.findViewById(R.id.list_item_cart_qty_value);
        holder.qty.setText(String.valueOf(object.getQty()));

        holder.price = v.findViewById(R.id.list_item_cart_price);
        // Price text is the localised label followed by "NT$" and the unit price, with no quantity
        // applied.
        holder.price.setText(activity.getResources().getString(R.string.price) + "NT$" + object.getUnitPrice());

        holder.imageViewPlus = v.findViewById(R.id.list_item_cart_image_plus);
        holder.imageViewMinus = v.findViewById(R.id.list_item_cart_image_minus);
        // Listeners capture the position at bind time and are replaced on each bind, so a recycled
        // view always acts on the row it currently shows.
        holder.imageViewPlus.setOnClickListener(new IncrementQuantityListener(position));
        holder.imageViewMinus.setOnClickListener(new DecrementQuantityListener(position));

        holder.image = v.findViewById(R.id.list_item_cart_image);

        // The placeholder stays in place until the image at the server thumbs path loads.
        Picasso.get().load(Constant.SERVER_URL + "/upload/thumbs/" + object.getImagePath())
            .placeholder(R.drawable.ic_thumbnail)
            .into(holder.image);

        return v;
    }

    // The view holder design pattern prevents using findViewById()
    // repeatedly in the getView() method of the adapter.
    public class ViewHolder {
        public TextView price, title, attr1, attr2, attr3, qty;
        public ImageView image, imageViewPlus, imageViewMinus;
    }

    /**
     * Lowers a row's quantity by one; going from 1 to 0 asks for confirmation and removes the row
     * instead of storing zero.
     */
    private class DecrementQuantityListener implements View.OnClickListener {
        int position;

        public DecrementQuantityListener(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View v) {
            final int quantity = items.get(position).getQty();
            int new_qty = quantity - 1;
            // Only reached when the quantity is already 0; nothing changes.
            if (new_qty < 0) {
                return;
            } else if (new_qty == 0) {
                new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme)
                        .setTitle( getContext().getResources().getString(R.string.delete_confirm) )
                        .setMessage( getContext().getResources().getString(R.string.delete_confirm_message) )
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Removal uses the captured position, then the list is saved and
                                // the total recomputed so the stored list, rows and total agree.
                                items.remove(position);
                                tinydb.putListObject("cartList", items);
                                notifyDataSetChanged();

                                ((CartActivity) activity).generateValues();
                            }
                        })
                        .show();
            } else {
                // For example a quantity of 3 becomes 2, is saved and the total is recomputed.
                items.get(position).setQty(new_qty);
                tinydb.putListObject("cartList", items);
                notifyDataSetChanged();

                ((CartActivity) activity).generateValues();
            }
        }
    }

    /**
     * Raises a row's quantity by one up to a cap of 99; at 99 a click does nothing, and 98 becomes
     * 99.
     */
    private class IncrementQuantityListener implements View.OnClickListener {
        int position;
        View view;

        public IncrementQuantityListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            final int quantity = items.get(position).getQty();
            int new_qty = quantity + 1;
            if (new_qty > 99) {
                return;
            } else {
                items.get(position).setQty(new_qty);
                tinydb.putListObject("cartList", items);
                notifyDataSetChanged();

                ((CartActivity) activity).generateValues();
            }
        }
    }
}
