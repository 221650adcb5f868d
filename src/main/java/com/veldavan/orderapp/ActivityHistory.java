/*
 * Shows the server-side history list for one id. onCreate sets up the toolbar and reads the GCM_ID
 * extra. With a network it asks VolleyUtils for that id's history and passes mGetHistoryCallback;
 * without one it only shows a toast. The callback renders the reply as one HTML page in the desc
 * WebView. A null or empty reply gives a centred placeholder message; otherwise each entry of its
 * "Json" array is stacked, with the first entry highlighted. Back and the toolbar Up icon both
 * finish the activity.
 */
package com.veldavan.orderapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.VolleyError;
import com.veldavan.orderapp.utils.VolleyUtils;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityHistory extends AppCompatActivity {
    private Context mContext = this;
    /**
     * Key for the history query, taken from the GCM_ID extra; getStringExtra leaves it null when
     * the launcher did not set that extra.
     */
    String gcm_id;
    JsonUtils util;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history);
        Toolbar toolbar = findViewById(R.id.toolbar);
        View numberInfo = toolbar.findViewById(R.id.number_info);
        // Hides the toolbar items this screen does not use, before the toolbar becomes the action
        // bar.
        numberInfo.setVisibility(View.GONE);
        View orderReview = toolbar.findViewById(R.id.order_review);
        orderReview.setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            TextView textView = toolbar.findViewById(R.id.toolbar_title);
            textView.setText(R.string.history_title);
            getSupportActionBar().setTitle("");
        }
        Intent in = getIntent();
        gcm_id = in.getStringExtra("GCM_ID");
        // The request is only made with a network; otherwise the WebView stays empty and a long
        // toast explains why.
        if (JsonUtils.isNetworkAvailable(this)) {
            VolleyUtils.Companion.getInstance(this).getHistoryData(
                    gcm_id,
                    mGetHistoryCallback);
        } else {
            Toast error = Toast.makeText(this, getResources().getString(R.string.message_no_network), Toast.LENGTH_LONG);
            error.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:  // Press Back Icon
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * Created when the activity is constructed, so it already exists when onCreate hands it to
     * getHistoryData.
     */
    private VolleyUtils.IHttpCallback mGetHistoryCallback = new VolleyUtils.IHttpCallback() {
        @Override
        public void onSuccess(JSONObject response) {
            // A null or key-less reply shows only the centred history_1 message instead of a list.
            if (response == null || response.length() == 0 || response.equals("[]")) {
                WebView desc = findViewById(R.id.desc);
                // Clears any earlier content before the placeholder HTML is loaded.
                desc.loadUrl("about:blank");
                desc.setBackgroundColor(Color.TRANSPARENT);//設置透明

                desc.setFocusableInTouchMode(false);
                desc.setFocusable(false);
                desc.getSettings().setDefaultTextEncodingName("UTF-8");
                desc.getSettings().setDefaultFontSize(18);//設置字型

                String string = "<p style ='margin-top:30px'><strong>" + ActivityHistory.this.getResources().getString(R.string.history_1) + "</strong></p>";
                String loadstring="<html><head><style type=\"text/css\">body{color: rgb(90, 63, 36);line-height: 0px;text-align: center;}p{ line-height:5px}" + "hr{border: 0.5px solid rgba(197,155,109,0.4);}</style></head><body>" + string + "</body></html>";
                desc.loadData(loadstring, "text/html; charset=UTF-8", "utf-8");
                return;
            }
            String history_html = "";
            try {
                String date;
                // Throws JSONException when the reply has no "Json" array; the catch then prints
                // the trace and nothing is loaded, so the page stays blank.
                JSONArray jArray = response.getJSONArray("Json");
                // Build one HTML block from all entries; the first one is highlighted
                WebView desc = findViewById(R.id.desc);
                desc.setBackgroundColor(Color.TRANSPARENT);
                desc.setFocusableInTouchMode(false);
                desc.setFocusable(false);
                desc.getSettings().setDefaultTextEncodingName("UTF-8");
                desc.getSettings().setDefaultFontSize(16);
                // Example with two entries: entry 0 adds heading, description and "date time" in
                // red. Entry 1 adds an hr, then the same three parts in brown. Separators
                // therefore appear only between entries.
                for (int i = 0; i < jArray.length(); ++i) {
                    JSONObject jsonObject = jArray.getJSONObject(i);
                    if (i == 0) {
                        date = jsonObject.getString("date");
                        // Dashes in the date become slashes, e.g. "x-y-z" shows as "x/y/z".
                        date = date.replace("-", "/");
                        String content_heading = jsonObject.getString("news_heading");
                        String content_desc = jsonObject.getString("desc");
                        history_html = history_html + "<p style='margin-top: 10px;color: rgb(190,4,11);font-size:18px;'><strong >" + content_heading + "</strong></p>";
                        history_html = history_html + "<p style='margin-bottom: 15px;font-size:16px;line-height: 21px;color: rgb(190,4,11);'>" +
                                content_desc + "<br></p>";
                        history_html = history_html + "<span style='font-size:16px;color: rgb(190,4,11);'>" + date + " " + jsonObject.getString("time") + "</span>";
                        // Skips the separator-and-brown block below so the first entry is rendered
                        // only once.
                        continue;
                    }
                    if (i <= 0) continue;
                    history_html = history_html + "<hr style='line-height:0px;margin-top: 10px;margin-bottom: 20px;'></hr>";
                    date = jsonObject.getString("date");
                    date = date.replace("-", "/");
                    String content_heading = jsonObject.getString("news_heading");
                    String content_desc = jsonObject.getString("desc");
                    history_html = history_html + "<p style='margin-top: 10px;color: rgb(96,56,19);font-size:18px;'><strong >" + content_heading + "</strong></p>";
                    history_html = history_html + "<p style='margin-bottom: 15px;font-size:16px;line-height: 21px;color: rgb(96,56,19);'>" + content_desc + "<br></p>";
                    history_html = history_html + "<span style='font-size:16px;color: rgb(96,56,19);'>" + date + " " + jsonObject.getString("time") + "</span>";
                }

                // All entries go into one document and loadData runs once after the loop. A
                // missing field in any entry therefore throws before this point and no list is
                // shown.
                String loadstring="<html><head><style type=\"text/css\">body{color: rgb(90,63,36);line-height: 0px;}p{ line-height:0px;margin-top: 0px;margin-bottom: 10px;}" + "hr{border: 0.5px solid rgba(197,155,109,0.2);}</style></head><body>" + history_html + "</body></html>";
                desc.loadData(loadstring, "text/html; charset=UTF-8", "utf-8");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(@NotNull VolleyError error) {}
    };

    /**
     * Reached from both the system back key and the toolbar Up icon through onOptionsItemSelected;
     * it just closes this screen.
     */
    @Override
    public void onBackPressed() {
        //Up button
        finish();
    }
}
