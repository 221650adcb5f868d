/*
 * Binds menu entries to list rows and, in order mode "1", turns a tap on a row's image into an
 * option dialog that adds the entry to a stored cart. getView fills each row with language-chosen
 * text, a thumbnail, up to three price lines and a strip of icons driven by the bindSp flag
 * string. The image tap resets the adapter's shared dialog state (selected indexes opt1 to opt3,
 * handle and label lists, price table, attrPrice), builds radio options from the item's handles
 * JSON and a price table from its prices JSON, then shows a DialogPlus whose clicks all go to
 * clickListener. clickListener reads and updates that same state, so it relies on the tap having
 * run first for the row at g_position. Its OK branch merges the choice into the "cartList" list
 * stored through TinyDB and asks the hosting activity to refresh its cart counter.
 */
package com.veldavan.orderapp;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.veldavan.orderapp.utils.LangUtils;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.Holder;
import com.orhanobut.dialogplus.OnCancelListener;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One adapter instance holds the dialog state for whichever row was tapped last, so every option
 * dialog it opens shares the fields below.
 */
public class AdapterMenuItem extends ArrayAdapter<ItemNewsList> {

    private Activity activity;
    private List<ItemNewsList> item;
    /**
     * Layout resource inflated for each new row in getView.
     */
    private int row;
    /**
     * Order mode string from the caller; only "1" lets an image tap open the option dialog.
     */
    private String orderMode;
    public ImageLoader imageLoader;
    /**
     * Row index of the item whose dialog is open; clickListener re-reads the item from this index
     * rather than using object.
     */
    private int g_position = 0;
    /**
     * Item most recently bound or tapped; getView overwrites it for every row it binds, so dialog
     * code fetches the item again before use.
     */
    ItemNewsList object;
    /**
     * Selected index within the first, second and third option groups, with -1 meaning no choice;
     * the image tap resets all three to -1 and getPriceByRadio updates them as buttons are
     * pressed.
     */
    private int opt1 = -1;
    private int opt2 = -1;
    private int opt3 = -1;
    /**
     * Handle IDs per option group in button order; index j matches the j-th button and the j-th
     * entry of the matching attrName list.
     */
    private ArrayList<String> attrHandles1 = new ArrayList<>();
    private ArrayList<String> attrHandles2 = new ArrayList<>();
    private ArrayList<String> attrHandles3 = new ArrayList<>();
    /**
     * Display labels (content text followed by unit text) kept parallel to the handle lists, so a
     * cart entry can store both the ID and the name of each choice.
     */
    private ArrayList<String> attrName1 = new ArrayList<>();
    private ArrayList<String> attrName2 = new ArrayList<>();
    private ArrayList<String> attrName3 = new ArrayList<>();
    /**
     * Current unit price text shown in the dialog title and parsed as an int on OK; it starts as
     * the item's price1 and is replaced when a price-table key matches, with a ".0000" suffix
     * removed.
     */
    private String attrPrice;
    /**
     * Price table for the tapped item: each entry maps a handle key such as "3;8" to a price
     * string.
     */
    private ArrayList<ChangePrices> changePrices = new ArrayList<>();
    private ArrayList<ItemCart> ItemCartList = new ArrayList<>();
    private String ItemID = "";
    /**
     * Format template for icon URLs; %d receives the 1-based position of a '1' in the bindSp
     * string.
     */
    private static final String SP_PREFIX_URL = "https://menu-notice.example/upload/thumbs/s_%d.png";
    private int[] mSpDrawables = {
            R.drawable.sp1_north,
            R.drawable.sp2_season,
            R.drawable.sp3_popular,
            R.drawable.sp4_chicken,
            R.drawable.sp5_pork,
            R.drawable.sp6_beef,
            R.drawable.sp7_fish,
            R.drawable.sp8_shimp,
            R.drawable.sp9_crap,
            R.drawable.sp10_peanuts,
            R.drawable.sp11_truffle,
            R.drawable.sp12_chilly,
            R.drawable.sp13vegi,
            R.drawable.sp14_sheep
    };

    /**
     * Keeps the same list the base ArrayAdapter uses, so getView's bounds check and the dialog's
     * item lookups read that list.
     */
    public AdapterMenuItem(Activity a, int resource, List<ItemNewsList> items, String orderMode, int tab) {
        super(a, resource, items);
        activity = a;
        row = resource;
        item = items;
        this.orderMode = orderMode;
        imageLoader = new ImageLoader(activity);
    }

