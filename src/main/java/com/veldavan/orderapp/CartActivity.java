/*
 * Shows the cart saved in TinyDB under "cartList" for the store named in the launching intent,
 * keeps its total current, and submits it as an order. onCreate loads the list once and hands the
 * same instance to CartAdapter, so swipe removals here and quantity changes in the adapter all
 * edit one list, write it back to "cartList" and call generateValues. Tapping send_order with a
 * non-empty cart asks for confirmation and then runs MyTask, which builds the order text, passes
 * it through DES.encryptDES and posts it wrapped as {"data": ...}. A reply holding "order_id"
 * clears the stored cart, saves the sent order details and opens OrderReviewActivity.
 */
package com.veldavan.orderapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class CartActivity extends AppCompatActivity {

    /**
     * Wraps the same ArrayList as list, so edits to list show up once notifyDataSetChanged is
     * called.
     */
    private CartAdapter mAdapter;
    ListView mListView;
    private int mColumnWidth;

    TextView mTotal;

    /**
     * Cart rows loaded from "cartList" in onCreate; read again by MyTask when the order is built
     * and saved as "sentOrderList" after a successful send.
     */
    ArrayList<ItemCart> list;

    String[] mStoreTitle;
    String[] mStoreID;
    /**
     * From the "STORE_ID" extra; becomes the StoreID field of the order and is forwarded to
     * OrderReviewActivity.
     */
    String mSelectedStoreID;
    String mSelectedStoreName;

    /**
     * Shared persistence handle; the key "cartList" is also written by CartAdapter, so both must
     * keep using the same key.
     */
    TinyDB mTinydb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The count and order-review views in the shared toolbar layout are hidden on this screen.
        toolbar.findViewById(R.id.number_info).setVisibility(View.GONE);
        toolbar.findViewById(R.id.order_review).setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Intent intent = getIntent();
        // Extras come back null if the caller did not set them, and the title concatenation would
        // then show the text "null".
        mSelectedStoreID = intent.getStringExtra("STORE_ID");
        mSelectedStoreName = intent.getStringExtra("STORE_NAME");

        TextView mTitle = toolbar.findViewById(R.id.toolbar_title);
        mTitle.setText( mSelectedStoreName + " - " + getResources().getString(R.string.title_togo) );

        mTotal = findViewById(R.id.cart_total);

        mListView = findViewById(android.R.id.list);
        mTinydb = new TinyDB(this);
        // The adapter gets this exact instance rather than a copy, which is what lets the swipe
        // callback and the adapter listeners stay in step.
        list = mTinydb.getListObject("cartList", ItemCart.class);
        mAdapter = new CartAdapter(this, R.layout.list_item_cart, list, mColumnWidth);
        mListView.setAdapter(mAdapter);

        SwipeDismissListViewTouchListener touchListener =
                new SwipeDismissListViewTouchListener(
                        mListView,
                        new SwipeDismissListViewTouchListener.DismissCallbacks() {
                            public boolean canDismiss(int position) {
                                return true;
                            }
                            // Positions arrive sorted from highest to lowest, so removing them in
                            // order never shifts an index still waiting to be removed; for [4, 1],
                            // index 4 goes first and index 1 still points at the same row. The
                            // list is saved and the total recomputed after each removal.
                            public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                                for (int position : reverseSortedPositions) {
                                    list.remove(position);
                                    mTinydb.putListObject("cartList", list);
                                    generateValues();
                                }
                            }
                        });

        // The same listener handles touches and, through its scroll listener, ignores swipes while
        // the list is scrolling.
        mListView.setOnTouchListener(touchListener);
        // Setting this scroll listener is required to ensure that during ListView scrolling,
        // we don't look for swipes.
        mListView.setOnScrollListener(touchListener.makeScrollListener());

        // Sets the first total and refreshes the rows for the loaded cart.
        generateValues();
    }

    @Override
    public void onBackPressed() {
        // The toolbar up button is routed here as well, so both simply close this screen.
        finish();
    }

    /**
     * Sums unit price times quantity over every row in int arithmetic and shows it with an "NT$"
     * prefix; rows of 50×2 and 30×1 give "NT$130", and an empty cart gives "NT$0". CartAdapter
     * calls this after each quantity change so the total follows the edits.
     */
    public void generateValues() {
        int total_price = 0;
        for(int i = 0; i < list.size(); i++) {
            int count = list.get(i).getQty();
            total_price += list.get(i).getUnitPrice() * count;
        }
        mTotal.setText( "NT$" + total_price );
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Sends urlParameters as a form-encoded POST body and returns the response text; on any
     * exception it returns the four-letter string "null" rather than a null reference.
     */
    public static String executePost(String targetURL, String urlParameters) {
        HttpURLConnection connection = null;
        try {
            //Create connection
            URL url = new URL(targetURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Length is taken from the string's bytes in the platform default charset.
            connection.setRequestProperty("Content-Length", "" + Integer.toString(urlParameters.getBytes().length));
            connection.setRequestProperty("Content-Language", "en-US");
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            //Send request

            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
            wr.writeBytes(urlParameters);
            wr.flush();
            wr.close();
            //Get Response
            InputStream is = connection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuilder response = new StringBuilder();
            while ((line = rd.readLine()) != null) {
                response.append(line);
                // Each line gets a trailing carriage return, so a two-line reply "a" and "b" comes
                // back as "a\rb\r".
                response.append('\r');
            }
            rd.close();
            return response.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "null";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public void onBtnClicked(View v) {
        // Only the send_order view is handled; clicks from any other view do nothing.
        if(v.getId() == R.id.send_order) {
            if(list.size() > 0) {
                new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                        .setTitle( getResources().getString(R.string.send_order_title))
                        .setMessage("")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // doInBackground does not read this argument; it posts to its own
                                // fixed address.
                                new MyTask().execute(Constant.SERVER_URL + "/api-get-kiosk-cat.php?kiosk_ai=3");
                            }
                        })
                        .show();
            } else {
                // Empty cart: the user sees the no_item message and nothing is sent.
                AlertDialog dialog = new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                        .setTitle("")
                        .setMessage(getResources().getString(R.string.no_item))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })
                        .create();
                dialog.show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar up arrow is sent through onBackPressed so it behaves like the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 声明一个子类继承AsyncTask
     */
    private class MyTask extends AsyncTask<String, Void, String> {
        /**
         * Shown in onPreExecute and dismissed in onPostExecute, both of which run on the UI
         * thread.
         */
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(CartActivity.this);
            progressDialog.setMessage("Loading...");
            // Not cancelable, so the user cannot leave the dialog while the request is in flight.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            // Stays empty unless the server answers HTTP 200; onPostExecute treats an empty string
            // as a network failure.
            String json = "";
            java.net.URL url;
            try {
                url = new URL("https://notice.store.example/api-send-kiosk-order-android.php");
            } catch (Exception e) {
                e.printStackTrace();
                return "error";
            }
            try {
                HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();

                // Both connect and read give up after 1500 ms, which lands in the catch below and
                // leaves json empty.
                connection.setReadTimeout(1500);
                connection.setConnectTimeout(1500);
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");

                JSONObject jsonObject = new JSONObject();
                // The order is assembled as raw text with values inserted unescaped, so it stays
                // valid JSON only while IDs and names hold no double quote or backslash.
                String orderStr = "{\"OrderNo\":\"\",\"StoreID\":\"" + mSelectedStoreID + "\",";
                orderStr += "\"OrderFrom\":\"0\",";
                orderStr += "\"OrderStatus\":\"\",";
                // OrderDate and TakeDate are both today; TakeTime is the current time of sending.
                orderStr += "\"OrderDate\":\"" + DateFormat.format("yyyyMMdd", new java.util.Date()) + "\",";
                orderStr += "\"TakeDate\":\"" + DateFormat.format("yyyyMMdd", new java.util.Date()) + "\",";
                orderStr += "\"TakeTime\":\"" + DateFormat.format("kk:mm:ss", new java.util.Date()) + "\",";
                orderStr += "\"OrderFlag\":\"04\",";
                orderStr += "\"OrderLanguage\":\"tw\",";
                // These fields are sent with the same fixed values on every order.
                orderStr += "\"OrderName\":\"\",\"Phone\":\"\",\"Gender\":\"f\",\"Age\":\"18\",";
                orderStr += "\"AreaNo\":\"89\",\"ClientID\":\"0001\",\"TransferFlag\":\"\",";
                orderStr += "\"TransferDate\":\"\",\"DeleteDate\":\"\",";
                orderStr += "\"SaveDate\":\"" + DateFormat.format("yyyy-MM-dd kk:mm:ss", new java.util.Date()) + "\",";
                orderStr += "\"Items\":[";

                // Each row becomes one entry with a 1-based ItemSerial; a comma is added only
                // between entries, so three rows give "{...},{...},{...}".
                for(int i = 0; i < list.size(); i++) {
                    ItemCart itemCart = list.get(i);
                    // HandleNo always starts with the first attribute ID and appends the second
                    // and third only when they are not empty; "A", "", "C" gives "A,C".
                    String handleNo = itemCart.getAttr1ID();
                    if(!"".equals(itemCart.getAttr2ID())) {
                        handleNo += "," + itemCart.getAttr2ID();
                    }
                    if(!"".equals(itemCart.getAttr3ID())) {
                        handleNo += "," + itemCart.getAttr3ID();
                    }
                    orderStr += "{\"ItemSerial\":\"" + (i + 1) + "\",\"ProductNo\":\"" + itemCart.getItemID()
                            + "\",\"HandleNo\":\"" + handleNo + "\",\"Amount\":\"" + itemCart.getQty() + "\"}";

                    if(i < list.size() - 1) {
                        orderStr += ",";
                    }
                }
                orderStr += "]}";

                try {
                    // If encryption throws, the trace is printed and orderStr keeps its
                    // unencrypted text, which is then sent as is.
                    orderStr = DES.encryptDES(orderStr, "YOUR_KEY");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // JSONObject escapes the string when serialised, so the encoded payload travels as
                // a single "data" value.
                jsonObject.put("data", orderStr);

                byte[] outputBytes = jsonObject.toString().getBytes();
                OutputStream os = connection.getOutputStream();
                os.write(outputBytes);
                os.close();

                // Other status codes leave json empty, which is reported to the user as a failure.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String line = "";
                    while ((line = reader.readLine()) != null) {
                        // Lines are joined with no separator.
                        json = json + line;
                    }
                    reader.close();
                }
                connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return json;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Covers timeouts, exceptions and non-200 replies, all of which leave the result
            // empty.
            if (TextUtils.isEmpty(s)) {

                Toast.makeText(getApplicationContext(), "網路連線失敗，請稍後再試!!", Toast.LENGTH_SHORT).show();

            } else {
                try {
                    JSONObject result = new JSONObject(s);
                    // A reply that is not JSON or lacks "order_id" throws here and ends in the
                    // same failure toast, with the cart left untouched.
                    String orderNo = result.getString("order_id");
                    ArrayList<ItemCart> emptyCart = new ArrayList<ItemCart>();
                    // Only the stored copy is cleared; the in-memory list still holds the rows,
                    // which the next line saves as the sent order.
                    mTinydb.putListObject("cartList", emptyCart);

                    mTinydb.putListObject("sentOrderList", CartActivity.this.list);
                    mTinydb.putString("sentOrderNo", orderNo);
                    mTinydb.putString("sentOrderStoreName", mSelectedStoreName);

                    // Date and time of sending are stored separately for the review screen.
                    mTinydb.putString("sentOrderDate", DateFormat.format("yyyy-MM-dd", new java.util.Date()).toString());
                    mTinydb.putString("sentOrderTime", DateFormat.format("kk:mm:ss", new java.util.Date()).toString());

                    Intent intent = new Intent(getApplicationContext(), OrderReviewActivity.class);
                    // This activity is not finished, so it stays on the back stack behind the
                    // review screen.
                    intent.putExtra("FLAG", "1");
                    intent.putExtra("STORE_ID", mSelectedStoreID);
                    intent.putExtra("STORE_NAME", mSelectedStoreName);

                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "網路連線失敗，請稍後再試!!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
