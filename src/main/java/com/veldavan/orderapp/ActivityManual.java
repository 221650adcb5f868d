/*
 * Shows the app manual as a web page whose address depends on the language number from LangUtils.
 * With a network, onCreate shows a progress dialog, configures the desc WebView and loads the
 * page. The WebViewClient dismisses the dialog when the page finishes. A touch listener blocks
 * multi-finger gestures and keeps every gesture at the vertical position where it began. Without a
 * network only a toast is shown.
 */
package com.veldavan.orderapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.veldavan.orderapp.utils.LangUtils;

public class ActivityManual extends AppCompatActivity {
    private Context mContext = this;
    JsonUtils util;
    /**
     * Shown before loading starts and dismissed in onPageFinished. It is only created in the
     * network branch, which is also the only branch that installs the client reading it.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manual);
        Toolbar toolbar = findViewById(R.id.toolbar);
        View toolbarItem = toolbar.findViewById(R.id.order_review);
        toolbarItem.setVisibility(View.GONE);
        toolbarItem = toolbar.findViewById(R.id.number_info);
        toolbarItem.setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            TextView textView = toolbar.findViewById(R.id.toolbar_title);
            textView.setText(R.string.drawer_6);
            getSupportActionBar().setTitle("");
        }

            if (JsonUtils.isNetworkAvailable(this)) {
                progressDialog = ProgressDialog.show(this, "", "Loading...");
                WebView wv = findViewById(R.id.desc);
                wv.getSettings().setJavaScriptEnabled(true);
                wv.setVerticalScrollBarEnabled(false);
                // Lock vertical movement to the position of the initial touch
                wv.setOnTouchListener(new WebView.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Consuming events with two or more pointers keeps pinch gestures from
                        // reaching the WebView.
                        if (event.getPointerCount() > 1) {
                            return true;
                        }
                        switch(event.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                // Remembers the Y of the first touch in m_downY so later events of
                                // the same gesture can be pinned to it.
                                m_downY = event.getY();
                                break;
                            }
                            case MotionEvent.ACTION_MOVE:
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_UP: {
                                // Rewrites the event's Y to the down position. A drag of 80px down
                                // and 40px right therefore arrives as a purely horizontal 40px
                                // move, and the page never scrolls vertically by touch.
                                event.setLocation(event.getX(), m_downY);
                                break;
                            }
                        }
                        // Returning false lets the WebView still handle the event, possibly
                        // adjusted.
                        return false;
                    }
                });

                wv.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Opens tapped links inside this WebView instead of handing them to
                        // another app.
                        view.loadUrl(url);
                        return true;
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // Checks isShowing because onPageFinished can fire again, for example
                        // after following a link, when the dialog is already gone.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });
                // "1", "2" and "4" each select their own manual page; any other value, including
                // "3", falls back to the _en page.
                switch (LangUtils.INSTANCE.getLangNumber()) {

                    case "1":
                        wv.loadUrl("https://appnotice.example/app_info/manual.html");
                        break;
                    case "2":
                        wv.loadUrl("https://appnotice.example/app_info/manual_jp.html");
                        break;
                    case "4":
                        wv.loadUrl("https://appnotice.example/app_info/manual_ko.html");
                        break;
                    default:
                        wv.loadUrl("https://appnotice.example/app_info/manual_en.html");
                        break;
                }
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
     * Written on ACTION_DOWN and read on later events of the same gesture by the touch listener
     * set in onCreate.
     */
    private float m_downY;

    @Override
    public void onBackPressed() {
        finish();
    }
}