    /**
     * Stored as the row view's tag; getView looks its views up again on each bind and assigns them
     * here.
     */
    public class ViewHolder {
        public TextView number;
        public ImageView image;
        public TextView title;
        public TextView desc;
        public TextView price1;
        public TextView price2;
        public TextView price3;
        public LinearLayout spContainer;
        public ImageView cart_add;

    }
    /**
     * Handles every click inside the option dialog; it finds the title and quantity views from the
     * dialog's root view and works on the selection state left by the image tap.
     */
    OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(DialogPlus dialog, View view) {
            TextView cart_qty = view.getRootView().findViewById(R.id.cart_qty_value);
            TextView attr_title = view.getRootView().findViewById(R.id.attr_title);
            object = item.get(g_position);
            // Language code "2" picks the _ja heading, "4" the _ko heading, "1" the plain heading
            // and any other code the _en heading; the title text is rebuilt from this on every
            // click.
            String currentLang = LangUtils.INSTANCE.getLangNumber();
            String attr_title_string = "";
            if(currentLang.equals("1")) {
                attr_title_string = object.getNewsHeading();
            }else if(currentLang.equals("2")) {
                attr_title_string = object.getNewsHeading_ja();
            }else if(currentLang.equals("4")) {
                attr_title_string = object.getNewsHeading_ko();
            }else {
                attr_title_string = object.getNewsHeading_en();
            }

            switch (view.getId()) {
                // The quantity counter stays within 1 to 99: plus stops at 99 and minus stops at
                // 1, and the title is rewritten only when the count changes. The counter text must
                // parse as an int or parseInt throws.
                case R.id.cart_plus:
                    int qty_plus = Integer.parseInt(cart_qty.getText().toString());
                    if(qty_plus < 99) {
                        String attr_title_2 = attr_title_string + "\nNT$" + attrPrice;
                        cart_qty.setText(String.valueOf(++qty_plus));
                        attr_title.setText(attr_title_2);
                    }
                    break;
                case R.id.cart_minus:
                    int qty_minus = Integer.parseInt(cart_qty.getText().toString());
                    if(qty_minus > 1) {
                        String attr_title_2 = attr_title_string + "\nNT$" + attrPrice;
                        cart_qty.setText(String.valueOf(--qty_minus));
                        attr_title.setText(attr_title_2);
                    }
                    break;
                // Each first-group button maps to its index (opt11 is 0, opt15 is 4) and is priced
                // together with the current second- and third-group choices; getPriceByRadio also
                // stores the new index in opt1.
                case R.id.opt11:
                case R.id.opt12:
                case R.id.opt13:
                case R.id.opt14:
                case R.id.opt15:
                    String attr_title_3_1 = attr_title_string + "\nNT$" + getPriceByRadio(
                            view.getId() == R.id.opt11 ? 0 : view.getId() == R.id.opt12 ? 1 : view.getId() == R.id.opt13 ? 2 : view.getId() == R.id.opt14 ? 3 : 4,
                            opt2, opt3);
                    attr_title.setText(attr_title_3_1);
                    break;
                // Second-group buttons work the same way, keeping the current first- and
                // third-group choices; opt21 is index 0 through opt25 as 4.
                case R.id.opt21:
                case R.id.opt22:
                case R.id.opt23:
                case R.id.opt24:
                case R.id.opt25:
                    String attr_title_3_2 = attr_title_string + "\nNT$" + getPriceByRadio(
                            opt1,
                            view.getId() == R.id.opt21 ? 0 : view.getId() == R.id.opt22 ? 1 : view.getId() == R.id.opt23 ? 2 : view.getId() == R.id.opt24 ? 3 : 4, opt3);
                    attr_title.setText(attr_title_3_2);
                    break;
                case R.id.ok:
                    // attrPrice must be a whole number here; a price string with another fraction,
                    // such as "99.5000", keeps its decimals and makes parseInt throw.
                    int qty = Integer.parseInt(cart_qty.getText().toString());
                    int price = Integer.parseInt(attrPrice);
                    TinyDB tinyDB = new TinyDB(activity);
                    // The cart is loaded from TinyDB under "cartList", changed in memory and
                    // written back as a whole list below.
                    ArrayList<ItemCart> tmp_ItemCartList = tinyDB.getListObject("cartList", ItemCart.class);
                    // Create cart item
                    // Add it to cartList
                    String itemUid = object.getKioskID();
                    String tmpAttr1ID = "";
                    String tmpAttr2ID = "";
                    String tmpAttr3ID = "";
                    // Attribute IDs are taken only for a prefix of groups with a choice: group 2
                    // counts only when group 1 does, group 3 only when both do; with no
                    // first-group choice all three stay empty.
                    if(opt1 >= 0 && opt2 >=0 && opt3 >= 0) {
                        tmpAttr1ID = attrHandles1.get(opt1);
                        tmpAttr2ID = attrHandles2.get(opt2);
                        tmpAttr3ID = attrHandles3.get(opt3);
                    }else if(opt1 >= 0 && opt2 >= 0) {
                        tmpAttr1ID = attrHandles1.get(opt1);
                        tmpAttr2ID = attrHandles2.get(opt2);
                        tmpAttr3ID = "";
                    }else if(opt1 >= 0){
                        tmpAttr1ID = attrHandles1.get(opt1);
                        tmpAttr2ID = "";
                        tmpAttr3ID = "";
                    }
                    // An existing cart line with the same item ID and the same three attribute IDs
                    // absorbs the new quantity instead of gaining a duplicate line; adding 2 to a
                    // line holding 3 leaves one line of 5. The merged total is a plain sum, not
                    // held to 99.
                    boolean alreadyExist = false;
                    for (int i = 0; i < tmp_ItemCartList.size(); i++) {
                        ItemCart tmpItem = tmp_ItemCartList.get(i);
                        if(itemUid.equals(tmpItem.getItemID()) &&
                                tmpItem.getAttr1ID().equals(tmpAttr1ID) &&
                                tmpItem.getAttr2ID().equals(tmpAttr2ID) &&
                                tmpItem.getAttr3ID().equals(tmpAttr3ID)) {
                            tmpItem.setQty(tmpItem.getQty() + qty);
                            alreadyExist = true;
                            break;
                        }
                    }
                    if(!alreadyExist) {
                        // The cart title uses its own mapping: code "3" picks the _en heading, "2"
                        // _ja, "4" _ko and any other code the plain heading.
                        String item_title = "";
                        if(currentLang.equals("3")) {
                            item_title = object.getNewsHeading_en();
                        }else if(currentLang.equals("2")) {
                            item_title = object.getNewsHeading_ja();
                        }else if(currentLang.equals("4")) {
                            item_title = object.getNewsHeading_ko();
                        }else {
                            item_title = object.getNewsHeading();
                        }
                        // The new line stores handle ID and label pairs for the same group prefix
                        // as above, with empty strings for groups left out, so later merges
                        // compare against the same empty values.
                        if(opt1 >= 0 && opt2 >=0 && opt3 >= 0) {
                            tmp_ItemCartList.add(new ItemCart(object.getNewsImage(), object.getKioskID(), item_title, qty, price, attrHandles1.get(opt1), attrName1.get(opt1), attrHandles2.get(opt2), attrName2.get(opt2), attrHandles3.get(opt3), attrName3.get(opt3)));
                        }else if(opt1 >= 0 && opt2 >= 0) {
                            tmp_ItemCartList.add(new ItemCart(object.getNewsImage(), object.getKioskID(), item_title, qty, price, attrHandles1.get(opt1), attrName1.get(opt1), attrHandles2.get(opt2), attrName2.get(opt2), "", ""));
                        }else if(opt1 >= 0){
                            tmp_ItemCartList.add(new ItemCart(object.getNewsImage(), object.getKioskID(), item_title, qty, price, attrHandles1.get(opt1), attrName1.get(opt1), "", "", "", ""));
                        }else {
                            tmp_ItemCartList.add(new ItemCart(object.getNewsImage(), object.getKioskID(), item_title, qty, price, "", "", "", "", "", ""));
                        }
                    }
                    tinyDB.putListObject("cartList", tmp_ItemCartList);
                    tinyDB.getListObject("cartList", ItemCart.class);
                    //edit to cart image counter
                    ActivityMenuItems parent = (ActivityMenuItems) activity;
                    parent.refreshCartCounter();
                    dialog.dismiss();
                    break;
                // Cancel closes the dialog without touching the cart; selection state stays until
                // the next image tap resets it.
                case R.id.cancel:
                    dialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds and shows a cancelable DialogPlus around the given content holder; button clicks
     * inside the content go to clickListener, and list item clicks only log the tapped item and
     * position.
     */
    private void showOnlyContentDialog(Holder holder, int gravity, BaseAdapter adapter,
                                               OnItemClickListener listener, OnDismissListener dismissListener,
                                               OnCancelListener cancelListener, boolean expanded) {
        DialogPlus dialog = DialogPlus.newDialog(activity)
                .setContentHolder(holder)
                .setGravity(gravity)
                .setAdapter(adapter)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                        Log.d("DialogPlus", "onItemClick() called with: item = [" + item + "], position = [" + position + "]");
                    }
                })
                .setOnDismissListener(dismissListener)
                .setOnClickListener(clickListener)
                .setOnCancelListener(cancelListener)
                .setExpanded(expanded)
                .setCancelable(true)
                .create();
        dialog.show();
    }
    OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
            dialog.dismiss();
        }
    };
    OnDismissListener dismissListener = new OnDismissListener() {
        @Override public void onDismiss(DialogPlus dialog) {
        }
    };
    OnCancelListener cancelListener = new OnCancelListener() {
        @Override public void onCancel(DialogPlus dialog) {
        }
    };
    /**
     * Builds the price-table key from the chosen handle IDs, stores each non-negative index into
     * opt1, opt2 or opt3, and returns the matching price. Keys join IDs with ';', the first two
     * ordered by value and a third appended after them. The first table entry with an equal key
     * wins; with no match attrPrice keeps its previous value.
     */
    private String getPriceByRadio(int idx1, int idx2, int idx3) {
        String handleGroup = "";
        if(idx1 >= 0) {
            opt1 = idx1;
            handleGroup += attrHandles1.get(idx1);
        }
        if(idx2 >= 0) {
            opt2 = idx2;
            handleGroup += ";" + attrHandles2.get(idx2);
        }
        // price keys list the handle IDs in ascending order
        if(idx1 >= 0 && idx2 >= 0 &&Integer.parseInt(attrHandles1.get(idx1)) > Integer.parseInt(attrHandles2.get(idx2))) {
            handleGroup = attrHandles2.get(idx2) + ";" + attrHandles1.get(idx1);
        }
        if(idx3 >= 0) {
            opt3 = idx3;
            handleGroup += ";" + attrHandles3.get(idx3);
        }
        for (int i = 0; i < changePrices.size(); i++) {
            ChangePrices tmpChangePrice = changePrices.get(i);
            if(tmpChangePrice.handleIDs.equals(handleGroup)) {
                attrPrice = tmpChangePrice.price;
                break;
            }
        }
        // Removes a ".0000" suffix, so "150.0000" becomes "150" for the title and for the parseInt
        // on OK.
        attrPrice = attrPrice.replace(".0000", "");
        return attrPrice;
    }
    /**
     * Binds one row: language-specific text, thumbnail, item number, price lines, the icon strip
     * and the image tap handler.
     */
    @Override
    public View
    getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // Rows are recycled: a new view gets a ViewHolder tag, a recycled one returns its existing
        // holder, and the fields below are reset so text and icons from the previous item do not
        // remain.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(row, null);
            holder = new ViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A position past the end of the list returns the view unbound, still showing whatever it
        // last held.
        if (item == null || ((position + 1) > item.size()))
            return convertView;

        object = item.get(position);

        holder.title = convertView.findViewById(R.id.title);
        holder.number = convertView.findViewById(R.id.number);
        holder.image = convertView.findViewById(R.id.news_image);
        holder.desc = convertView.findViewById(R.id.desc);
        holder.price1 = convertView.findViewById(R.id.price1);
        holder.price2 = convertView.findViewById(R.id.price2);
        holder.price3 = convertView.findViewById(R.id.price3);
        holder.spContainer = convertView.findViewById(R.id.sp_icon_container);
        holder.cart_add = convertView.findViewById(R.id.cart_add);
        // The add icon is hidden whatever the order mode; in mode "1" ordering starts from a tap
        // on the image instead.
        if(orderMode.equals("0")) {
            holder.cart_add.setVisibility(View.GONE);
        }else {
            holder.cart_add.setVisibility(View.GONE);
        }

        // Same language mapping as the dialog title: "1" plain, "2" _ja, "4" _ko, otherwise _en,
        // for both heading and description.
        String currentLang = LangUtils.INSTANCE.getLangNumber();

        if(currentLang.equals("1")) {
            holder.title.setText(object.getNewsHeading());
            String desc_html = object.getNewsDescription();
            holder.desc.setText(desc_html);
        }else if(currentLang.equals("2")) {
            holder.title.setText(object.getNewsHeading_ja());
            String desc_html = object.getNewsDescription_ja();
            holder.desc.setText(desc_html);
        }else if(currentLang.equals("4")) {
            holder.title.setText(object.getNewsHeading_ko());
            String desc_html = object.getNewsDescription_ko();
            holder.desc.setText(desc_html);
        }else {
            holder.title.setText(object.getNewsHeading_en());
            String desc_html = object.getNewsDescription_en();
            holder.desc.setText(desc_html);
        }

        // Picasso loads the thumbnail from the upload path plus the item's image name, showing the
        // placeholder until it arrives.
        Picasso.get()
                .load("https://menu-notice.example//upload/thumbs/" + object.getNewsImage())
                .placeholder(R.drawable.ic_thumbnail)
                .into(holder.image);
        holder.number.setText(object.getNid());
        //geting price1 value
        holder.price1.setText("");
        holder.price2.setText("");
        holder.price3.setText("");
        // Price text is "NT$" plus the price; a pieces value other than "0" adds " / ", then the
        // count and a space unless it is "-1", then the unit. Price 120 with pieces 2 and unit
        // "pcs" gives "NT$120 / 2 pcs"; pieces "-1" gives "NT$120 / pcs"; pieces "0" gives
        // "NT$120".
        if(!object.getPrice1().equals("0")) {
            String priceText1 = "NT$" + object.getPrice1();
            if(!object.getPcs1().equals("0")) {
                priceText1 += " / ";
                if(!object.getPcs1().equals("-1")) {
                    priceText1 += object.getPcs1();
                    priceText1 += " ";
                }
                priceText1 += object.getUnit1();
            }
            holder.price1.setText(priceText1);
        }
        // The listener captures this row's position, so the dialog opens for the tapped item even
        // though later binds overwrite object.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!orderMode.equals("1")) {
                    return;
                }
                // All shared selection state is reset before it is rebuilt, so options, prices or
                // choices from an earlier dialog do not carry over.
                g_position = position;
                object = item.get(position);
                Log.i("menu item adapter", "tapped" + object.getNewsHeading());
                attrHandles1.clear();
                attrHandles2.clear();
                attrHandles3.clear();
                attrName1.clear();
                attrName2.clear();
                attrName3.clear();
                changePrices.clear();
                opt1 = -1;
                opt2 = -1;
                opt3 = -1;
                BaseAdapter adapter = new SimpleAdapter(activity, true);
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                // The dialog content is inflated detached; all three radio groups start hidden and
                // are shown only for groups present in the handles JSON.
                View content = inflater.inflate(R.layout.content_attr, null);
                RadioGroup rg1, rg2, rg3;
                try {
                    rg1 = content.findViewById(R.id.radioGroup1);
                    rg2 = content.findViewById(R.id.radioGroup2);
                    rg3 = content.findViewById(R.id.radioGroup3);
                    rg1.setVisibility(View.GONE);
                    rg2.setVisibility(View.GONE);
                    rg3.setVisibility(View.GONE);
                    // Without a matching price-table entry the dialog shows the item's first
                    // price.
                    attrPrice = object.getPrice1();
                    String handles_string = object.getHandles();
                    JSONObject jsonHandles = new JSONObject(handles_string);
                    String currentLang = LangUtils.INSTANCE.getLangNumber();
                    // The handles JSON needs a "handles" array; its first object is group 1 and a
                    // second object, if present, is group 2. A missing key or empty array throws
                    // JSONException, which skips the rest and still shows the dialog with what was
                    // set so far.
                    JSONArray handlesArray = jsonHandles.getJSONArray("handles");
                    String[] ordGroup;
                    String[] ordGroupUnit;
                    String[] ordGroupHandle;
                    JSONObject pointer = handlesArray.getJSONObject(0);
                    String Group_Content;
                    String Group_Unit;
                    // Group 1 uses "1" for the _tw fields, "2" _ja, "4" _ko and any other code
                    // _en.
                    if(currentLang.equals("1")) {
                        Group_Content = pointer.getString("Language_Content_tw");
                        Group_Unit = pointer.getString("Language_Unit_tw");
                    }else if(currentLang.equals("2")) {
                        Group_Content = pointer.getString("Language_Content_ja");
                        Group_Unit = pointer.getString("Language_Unit_ja");
                    }else if(currentLang.equals("4")) {
                        Group_Content = pointer.getString("Language_Content_ko");
                        Group_Unit = pointer.getString("Language_Unit_ko");
                    }else{
                        Group_Content = pointer.getString("Language_Content_en");
                        Group_Unit = pointer.getString("Language_Unit_en");
                    }
                    // content
                    ordGroup = Group_Content.split(";");
                    // unit
                    ordGroupUnit = Group_Unit.split(";");
                    // handles
                    ordGroupHandle = pointer.getString("Group_Handle").split(";");
                    // default check
                    String Default_Handle = pointer.getString("Default_Handle");
                    // handle IDs of the default selection, used as the price key
                    String default_ids = "";
                    // hide all control
                    Button opt11 = content.findViewById(R.id.opt11);
                    Button opt12 = content.findViewById(R.id.opt12);
                    Button opt13 = content.findViewById(R.id.opt13);
                    Button opt14 = content.findViewById(R.id.opt14);
                    Button opt15 = content.findViewById(R.id.opt15);
                    // All ten option buttons start hidden; only those with a handle at their index
                    // are shown.
                    opt11.setVisibility(View.GONE);
                    opt12.setVisibility(View.GONE);
                    opt13.setVisibility(View.GONE);
                    opt14.setVisibility(View.GONE);
                    opt15.setVisibility(View.GONE);
                    Button opt21 = content.findViewById(R.id.opt21);
                    Button opt22 = content.findViewById(R.id.opt22);
                    Button opt23 = content.findViewById(R.id.opt23);
                    Button opt24 = content.findViewById(R.id.opt24);
                    Button opt25 = content.findViewById(R.id.opt25);
                    opt21.setVisibility(View.GONE);
                    opt22.setVisibility(View.GONE);
                    opt23.setVisibility(View.GONE);
                    opt24.setVisibility(View.GONE);
                    opt25.setVisibility(View.GONE);
                    // Content, unit and handle strings are ';'-separated and read position by
                    // position: handle j gets the label content[j] + unit[j], so content
                    // "Hot;Iced" with unit "(M);(L)" labels two buttons "Hot(M)" and "Iced(L)".
                    // Content and unit need at least as many parts as handles, or the indexing
                    // throws.
                    if(ordGroupHandle.length > 0) {
                        rg1.setVisibility(View.VISIBLE);
                    }
                    // Handle j fills button j, and its RadioButton is taken as child j of the
                    // group, so the layout must keep the buttons as the group's children in that
                    // order.
                    for (int j = 0; j < ordGroupHandle.length; j++) {
                        rg1.setVisibility(View.VISIBLE);
                        if(j == 0) {
                            opt11.setText(String.format("%s%s", ordGroup[j], ordGroupUnit[j]));
                            attrHandles1.add(ordGroupHandle[j]);
                            attrName1.add(String.format("%s%s", ordGroup[j], ordGroupUnit[j]));
                            opt11.setVisibility(View.VISIBLE);
                            // When handle j equals Default_Handle it is pre-checked, becomes opt1
                            // and starts the default key; if no handle matches, opt1 stays -1.
                            if(Default_Handle.equals(ordGroupHandle[j])) {
                                RadioButton rb = (RadioButton) rg1.getChildAt(j);
                                rb.setChecked(true);
                                // default_ids collects the default handles, as "h1" or "h1;h2", put
                                // in ascending order below to match a price key.
                                default_ids += Default_Handle;
                                opt1 = j;
                            }
                        }
                        if(j == 1) {
                            opt12.setText(String.format("%s%s", ordGroup[j], ordGroupUnit[j]));
                            attrHandles1.add(ordGroupHandle[j]);
                            attrName1.add(String.format("%s%s", ordGroup[j], ordGroupUnit[j]));
                            opt12.setVisibility(View.VISIBLE);
                            if(Default_Handle.equals(ordGroupHandle[j])) {
                                RadioButton rb = (RadioButton) rg1.getChildAt(j);
                                rb.setChecked(true);
                                default_ids += Default_Handle;
                                opt1 = j;
                            }
                        }
                        if(j == 2) {
                            opt13.setText(String.format("%s%s", ordGroup[j], ordGroupUnit[j]));
                            attrHandles1.add(ordGroupHandle[j]);
                            attrName1.add(String.format("%s%s", ordGroup[j], ordGroupUnit[j]));
                            opt13.setVisibility(View.VISIBLE);
                            if(Default_Handle.equals(ordGroupHandle[j])) {
                                RadioButton rb = (RadioButton) rg1.getChildAt(j);
                                rb.setChecked(true);
                                default_ids += Default_Handle;
                                opt1 = j;
                            }
                        }
                        if(j == 3) {
                            opt14.setText(String.format("%s%s", ordGroup[j], ordGroupUnit[j]));
                            attrHandles1.add(ordGroupHandle[j]);
                            attrName1.add(String.format("%s%s", ordGroup[j], ordGroupUnit[j]));
                            opt14.setVisibility(View.VISIBLE);
                            if(Default_Handle.equals(ordGroupHandle[j])) {
                                RadioButton rb = (RadioButton) rg1.getChildAt(j);
                                rb.setChecked(true);
                                default_ids += Default_Handle;
                                opt1 = j;
                            }
                        }
                        // The fifth button is the last; a sixth handle or beyond gets no button
                        // and no entry in the handle and label lists.
                        if(j == 4) {
                            opt15.setText(String.format("%s%s", ordGroup[j], ordGroupUnit[j]));
                            attrHandles1.add(ordGroupHandle[j]);
                            attrName1.add(String.format("%s%s", ordGroup[j], ordGroupUnit[j]));
                            opt15.setVisibility(View.VISIBLE);
                            if(Default_Handle.equals(ordGroupHandle[j])) {
                                RadioButton rb = (RadioButton) rg1.getChildAt(j);
                                rb.setChecked(true);
                                default_ids += Default_Handle;
                                opt1 = j;
                            }
                        }
                    }
                    // A second group is read when "handles" has two or more entries.
                    if (handlesArray.length() >= 2) {
                        // Group 2 has its own language mapping: "3" picks the _en fields, "2" _ja,
                        // "4" _ko and any other code _tw.
                        pointer = handlesArray.getJSONObject(1);
                        if(currentLang.equals("3")) {
                            Group_Content = pointer.getString("Language_Content_en");
                            Group_Unit = pointer.getString("Language_Unit_en");
                        }else if(currentLang.equals("2")) {
                            Group_Content = pointer.getString("Language_Content_ja");
                            Group_Unit = pointer.getString("Language_Unit_ja");
                        }else if(currentLang.equals("4")) {
                            Group_Content = pointer.getString("Language_Content_ko");
                            Group_Unit = pointer.getString("Language_Unit_ko");
                        }else{
                            Group_Content = pointer.getString("Language_Content_tw");
                            Group_Unit = pointer.getString("Language_Unit_tw");
                        }
                        // content
                        ordGroup = Group_Content.split(";");
                        // unit
                        ordGroupUnit = Group_Unit.split(";");
                        // handles
                        ordGroupHandle = pointer.getString("Group_Handle").split(";");
                        // default check
                        Default_Handle = pointer.getString("Default_Handle");
                        if(ordGroupHandle.length > 0) {
                            rg2.setVisibility(View.VISIBLE);
                        }
                        // Group 2 fills opt21 to opt25 the same way; its default handle is
                        // appended to the key after a ';', so defaults 8 and 3 give "8;3" before
                        // reordering.
                        for (int j = 0; j < ordGroupHandle.length; j++) {
                            rg2.setVisibility(View.VISIBLE);
                            if(j == 0) {
                                opt21.setText(String.format("%s%s", ordGroup[j], ordGroupUnit[j]));
                                attrHandles2.add(ordGroupHandle[j]);
                                attrName2.add(String.format("%s%s", ordGroup[j], ordGroupUnit[j]));
                                opt21.setVisibility(View.VISIBLE);
                                if(Default_Handle.equals(ordGroupHandle[j])) {
                                    RadioButton rb = (RadioButton) rg2.getChildAt(j);
                                    rb.setChecked(true);
                                    default_ids += String.format(";%s", Default_Handle);
                                    opt2 = j;
                                }
                            }
                            if(j == 1) {
                                opt22.setText(String.format("%s%s", ordGroup[j], ordGroupUnit[j]));
                                attrHandles2.add(ordGroupHandle[j]);
                                attrName2.add(String.format("%s%s", ordGroup[j], ordGroupUnit[j]));
                                opt22.setVisibility(View.VISIBLE);
                                if(Default_Handle.equals(ordGroupHandle[j])) {
                                    RadioButton rb = (RadioButton) rg2.getChildAt(j);
                                    rb.setChecked(true);
                                    default_ids += String.format(";%s", Default_Handle);
                                    opt2 = j;
                                }
                            }
                            if(j == 2) {
                                opt23.setText(String.format("%s%s", ordGroup[j], ordGroupUnit[j]));
                                attrHandles2.add(ordGroupHandle[j]);
                                attrName2.add(String.format("%s%s", ordGroup[j], ordGroupUnit[j]));
                                opt23.setVisibility(View.VISIBLE);
                                if(Default_Handle.equals(ordGroupHandle[j])) {
                                    RadioButton rb = (RadioButton) rg2.getChildAt(j);
                                    rb.setChecked(true);
                                    default_ids += String.format(";%s", Default_Handle);
                                    opt2 = j;
                                }
                            }
                            if(j == 3) {
                                opt24.setText(String.format("%s%s", ordGroup[j], ordGroupUnit[j]));
                                attrHandles2.add(ordGroupHandle[j]);
                                attrName2.add(String.format("%s%s", ordGroup[j], ordGroupUnit[j]));
                                opt24.setVisibility(View.VISIBLE);
                                if(Default_Handle.equals(ordGroupHandle[j])) {
                                    RadioButton rb = (RadioButton) rg2.getChildAt(j);
                                    rb.setChecked(true);
                                    default_ids += String.format(";%s", Default_Handle);
                                    opt2 = j;
                                }
                            }
                            if(j == 4) {
                                opt25.setText(String.format("%s%s", ordGroup[j], ordGroupUnit[j]));
                                attrHandles2.add(ordGroupHandle[j]);
                                attrName2.add(String.format("%s%s", ordGroup[j], ordGroupUnit[j]));
                                opt25.setVisibility(View.VISIBLE);
                                if(Default_Handle.equals(ordGroupHandle[j])) {
                                    RadioButton rb = (RadioButton) rg2.getChildAt(j);
                                    rb.setChecked(true);
                                    default_ids += String.format(";%s", Default_Handle);
                                    opt2 = j;
                                }
                            }
                        }
                    }
                    // price keys list the handle IDs in ascending order
                    if(opt1 >= 0 && opt2 >= 0 && Integer.parseInt(attrHandles1.get(opt1)) > Integer.parseInt(attrHandles2.get(opt2))) {
                        default_ids = attrHandles2.get(opt2) + ";" + attrHandles1.get(opt1);
                    }
                    // Every entry of the "prices" array goes into changePrices for later clicks;
                    // each needs Group_Handle and Change_Price, or JSONException ends the loading.
                    String priceString = object.getPrices();
                    JSONObject jsonPrices = new JSONObject(priceString);
                    JSONArray priceArray = jsonPrices.getJSONArray("prices");

                    for (int i = 0; i < priceArray.length(); i++) {
                        pointer = priceArray.getJSONObject(i);

                        String Group_Handle = pointer.getString("Group_Handle");
                        String Change_Price = pointer.getString("Change_Price");

                        ChangePrices changePrice = new ChangePrices(Group_Handle, Change_Price);

                        changePrices.add(changePrice);

                        // The scan does not stop at a match, so with duplicate keys the last
                        // matching entry sets the opening price; key "3;8" with Change_Price
                        // "180.0000" shows 180.
                        if(Group_Handle.equals(default_ids)) {
                            attrPrice = Change_Price;
                            attrPrice = attrPrice.replace(".0000", "");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The opening title uses the same mapping as clickListener, so its text keeps the
                // same form when the first click rewrites it.
                String currentLang = LangUtils.INSTANCE.getLangNumber();
                String attr_title_string = "";
                if(currentLang.equals("1")) {
                    attr_title_string = object.getNewsHeading();
                }else if(currentLang.equals("2")) {
                    attr_title_string = object.getNewsHeading_ja();
                }else if(currentLang.equals("4")) {
                    attr_title_string = object.getNewsHeading_ko();
                }else {
                    attr_title_string = object.getNewsHeading_en();
                }

                String attr_title = attr_title_string + "\nNT$" + attrPrice;

                // content is not attached, so getRootView returns content itself and the title
                // view is found inside the inflated layout.
                TextView attr_title_textview = content.getRootView().findViewById(R.id.attr_title);
                attr_title_textview.setText(attr_title);

                Holder holder = new com.orhanobut.dialogplus.ViewHolder(content);

                // Opens the dialog centered and not expanded; from here clickListener reads and
                // changes the state set above.
                showOnlyContentDialog(holder, Gravity.CENTER, adapter, itemClickListener, dismissListener, cancelListener, false);

            }
        });

        //geting price3 value
        if(!object.getPrice3().equals("0")) {
            String priceText3 = "NT$" + object.getPrice3();
            if(!object.getPcs3().equals("0")) {
                priceText3 += " / ";
                if(!object.getPcs3().equals("-1")) {
                    priceText3 += object.getPcs3();
                    priceText3 += " ";
                }
                priceText3 += object.getUnit3();
            }
            holder.price3.setText(priceText3);
            // Only the third line toggles visibility: shown when its price is not "0", hidden
            // otherwise; the first two keep their visibility and just hold empty text.
            holder.price3.setVisibility(View.VISIBLE);
        }else {
            holder.price3.setVisibility(View.GONE);
        }

        // Same format as the first price line, using price2, pcs2 and unit2.
        if(!object.getPrice2().equals("0")) {
            String priceText2 = "NT$" + object.getPrice2();
            if(!object.getPcs2().equals("0")) {
                priceText2 += " / ";
                if(!object.getPcs2().equals("-1")) {
                    priceText2 += object.getPcs2();
                    priceText2 += " ";
                }
                priceText2 += object.getUnit2();
            }
            holder.price2.setText(priceText2);
        }
        // handling sp
        holder.spContainer.removeAllViews();
        // bindSp is read character by character; each '1' at index i adds an icon from the
        // template with number i+1, so "0101" shows icons 2 and 4 in that order. Any other
        // character adds nothing.
        String bindSp = object.getBindSp();
        int bindSpLen = bindSp.length();
        for (int i = 0; i < bindSpLen; i++) {
            if(bindSp.charAt(i) == '1'){
                // Each icon is inflated from its own layout without a parent and appended to the
                // container in flag order.
                ImageView imageView = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.special_imageview, null);
                Picasso.get()
                        .load(String.format(SP_PREFIX_URL, i+1))
                        .placeholder(R.drawable.ic_thumbnail)
                        .into(imageView);
                holder.spContainer.addView(imageView);
            }
        }
        return convertView;
    }
}
