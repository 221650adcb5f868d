/*
 * Lets the user pick a store from a wheel and enter a four-character code, then passes the store,
 * the code and GCM_ID on to ActivityVerifyNumber2. The store list and GCM_ID arrive as intent
 * extras. Network status is checked twice: onCreate shows a toast, and every onResume shows a
 * dialog whose dismissal closes the screen.
 */
package com.veldavan.orderapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.veldavan.orderapp.object.StoreBaseInfo;
import com.veldavan.orderapp.utils.LangUtils;
import com.zyyoona7.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

public class ActivityVerifyNumber1 extends AppCompatActivity {

    JsonUtils util;
    private Context mContext = this;
    private int currentPosition = -1;
    private float m_downY;
    private ProgressDialog progressBar;
    String gcm_id;
    public String[] str_title;
    public String[] str_store_id;
    private EditText mEdit;
    private WheelView<StoreBaseInfo> mNpStore;
    private Button mNext;
    private ArrayList<StoreBaseInfo> mStoreList;
    private List<String> options = new ArrayList<String>();
    private String lang;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.verify_number1);

        mEdit = findViewById(R.id.EditText);
        mNpStore = findViewById(R.id.np_stores);
        mNext = findViewById(R.id.BtnNext);

        Intent intent = getIntent();
        // Unchecked cast; this is null when the STORE_OBJ_LIST extra is absent.
        mStoreList = (ArrayList<StoreBaseInfo>) intent.getSerializableExtra("STORE_OBJ_LIST");
        gcm_id = intent.getStringExtra("GCM_ID");

        // With no stores the wheel is left empty, and onBtnClicked guards against that case.
        if (mStoreList != null && mStoreList.size() > 0) {
            mNpStore.setData(mStoreList);
            mNpStore.setTextSize(getResources().getDimension(R.dimen.store_font_size),false);
            mNpStore.setSelectedItemTextColorRes(R.color.ColorPrimary);
            mNpStore.setNormalItemTextColorRes(R.color.text_color);
        }

        lang = LangUtils.INSTANCE.getLangNumber();
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.findViewById(R.id.number_info).setVisibility(View.GONE);
        toolbar.findViewById(R.id.order_review).setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            TextView tv = toolbar.findViewById(R.id.toolbar_title);
            tv.setText("");
            getSupportActionBar().setTitle("");
        }

        // Only a toast is shown here; onResume runs right after and also shows the closing dialog
        // when offline.
        if (!JsonUtils.isNetworkAvailable(ActivityVerifyNumber1.this)) {
            Toast.makeText(this, getResources().getString(R.string.message_no_network), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The wheel position indexes mStoreList directly, so without stores (STORE_OBJ_LIST missing or
     * empty) Next only shows the no-network message.
     */
    public void onBtnClicked(View v) {
        // Acts only for the Next button; any other view passed in is ignored.
        if (v.getId() == R.id.BtnNext) {
            if (mStoreList == null || mStoreList.isEmpty()) {
                Toast.makeText(this, R.string.message_no_network, Toast.LENGTH_LONG).show();
                return;
            }
            int selected = mNpStore.getSelectedItemPosition();
            // The wheel's data is mStoreList itself, so the selected position indexes it directly.
            StoreBaseInfo store = mStoreList.get(selected);
            String code = mEdit.getText().toString();
            // Only the length is checked, not the characters: "123" or "12345" shows the error
            // dialog, while any four characters are accepted.
            if (code.length() == 4) {
                Intent i = new Intent(getApplicationContext(), ActivityVerifyNumber2.class);
                i.putExtra("STORE_OBJ", store);
                i.putExtra("CODE", code);
                i.putExtra("GCM_ID",gcm_id);
                startActivity(i);
            } else {
                new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                        .setTitle(R.string.verify_error3)
                        .setMessage(R.string.verify_error4)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            // OK just closes the error dialog so the user can edit the code.
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs after onCreate, so on a first open without network the user sees both
        // the toast and this dialog.
        if (!JsonUtils.isNetworkAvailable(this)) {
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.message_no_network))
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            // The dialog has no buttons; dismissing it in any way calls
                            // onBackPressed, which finishes this screen.
                            onBackPressed();
                        }
                    })
                    .create()
                    .show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back always just closes this screen and returns to whatever started it.
        finish();
    }
}
