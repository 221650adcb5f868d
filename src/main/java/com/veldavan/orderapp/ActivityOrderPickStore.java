/*
 * Lets the user choose a store for a to-go order, then opens the recipe list in order mode for
 * that store. onCreate reads matching store-id and store-title arrays from the launching intent,
 * preselects a default store, and makes the store label open a DialogPlus picker. The picker's
 * clickListener maps each button to a fixed id, finds its title through findPos, and sets
 * mSelectedStoreID and mSelectedStoreName. onBtnClicked reads those two fields to build the next
 * intent, first showing a note while a flag in default shared preferences is empty. A second
 * button opens the order review only when the order date saved in TinyDB equals today.
 */
package com.veldavan.orderapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.veldavan.orderapp.utils.LangUtils;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.Holder;
import com.orhanobut.dialogplus.OnCancelListener;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActivityOrderPickStore extends AppCompatActivity {

    private Context mContext = this;
    private int currentPosition = -1;
    private List<String> options = new ArrayList<>();
    private Button mNext;
    private TextView mStore;
    String gcm_id;
    /**
     * Read in step with mStoreID: the same index gives a store's id and its display title.
     */
    String[] mStoreTitle;
    /**
     * Set by the preselect loop or the picker; if neither runs, it stays null and is sent as a
     * null STORE_NAME extra.
     */
    String mSelectedStoreName;
    String[] mStoreID;
    /**
     * Set alongside mSelectedStoreName; if no store is chosen, it stays null and is sent as a null
     * STORE_ID extra.
     */
    String mSelectedStoreID;
    TinyDB mTinydb;
    JsonUtils util;
    private ProgressDialog progressBar;

    SharedPreferences preferences;

    private float m_downY;
    private String lang;

    public String[] str_title;
    public String [] str_store_id;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_pick_store);
        mStore = findViewById(R.id.textStore);
        mNext = findViewById(R.id.BtnNext);
        mTinydb = new TinyDB(ActivityOrderPickStore.this);

        // Must be set before any button press, because storeOrderNoteVer and getOrderNoteVer use
        // it directly.
        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        Intent i = getIntent();
        mStoreID = i.getStringArrayExtra("CATEGORY_ITEM_STORE_ID");
        mStoreTitle = i.getStringArrayExtra("CATEGORY_ITEM_NEWSHEADING");
        gcm_id = i.getStringExtra("GCM_ID");

        TinyDB tinydb = new TinyDB(ActivityOrderPickStore.this);
        String userName = tinydb.getString("userName");

        // The language number chooses the picker layout below: "1" uses content_order, anything
        // else uses content2.
        lang = LangUtils.INSTANCE.getLangNumber();

        // preselect the first store with id 0003 or 0005
        for (int j = 0; j < mStoreID.length; j++) {
            // Whichever of the two ids comes first in the array wins; for ids [0001, 0005, 0003],
            // index 1 is chosen and its title is shown.
            if ( mStoreID[j] .equals("0003")) {
                mSelectedStoreID =  mStoreID[j];
                mStore.setText(mStoreTitle[j]);
                mSelectedStoreName = mStoreTitle[j];
                break;
            } else if ( mStoreID[j] .equals("0005"))  {
                mSelectedStoreID =  mStoreID[j];
                mStore.setText(mStoreTitle[j]);
                mSelectedStoreName = mStoreTitle[j];
                break;
            }
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Hides toolbar items that this screen does not use; the title is set only when an action
        // bar exists.
        View toolbarItem = toolbar.findViewById(R.id.number_info);
        toolbarItem.setVisibility(View.GONE);

        toolbarItem = toolbar.findViewById(R.id.order_review);
        toolbarItem.setVisibility(View.GONE);
        setSupportActionBar(toolbar);

        if ( getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);
            toolbar_title.setText(getResources().getString(R.string.title_togo));
        }

        toolbarItem = toolbar.findViewById(R.id.ab_custom_card);
        toolbarItem.setVisibility(View.GONE);
        toolbarItem = toolbar.findViewById(R.id.ab_custom_card_counter);
        toolbarItem.setVisibility(View.GONE);

        toolbarItem =  toolbar.findViewById(R.id.order_review);
        toolbarItem.setVisibility(View.GONE);

        mStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                BaseAdapter adapter = new SimpleAdapter(mContext, true);
                Holder holder;
                // Each layout holds the store buttons whose view ids clickListener matches.
                if (lang.equals("1")) {
                    holder = new ViewHolder(R.layout.content_order);
                } else {
                    holder = new ViewHolder(R.layout.content2);
                }
                // Button taps in the dialog go to the clickListener field, which
                // showOnlyContentDialog attaches itself, not to the listeners passed here.
                showOnlyContentDialog(holder, Gravity.CENTER, adapter, itemClickListener, dismissListener, cancelListener, false);

            }
        });

        if (!JsonUtils.isNetworkAvailable(ActivityOrderPickStore.this)) {
            Toast.makeText(ActivityOrderPickStore.this, getResources().getString(R.string.message_no_network), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps each store button's view id to a fixed store id, finds that id's index to get the
     * title, and stores both as the current selection.
     */
    OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(DialogPlus dialog, View view) {
            switch (view.getId()) {
                case R.id.store1:
                    int pos  = findPos("0001");
                    mStore.setText(mStoreTitle[pos]);
                    mSelectedStoreID ="0001";
                    mSelectedStoreName = mStoreTitle[pos];
                    break;
                case R.id.store2:
                    pos  = findPos("0003");
                    mStore.setText(mStoreTitle[pos]);
                    mSelectedStoreID ="0003";
                    mSelectedStoreName = mStoreTitle[pos];
                    break;
                case R.id.store3:
                    pos  = findPos("0005");
                    mStore.setText(mStoreTitle[pos]);
                    mSelectedStoreID ="0005";
                    mSelectedStoreName = mStoreTitle[pos];
                    break;
                case R.id.store4:
                    pos  = findPos("0006");
                    mStore.setText(mStoreTitle[pos]);
                    mSelectedStoreID ="0006";
                    mSelectedStoreName = mStoreTitle[pos];
                    break;
                case R.id.store5:
                    pos  = findPos("0007");
                    mStore.setText(mStoreTitle[pos]);
                    mSelectedStoreID ="0007";
                    mSelectedStoreName = mStoreTitle[pos];
                    break;
                case R.id.store6:
                    pos  = findPos("0008");
                    mStore.setText(mStoreTitle[pos]);
                    mSelectedStoreID ="0008";
                    mSelectedStoreName = mStoreTitle[pos];
                    break;
                case R.id.store7:
                    pos  = findPos("0009");
                    mStore.setText(mStoreTitle[pos]);
                    mSelectedStoreID ="0009";
                    mSelectedStoreName = mStoreTitle[pos];
                    break;
                case R.id.store8:
                    pos  = findPos("0010");
                    mStore.setText(mStoreTitle[pos]);
                    mSelectedStoreID ="0010";
                    mSelectedStoreName = mStoreTitle[pos];
                    break;
                case R.id.store9:
                    pos  = findPos("0011");
                    mStore.setText(mStoreTitle[pos]);
                    mSelectedStoreID ="0011";
                    mSelectedStoreName = mStoreTitle[pos];
                    break;
                case R.id.store10:
                    pos  = findPos("0012");
                    mStore.setText(mStoreTitle[pos]);
                    mSelectedStoreID ="0012";
                    mSelectedStoreName = mStoreTitle[pos];
                    break;
            }

            // Runs after every click inside the dialog, including clicks on views that match no
            // case, so any tap closes the picker.
            dialog.dismiss();
        }
    };


    OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
        }
    };

    OnDismissListener dismissListener = new OnDismissListener() {
        @Override
        public void onDismiss(DialogPlus dialog) {

        }
    };

    OnCancelListener cancelListener = new OnCancelListener() {
        @Override
        public void onCancel(DialogPlus dialog) {

        }
    };


    /**
     * Handles two buttons by view id: one opens today's order review, the other moves on to
     * choosing items.
     */
    public void onBtnClicked (View v) {

        if ( v.getId() ==R.id.BtnMyOrder ) {

            // The comparison is an exact string match, so the saved sentOrderDate must use the
            // same yyyy-MM-dd pattern to count as today.
            String todayDate = DateFormat.format("yyyy-MM-dd", new java.util.Date()).toString();

            if ( todayDate.equals( mTinydb.getString("sentOrderDate"))) {
                Intent intent = new Intent( getApplicationContext(), OrderReviewActivity.class );
                intent.putExtra("FLAG", "0");
                startActivity(intent);
            } else {
                new AlertDialog.Builder(ActivityOrderPickStore.this, R.style.AlertDialogTheme)
                        .setTitle("")
                        .setMessage( getResources().getString(R.string.no_order) )
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                            }

                        })
                        .create().show();
                return;
            }

        }

        if ( v.getId() ==R.id.BtnNext ) {

            // An empty version means the note has not been shown yet.
            String ver =  getOrderNoteVer(getApplicationContext());
            if ( ver.equals("") ) {
                // The flag is saved before the dialog appears. If the dialog is cancelled without
                // pressing OK, nothing opens, and the next press goes straight to the recipe list
                // without the note.
                storeOrderNoteVer(getApplicationContext(),"1");
                new AlertDialog.Builder(ActivityOrderPickStore.this, R.style.AlertDialogTheme)
                        .setTitle("")
                        .setMessage( getResources().getString(R.string.order_note1) )
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                // On the first visit, moving on happens only from OK, carrying the
                                // current store selection.
                                Intent intent = new Intent( getApplicationContext(), ActivityRecipesByCategory.class );
                                intent.putExtra("ORDER_MODE", "1");
                                intent.putExtra("STORE_ID", mSelectedStoreID);
                                intent.putExtra("STORE_NAME", mSelectedStoreName);

                                startActivity(intent);
                            }

                        })
                        .create().show();
            } else {
                Intent intent = new Intent( getApplicationContext(), ActivityRecipesByCategory.class );
                intent.putExtra("ORDER_MODE", "1");
                intent.putExtra("STORE_ID", mSelectedStoreID);
                intent.putExtra("STORE_NAME", mSelectedStoreName);

                startActivity(intent);
                return;
            }

        }
    }


    /**
     * Builds and shows the picker with the given holder, gravity, adapter and listeners. It always
     * attaches clickListener for button taps and makes the dialog cancelable.
     */
    private void showOnlyContentDialog(Holder holderView, int gravity, BaseAdapter adapter, OnItemClickListener itemClickListener, OnDismissListener dismissListener, OnCancelListener cancelListener, boolean expanded) {
        final DialogPlus dialog = DialogPlus.newDialog(this)
                .setContentHolder(holderView)
                .setGravity(gravity)
                .setAdapter(adapter)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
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


    /**
     * A linear search that returns the first index whose id equals the argument. It returns 0 when
     * no id matches, so for ids [0001, 0003], "0003" gives 1, and both "0001" and "0009" give 0.
     */
    private int findPos(String id) {
        int pos = 0;

        for (int i = 0 ; i < mStoreID.length ; i++) {
            if ( mStoreID[i].equals(id) ){
                pos =i;
                break;
            }
        }
        return pos;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow goes through onBackPressed, which finishes this screen.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }
    /**
     * commit writes synchronously, so the flag is saved before the note dialog is built.
     */
    private void storeOrderNoteVer (Context context, String ver) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("note_version", ver);
        editor.commit();
    }

    /**
     * Returns the stored note version, or "" when the key is absent or empty, which onBtnClicked
     * treats as the note not yet shown.
     */
    private String getOrderNoteVer (Context context) {
        String ver = preferences.getString("note_version", "");
        if (ver.isEmpty()) {
            return "";
        }
        return ver;
    }
}
