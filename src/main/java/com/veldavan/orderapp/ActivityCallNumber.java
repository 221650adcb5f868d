/*
 * Shows the current call numbers for one store and keeps them refreshed. onCreate takes the store
 * id and name from the launching intent, sets up the toolbar and views, makes one registration
 * request whose callback may reveal a take-number banner, and starts a Timer that requests number
 * data every second. Each number response is scanned for the row whose store_id matches, and that
 * row fills four number slots and a grid of to-go numbers. The Timer is cancelled in onDestroy,
 * which ends the polling.
 */
package com.veldavan.orderapp;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.VolleyError;
import com.veldavan.orderapp.utils.LangUtils;
import com.veldavan.orderapp.utils.VolleyUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCallNumber extends AppCompatActivity {

    public TextView mHere1, mHere2, mHere3, mHere4, mTitleView, mBanner;
    /**
     * Values from the most recent matching row in the number data; each poll overwrites them.
     */
    String store_id, code, store_name, number1, number2, number3, number4, togoNumbers;
    public Timer mWaitTimer;
    JsonUtils util;

    private GridLayout mTogoGL;
    private TextView mTakeNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_page);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The order-review and number-info toolbar items are hidden on this screen.
        View orderItemView = toolbar.findViewById(R.id.order_review);
        orderItemView.setVisibility(View.GONE);
        View number_info = toolbar.findViewById(R.id.number_info);
        number_info.setVisibility(View.GONE);
        setSupportActionBar(toolbar);

        // Enable the Up button
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);
            toolbar_title.setText(R.string.call_title);
            // An empty action-bar title leaves only the custom toolbar_title text visible.
            getSupportActionBar().setTitle("");
        }

        Intent i = getIntent();
        // store_id is compared with each row's store_id on every poll; with no match the number
        // views are never filled.
        store_id = i.getStringExtra("STORE_ID");
        // store_name must be non-null, because mGetRegCallback calls equals on it.
        store_name = i.getStringExtra("STORE_NAME");

        mTitleView = findViewById(android.R.id.content).findViewById(R.id.title);
        mTitleView.setText(store_name);
        mBanner = findViewById(android.R.id.content).findViewById(R.id.title1);
        mHere1 = findViewById(android.R.id.content).findViewById(R.id.here1);
        mHere2 = findViewById(android.R.id.content).findViewById(R.id.here2);
        mHere3 = findViewById(android.R.id.content).findViewById(R.id.here3);
        mHere4 = findViewById(android.R.id.content).findViewById(R.id.here4);
        mTogoGL = findViewById(R.id.gl_togo);
        mTakeNumber = findViewById(R.id.title_take_number);
        // One-time lookup keyed by MainActivity.reg_gcm_id; its response is handled by
        // mGetRegCallback.
        VolleyUtils.Companion.getInstance(this).getRegData(MainActivity.reg_gcm_id, mGetRegCallback);
        // Poll the current call numbers once per second
        mWaitTimer = new Timer();
        // With delay 0 and a period of one second the first request goes out at once and then
        // every 1000 ms; run() executes on the Timer's own background thread, not the UI thread.
        mWaitTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                VolleyUtils.Companion.getInstance(getApplicationContext()).getNumberData(LangUtils.INSTANCE.getLangNumber(), mGetNumberCallback);
            }
        }, 0, DateUtils.SECOND_IN_MILLIS);



    }

    private VolleyUtils.IHttpCallback mGetRegCallback = new VolleyUtils.IHttpCallback() {
        @Override
        public void onSuccess(JSONObject response) {
            if(response == null) return;
            try {
                JSONArray ja = response.getJSONArray("Json");
                // An empty array makes this call throw JSONException, which lands in the catch
                // below, so the banner stays as it was.
                JSONObject obj = ja.getJSONObject(0);
                if(ja.length() != 0) {
                    String code = obj.getString("code");
                    String store_name1 = obj.getString("news_heading");
                    // The banner shows only when the first entry's news_heading equals this
                    // store's name; a code of "A12" gives the banner1 text followed by "A12".
                    if (store_name.equals(store_name1)) {
                        mTakeNumber.setText(getString(R.string.banner1)+code);
                        mTakeNumber.setVisibility(View.VISIBLE);
                    }
                }

            }catch (JSONException e){
                e.printStackTrace();
            }
        }

        // A failed lookup leaves mTakeNumber untouched, and no new request is made.
        @Override
        public void onError(@NotNull VolleyError error) {

        }
    };
    private VolleyUtils.IHttpCallback mGetNumberCallback = new VolleyUtils.IHttpCallback() {
        @Override
        public void onSuccess(JSONObject response) {
            if(response == null) return;
            try {
                // Without a network the response is not parsed and a long toast is shown instead,
                // once per response.
                if(JsonUtils.isNetworkAvailable(ActivityCallNumber.this)) {


                    JSONArray ja = response.getJSONArray("Json");
                    // Rows are scanned in order, and the break below stops at the first row for
                    // this store.
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject obj = ja.getJSONObject(i);
                        String store_id1 = obj.getString("store_id");
                        if (store_id1.equals(store_id)) {
                            number1 = obj.getString("num_1");
                            number2 = obj.getString("num_2");
                            number3 = obj.getString("num_3");
                            number4 = obj.getString("num_4");
                            togoNumbers = obj.getString("togo_numbers");
                            String togoNumber [] = null;
                            // togo_numbers is comma separated: "12,15,20" yields three grid cells,
                            // while an empty value leaves the array null and the grid ends up
                            // empty.
                            if(!TextUtils.isEmpty(togoNumbers)){
                                togoNumber = togoNumbers.split(",");
                            }

                            mHere1.setText(number1);
                            mHere2.setText(number2);
                            mHere3.setText(number3);
                            // The store ids "0001" and "0003" get their own slot backgrounds.
                            if (store_id1.equals("0001")) {
                                mHere2.setBackgroundResource(R.drawable.herecall7);
                                mHere3.setBackgroundResource(R.drawable.herecall5);
                            } else if (store_id1.equals("0003")) {
                                mHere3.setBackgroundResource(R.drawable.herecall6);
                            }
                            // "-1" marks an unused fourth slot; INVISIBLE hides it but keeps its
                            // space in the layout.
                            if (number4.equals("-1")) {
                                mHere4.setVisibility(View.INVISIBLE);
                            } else {
                                mHere4.setVisibility(View.VISIBLE);
                                mHere4.setText(number4);
                            }

                            // Clearing first makes each poll replace the to-go cells rather than
                            // append to them.
                            mTogoGL.removeAllViews();
                            if(togoNumber != null){
                                for(String num : togoNumber){
                                    View togoView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.tv_togocall, null);
                                    TextView togoNum = togoView.findViewById(R.id.togo);
                                    togoNum.setText(num);
                                    mTogoGL.addView(togoView);
                                }
                            }
                            break;
                        }
                    }
                }else{
                    Toast.makeText(ActivityCallNumber.this, getResources().getString(R.string.message_no_network), Toast.LENGTH_LONG).show();
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }

        // Failures are dropped; the timer keeps issuing new requests regardless.
        @Override
        public void onError(@NotNull VolleyError error) {

        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up arrow behaves exactly like Back.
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

    @Override
    protected void onDestroy() {
        // Stops any further scheduled polls before the activity is torn down.
        mWaitTimer.cancel();
        super.onDestroy();

    }
}
