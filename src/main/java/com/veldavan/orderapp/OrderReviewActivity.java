/*
 * Shows a review screen for the most recently sent order. It reads that order from TinyDB, fills
 * the toolbar and header text, draws a QR code from the order number and the current time, and
 * renders the item lines and total as HTML in a WebView. All of this is built once in onCreate.
 * The only value kept for later is the FLAG extra, which onBackPressed, and through it the toolbar
 * Up button, uses to choose between relaunching MainActivity via backIntent and simply finishing.
 * encodeAsBitmap turns the QR payload string into a square black-and-white bitmap.
 */
package com.veldavan.orderapp;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;

public class OrderReviewActivity extends AppCompatActivity {

    /**
     * Picks the label of the total row in the summary HTML; when true the localized order_total
     * string is used.
     */
    private boolean bToGo=true;
    /**
     * Read only by onBackPressed, which compares it as a string against "1".
     */
    String mFlagBackToMain="1";
    String mSelectedStoreID;
    String mSelectedStoreName;
    TinyDB mTinydb;
    // Size of your QR code
    public static final int WIDTH = 1200;
    public static int black = Color.BLACK;
    public static int white = Color.WHITE;

    /**
     * Item lines of the sent order, loaded from TinyDB in onCreate and only read afterwards.
     */
    ArrayList<ItemCart> list;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_review);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView title = toolbar.findViewById(R.id.toolbar_title);//find from your toolbar layout
        Intent intent=getIntent();
        // FLAG decides what Back does: "1" (also when none was given) returns to MainActivity, and
        // any other value just finishes this screen.
        if (intent.hasExtra("FLAG"))
            mFlagBackToMain=intent.getStringExtra("FLAG");
        mSelectedStoreID = intent.getStringExtra("STORE_ID");
        mSelectedStoreName = intent.getStringExtra("STORE_NAME");
        // Hides the order_review and number_info toolbar views, so on this screen the toolbar
        // shows only the title text.
        toolbar.findViewById(R.id.order_review).setVisibility(View.GONE);
        toolbar.findViewById(R.id.number_info).setVisibility(View.GONE);
        // Get a support ActionBar corresponding to this toolbar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Enable the Up button
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");

        }


        ImageView ivImage=findViewById(R.id.order_qrcode_image);

        mTinydb=new TinyDB(this);
        // The order shown is whatever was last saved under these sentOrder keys, not anything
        // passed in the starting intent.
        list=mTinydb.getListObject("sentOrderList",ItemCart.class);

        String mOrderNo=mTinydb.getString("sentOrderNo");
        String mOrderStoreName=mTinydb.getString("sentOrderStoreName");
        String mOrderDate=mTinydb.getString("sentOrderDate");
        String mOrderTime=mTinydb.getString("sentOrderTime");

        TextView order_info_store_name=findViewById(R.id.order_store_name);
        TextView order_info_order_no=findViewById(R.id.order_no);
        TextView order_info_order_date=findViewById(R.id.order_date);
        TextView order_info_order_time=findViewById(R.id.order_time);
        order_info_store_name.setText(getResources().getString(R.string.store)+mOrderStoreName);
        order_info_order_no.setText(getResources().getString(R.string.order_id)+mOrderNo);
        order_info_order_date.setText(getResources().getString(R.string.date)+mOrderDate);
        order_info_order_time.setText(getResources().getString(R.string.time)+mOrderTime);

        title.setText(mOrderStoreName+" - "+getResources().getString(R.string.title_togo));
        // QR payload is a fixed prefix, the order number and the current hour, minute and second
        // joined by semicolons, so each opening of the screen encodes a fresh time.
        CharSequence s  = DateFormat.format("kk;mm;ss", new Date());
        String sInfo="02;tw;0;"+mOrderNo+";"+s;
        Bitmap bitmap=null;
        // If encoding throws, the error is only printed and the image view stays empty;
        // encodeAsBitmap can also return null, which setImageBitmap accepts and shows as no image.
        try {
            bitmap = encodeAsBitmap(sInfo);
            ivImage.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        WebView webview=findViewById(R.id.order_detail);
        webview.loadUrl("about:blank");
        webview.getSettings().setDefaultTextEncodingName("UTF-8");
        WebSettings webSettings = webview.getSettings();
        webSettings.setDefaultFontSize(16);
        webview.getSettings().setJavaScriptEnabled(true);
        // Whole-number running total of qty times unit price over all lines; e.g. 2 x $45 plus 1 x
        // $30 gives 120, shown below as NT$120.
        int iTotal=0;
        String mHtml = "<p style=\"line-height:26px;\" >"+getResources().getString(R.string.order_note)+"</p>";
        mHtml=mHtml+"<hr></hr>";
        for(int i = 0; i  < list.size(); i++) {
            int iSingleTotal=list.get(i).getQty()*list.get(i).getUnitPrice();
            iTotal=iTotal+iSingleTotal;
            // Each non-empty attribute name is appended in parentheses, e.g. item Tea with attr1
            // Large and attr3 Less ice becomes Tea(Large)(Less ice).
            String mAttr="";
            if (!"".equals(list.get(i).getAttr1Name()))
            {
                mAttr="("+ list.get(i).getAttr1Name() +")";
            }
            if (!"".equals(list.get(i).getAttr2Name()))
            {
                mAttr=mAttr+"("+list.get(i).getAttr2Name() +")";
            }
            if (!"".equals(list.get(i).getAttr3Name()))
            {
                mAttr=mAttr+"("+list.get(i).getAttr3Name() +")";
            }
            // Name and attributes are HTML-escaped because they go straight into markup; the 60%
            // and 40% inline blocks put the name and the price line side by side on one row.
            mHtml=mHtml+"<div style=\"width: 60%;line-height:26px; display:inline-block;font-size:16px;text-align:left;\">"+TextUtils.htmlEncode(list.get(i).getItemName()+mAttr)+" </div>";
            mHtml=mHtml+"<div style=\"width: 40%;line-height:26px; display:inline-block;font-size:16px;text-align:right;\">$"+list.get(i).getUnitPrice()+" x "+list.get(i).getQty()+" = $" + iSingleTotal+ "</div>";

        }
        mHtml=mHtml+"<hr></hr>";
        if (bToGo ==true)
            mHtml=mHtml+"<div style=\"width: 60%;line-height:30px;display:inline-block;font-weight: bold;font-size:22px;text-align:left;\">" +getResources().getString(R.string.order_total)  +"</div>";
        else
            mHtml=mHtml+"<div style=\"width: 60%;line-height:30px;display:inline-block;font-weight: bold;font-size:20px;text-align:left;\">金額合計(未含服務費)</div>";
        mHtml=mHtml+"<div style=\"width: 40%;line-height:30px;margin-bottom:5px;margin-top:5px;display:inline-block;font-weight: bold;font-size:22px;text-align:right;\">"+"NT$" +iTotal+"</div>";
        mHtml=mHtml+"<hr></hr>";
        // Wraps the rows in a full page whose style sets body padding, black text and faint hr
        // separators.
        String mHtmlFinal="<html><head><style type=\"text/css\">body{padding:5px;padding-top:1px;padding-bottom:1px;color: rgb(0,0,0);line-height: 5px;}br{ line-height:0px;margin:0px}hr{border: 0.5px solid rgba(197,155,109,0.2);margin-bottom:3px;margin-top:3px}</style></head><body>"+mHtml+"</body></html>";
        // Sent as Base64, so '#' and '%' in item names are not read as URL syntax. The charset in
        // the MIME type lets non-ASCII item names and labels render correctly.
        webview.loadData(Base64.encode(mHtmlFinal.getBytes(StandardCharsets.UTF_8)), "text/html; charset=UTF-8", "base64");

    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar menu items
        switch (item.getItemId()) {
            // The toolbar Up arrow is routed to the same logic as the system Back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        if (mFlagBackToMain.equals("1")) {
            backIntent();

        }
        else if (mFlagBackToMain.equals("2")){
            finish();
        }
        else
            finish();
    }
    // this is method call from on create and return bitmap image of QRCode.
    Bitmap encodeAsBitmap(String str) throws WriterException {
        BitMatrix result;
        try {
            // Encodes the string as a QR matrix at the requested WIDTH by WIDTH size; an
            // IllegalArgumentException makes the method return null, so the caller must accept a
            // null bitmap.
            result = new MultiFormatWriter().encode(str,BarcodeFormat.QR_CODE, WIDTH,WIDTH, null);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        }
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0;  y < h;  y++) {
            // Row-major layout, so pixel (x, y) lands at y*w + x; e.g. with w 1200 the pixel (5,
            // 2) is index 2405.
            int offset = y * w;
            for (int x = 0;  x < w;  x++) {
                // Set modules become black and unset ones white, giving an opaque two-color image.
                pixels[offset + x] = result.get(x, y) ? black : white;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w , h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0,WIDTH, 0, 0, w, h);
        return bitmap;
    }
    private void backIntent() {
        // NEW_TASK with CLEAR_TOP brings an existing MainActivity to the front and removes the
        // activities above it, this screen included; the close=yes extra is passed along to it.
        final Intent intentHome = new Intent(Intent.ACTION_MAIN);
        intentHome.putExtra("close", "yes");
        ComponentName cName = new ComponentName("com.veldavan.orderapp", "com.veldavan.orderapp.MainActivity");
        intentHome.setComponent(cName);
        intentHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intentHome);
    }
}
