/*
 * Shows the device's current take-number registration and lets the user cancel it. onCreate reads
 * gcm_id from MainActivity.reg_gcm_id and passes it to getRegData; mGetRegData renders the reply
 * as HTML in the desc WebView and stores mCode. That mCode is later needed by the notification
 * dialog's OK handler, so the read-notification call is made only if the registration reply has
 * already arrived. Confirming a cancel clears the TinyDB keys and calls cancelRegData, whose
 * callback returns to MainActivity through backIntent. The FLAG extra decides where back
 * navigation goes.
 */
package com.veldavan.orderapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.VolleyError;
import com.veldavan.orderapp.object.TakeNumberInfo;
import com.veldavan.orderapp.utils.LangUtils;
import com.veldavan.orderapp.utils.LocalBroadcast;
import com.veldavan.orderapp.utils.VolleyUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityTakeNumber extends AppCompatActivity {
    private static final String TAG = "ActivityTakeNumber";
    JsonUtils util;
    TinyDB mTinydb;
    /**
     * The initializer runs when the activity is built, so this field is the activity itself; the
     * anonymous listeners use it because inside them `this` is the listener.
     */
    private Context mContext = this;
    /**
     * gcm_id is copied from MainActivity in onCreate, and mCode stays null until a registration
     * reply is parsed.
     */
    String gcm_id, mCode;
    /**
     * Default used when the starting intent carries no FLAG extra.
     */
    String mFlagBackToMain = "1";
    /**
     * Assigned in onCreate before getRegData is sent, so the callbacks can toggle its visibility.
     */
    TextView mBtnCancel;

    /**
     * A non-empty response is rendered into the desc WebView and the cancel button is shown. A
     * null or empty object, or one whose "Json" array cannot be read, shows the number_1 message
     * and hides the button.
     */
    private VolleyUtils.IHttpCallback mGetRegData = new VolleyUtils.IHttpCallback() {

        @Override
        public void onSuccess(JSONObject response) {
            if (response != null && response.length() != 0) {
                try {
                    // Only the first element of the "Json" array is used; an empty array makes
                    // getJSONObject(0) throw and falls into the catch.
                    JSONArray Json = response.getJSONArray("Json");
                    response = Json.getJSONObject(0);
                    WebView wv = findViewById(R.id.desc);
                    String page;
                    wv.setBackgroundColor(Color.TRANSPARENT);
                    wv.setFocusableInTouchMode(false);
                    wv.setFocusable(false);
                    wv.getSettings().setDefaultTextEncodingName("UTF-8");
                    wv.getSettings().setDefaultFontSize(16);

                    // mCode is set before the remaining fields are read, so if a later getString
                    // throws, mCode stays set even though the no-registration message is shown.
                    mCode = response.getString("code");

                    String date = response.getString("date");
                    // Each hyphen becomes a slash, so a year-month-day value is shown with
                    // slashes.
                    date = date.replace("-", "/");

                    page = "<p style='line-height:15px;text-align: center;color: rgb(197,155,109);font-size:16px'>" + getResources().getString(R.string.take_number_note) + "</p>";

                    // Each row pairs a label string with a reply field, which is inserted as
                    // returned; the number row appends the localized "person" word.
                    page += "<table>" +
                            " <tr> " +
                            "<td>" + getString(R.string.number_6) + "</td> " +
                            "<td>" +
                            "<p>" + response.getString("news_heading") + "</p>" +
                            "</tr>" +
                            "<tr>" +
                            "<td>" + getString(R.string.number_7) + "</td> " +
                            "<td style='font-size:16px;'>" +
                            "<p style = 'line-height:16px;margin-top: 0px;margin-bottom: 0px;'>" + date + "</p>" +
                            "<p style = 'line-height:20px;margin-top: 0px;margin-bottom: 0px;'>" + response.getString("time") + "</p>" +
                            "</tr>" +
                            "<tr>" +
                            "<td>" + getString(R.string.number_8) + "</td> " +
                            "<td>" +
                            "<p>" + response.getString("code") + "</p>" +
                            "</tr>" +
                            "<tr>" +
                            "<td>" + getString(R.string.number_9) + "</td> " +
                            "<td>" +
                            "<p>" + response.getString("number") + " " + getResources().getString(R.string.person) + "</p>" +
                            "</tr>" +
                            "<tr>" +
                            "</tr>" +
                            "</table> ";

                    // Waiting-time row: wt_1 and wt_2 are joined by "~", so "5" and "10" give
                    // "5~10" followed by the minute string.
                    page += "<table>" +
                            "<tr><td>" + getString(R.string.number_10) + "</td> <td>" +
                            "<p>" + response.getString("wt_1") + "~" + response.getString("wt_2") + " " + getResources().getString(R.string.minute) + "</p>" +
                            "</tr>" +
                            "</table> ";

                    // The body and p line-heights are very small, so spacing comes from the inline
                    // line-height styles on each paragraph.
                    page = "<html><head><style type=\"text/css\">body{color: rgb(90,63,36);line-height: 0px;}p{ line-height:5px}</style></head><body>" +
                            page + "</body></html>";

                    // The MIME type names UTF-8 so that localized labels are decoded correctly.
                    wv.loadData(page, "text/html; charset=UTF-8", "utf-8");

                    // The cancel button becomes usable only once a registration has been rendered.
                    mBtnCancel.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Re-entering with null reuses the empty-state branch; null takes the else
                    // branch, so the recursion stops there.
                    onSuccess(null);
                }
            } else {
                WebView wv = findViewById(R.id.desc);
                String page;
                // Blanks any earlier content before the message page is loaded.
                wv.loadUrl("about:blank");
                wv.setBackgroundColor(Color.TRANSPARENT);
                wv.setFocusableInTouchMode(false);
                wv.setFocusable(false);
                wv.getSettings().setDefaultTextEncodingName("UTF-8");
                wv.getSettings().setDefaultFontSize(18);

                page = "<p style ='margin-top:30px'><strong>" + getResources().getString(R.string.number_1) + "</strong></p>";
                page = "<html><head><style type=\"text/css\">body{color:rgb(90, 63, 36);line-height: 0px;text-align: center;}p{ line-height:5px}</style></head><body>" + page + "</body></html>";
                wv.loadData(page, "text/html; charset=UTF-8", "utf-8");

                // INVISIBLE rather than GONE keeps the button's space in the layout.
                mBtnCancel.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onError(@NotNull VolleyError error) {
        }
    };

    private VolleyUtils.IHttpCallback mReadNotificationCallback = new VolleyUtils.IHttpCallback() {
        @Override
        public void onSuccess(@Nullable JSONObject jsonObject) {
            String status;
            try {
                // Only logs the returned status; the screen is not updated.
                if (jsonObject != null && jsonObject.has("status")) {
                    status = jsonObject.getString("status");
                    if(!TextUtils.isEmpty(status)) {
                        Log.d("ReadNotification","make notification to read status: " + status);
                    }
                }
            } catch (JSONException e) {
                Log.e("ReadNotification",e.toString());
            }
        }

        @Override
        public void onError(@NotNull VolleyError error) {
        }
    };

    private VolleyUtils.IHttpCallback mCancelRegCallback = new VolleyUtils.IHttpCallback() {

        @Override
        public void onSuccess(JSONObject response) {
            // A null reply leaves the user on this screen; any non-null reply navigates back to
            // MainActivity.
            if (response != null) {
                backIntent();
            }
        }

        @Override
        public void onError(@NotNull VolleyError error) {
            // An error also navigates back, since the local registration keys were already cleared
            // before the request was sent.
            backIntent();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.take_number);

        // Created first because the cancel handler and the REG_CODE_OBJ check below read from it.
        mTinydb = new TinyDB(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.findViewById(R.id.order_review).setVisibility(View.GONE);
        LangUtils.INSTANCE.getLangNumber();
        TextView tv_notifyHistory = toolbar.findViewById(R.id.number_info);
        tv_notifyHistory.setVisibility(View.VISIBLE);
        tv_notifyHistory.setText(R.string.notify_history);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            TextView tv = toolbar.findViewById(R.id.toolbar_title);
            tv.setText(R.string.number_title);
            getSupportActionBar().setTitle("");
        }

        Intent intent = getIntent();
        // Taken from a static field on MainActivity rather than from the intent, so it is whatever
        // that field holds at this moment.
        gcm_id = MainActivity.reg_gcm_id;
        mFlagBackToMain = intent.hasExtra("FLAG") ? intent.getStringExtra("FLAG") : mFlagBackToMain;

        if (intent != null) {
            Bundle extras = intent.getExtras();
            // message 데이터가 오면 다이얼로그를 생성
            if (extras != null && extras.containsKey("description")) {
                String dialogMessage = extras.getString("description");
                // 알림을 생성할 다이얼로그 만듬.
                new AlertDialog.Builder(this,android.R.style.Theme_Material_Light_Dialog)
                        .setMessage(dialogMessage) // 메시지 보여주기
                        .setCancelable(false)
                        .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The dialog cannot be cancelled, so OK is the only way out; if it
                                // is tapped before mGetRegData has set mCode, the call is skipped
                                // and only an error is logged.
                                if(!TextUtils.isEmpty(gcm_id) && !TextUtils.isEmpty(mCode)) {
                                    VolleyUtils.Companion.getInstance(mContext).readNotification(gcm_id,mCode,mReadNotificationCallback);
                                } else {
                                    Log.e(TAG,"The token or code is empty.");
                                }
                            }
                        })
                        .create()
                        .show();
            }
        }
        toolbar.findViewById(R.id.number_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The history screen receives the same gcm_id used for the registration requests.
                Intent i = new Intent(getApplicationContext(), ActivityHistory.class);
                i.putExtra("GCM_ID", gcm_id);
                startActivity(i);
            }
        });
        mBtnCancel = findViewById(R.id.btn_cancel);
        // Hidden until mGetRegData renders a registration.
        mBtnCancel.setVisibility(View.INVISIBLE);
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext, R.style.AlertDialogTheme);
                alertDialog.setTitle(getResources().getString(R.string.number_3))
                        .setMessage(getResources().getString(R.string.number_4))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Local registration state is cleared only when the cancel request
                                // is sent. The cast holds because mContext is this activity.
                                if (JsonUtils.isNetworkAvailable((Activity) mContext)) {
                                    // The stored send date is blanked and the saved registration
                                    // object is removed, which also hides the online-order button
                                    // the next time this screen is created.
                                    mTinydb.putString("sentNumberDate", "");
                                    mTinydb.remove("REG_CODE_OBJ");
                                    VolleyUtils.Companion.getInstance(mContext).cancelRegData(gcm_id,mCancelRegCallback);
                                } else {
                                    Toast.makeText(mContext, getResources().getString(R.string.message_no_network), Toast.LENGTH_LONG).show();
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                        .show();
            }
        });
        TextView btnOnlineOrder = findViewById(R.id.btn_online_order);
        btnOnlineOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sends a local broadcast with the action "ACTION_ONLINE_ORDER"; this
                // activity stays open.
                LocalBroadcast.Companion.send(getApplicationContext(),"ACTION_ONLINE_ORDER");
            }
        });
        // The read is used as an existence test: a NullPointerException while reading REG_CODE_OBJ
        // is taken to mean no registration is stored, and the button is hidden.
        try {
            mTinydb.getObject("REG_CODE_OBJ", TakeNumberInfo.class);
            btnOnlineOrder.setVisibility(View.VISIBLE);
        } catch (NullPointerException e) {
            btnOnlineOrder.setVisibility(View.GONE);
        }

        // Sent last, after mBtnCancel is assigned, because the callback changes its visibility.
        if (JsonUtils.isNetworkAvailable(this)) {
            VolleyUtils.Companion.getInstance(this).getRegData(gcm_id,mGetRegData);
        } else {
            Toast.makeText(this, getString(R.string.message_no_network), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        switch (id) {
            case android.R.id.home:
                // The toolbar home arrow goes through onBackPressed so that the FLAG rule applies.
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onBackPressed() {
        // With FLAG "1" (also when none was given), back goes to MainActivity through backIntent.
        // Any other value just finishes this screen.
        if (mFlagBackToMain.equals("1")) {
            backIntent();
        } else if (mFlagBackToMain.equals("2")) {
            finish();
        } else {
            finish();
        }
    }

    /**
     * Starts MainActivity by explicit component with close=yes; CLEAR_TOP removes any activities
     * above an existing MainActivity, and then this screen finishes.
     */
    private void backIntent() {
        // 처음 page 로 이동
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.putExtra("close", "yes");
        intent.setComponent(new ComponentName("com.veldavan.orderapp", "com.veldavan.orderapp.MainActivity"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Same navigation as backIntent, except that this activity is not finished.
     */
    private void backIntent2() {
        // 처음 page 로 이동
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.putExtra("close", "yes");
        intent.setComponent(new ComponentName("com.veldavan.orderapp", "com.veldavan.orderapp.MainActivity"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
