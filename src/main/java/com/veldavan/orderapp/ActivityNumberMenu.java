/*
 * Menu screen around taking numbers. Buttons open the manual verify screen, the taken-number list
 * and the history, and a hidden button starts a QR scanner. onCreate stores the store arrays and
 * GCM_ID from the launching intent and forwards them to whichever screen a button opens. A scan
 * result comes back in onActivityResult, where it is decrypted and split into eight
 * comma-separated fields. If valid, it is sent with the token and language to the server through
 * registerCode. A non-empty reply opens ActivityTakeNumber; a request error shows a toast.
 */
package com.veldavan.orderapp;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.veldavan.orderapp.utils.LangUtils;
import com.veldavan.orderapp.utils.VolleyUtils;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class ActivityNumberMenu extends AppCompatActivity {
    private Context mContext = this;
    private ProgressDialog progressBar;
    /**
     * Filled from the CATEGORY_ITEM_STORE_ID extra and passed on unchanged to
     * ActivityVerifyNumber1 by btn_B.
     */
    String[] mStoreID;
    String[] mStoreTitle;
    private float m_downY;
    JsonUtils util;
    /**
     * Request code the scanner is started with; onActivityResult accepts this one and
     * ZBAR_QR_SCANNER_REQUEST.
     */
    private static final int ZBAR_SCANNER_REQUEST = 0;
    private static final int ZBAR_QR_SCANNER_REQUEST = 1;
    private static final int GPS_PERMISSION_REQUEST = 1;
    private static final int CAMERA_PERMISSION_REQUEST = 2;
    /**
     * Token from the GCM_ID extra. It is sent as "token" to registerCode and passed as GCM_ID to
     * ActivityTakeNumber and ActivityHistory.
     */
    String reg_gcm_id;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled scans and other request codes are ignored.
        if ((requestCode == ZBAR_SCANNER_REQUEST || requestCode == ZBAR_QR_SCANNER_REQUEST) && resultCode == RESULT_OK) {
            String source = intent.getStringExtra("SCAN_RESULT");
            // Apostrophes are turned into backticks both before and after decryption, so none
            // reach the request string.
            source = source.replace("'", "`");
            try {
                // If decryption throws, the trace is printed and the text as scanned continues to
                // the checks below.
                source = DES.decryptDES(source, "12345678");
            } catch (Exception e) {
                e.printStackTrace();
            }
            source = source.replaceAll("'", "`");
            if (JsonUtils.isNetworkAvailable(this)) {
                String[] scanData = source.split(",");
                // A valid code has exactly eight fields and an event of "M" or "N"; anything else
                // gives the QR error toast and sends no request.
                if (scanData.length == 8) {
                    if (scanData[1].equals("M") || scanData[1].equals("N")) {
                        String lang = LangUtils.INSTANCE.getLangNumber();
                        // Fields map in order to store_id, event, number, code, date, time, wt_1
                        // and wt_2. For example, "7,M,15,X9,d,t,3,5" becomes
                        // "token=<id>&store_id=7&event=M&number=15&code=X9&date=d&time=t&wt_1=3&wt_2=5&phone_os=1&lang=<n>".
                        String data = "token=" + reg_gcm_id;
                        data += "&store_id=";
                        data += scanData[0];
                        data += "&event=";
                        data += scanData[1];
                        data += "&number=";
                        data += scanData[2];
                        data += "&code=";
                        data += scanData[3];
                        data += "&date=";
                        data += scanData[4];
                        data += "&time=";
                        data += scanData[5];
                        data += "&wt_1=";
                        data += scanData[6];
                        data += "&wt_2=";
                        data += scanData[7];
                        data += "&phone_os=";
                        // phone_os is always sent as 1 by this code.
                        data += 1;
                        data += "&lang=";
                        data += lang;
                        VolleyUtils.Companion.getInstance(this).registerCode(
                                data,
                                mRegisterCodeCallback
                        );
                    } else {
                        Toast error = Toast.makeText(this, getResources().getString(R.string.message_QR_error), Toast.LENGTH_LONG);
                        error.show();
                    }
                } else {
                    Toast error = Toast.makeText(this, getResources().getString(R.string.message_QR_error), Toast.LENGTH_LONG);
                    error.show();
                }

            } else {
                Toast error = Toast.makeText(this, getResources().getString(R.string.message_no_network), Toast.LENGTH_LONG);
                error.show();
            }
        }
    }

    private VolleyUtils.IHttpCallback mRegisterCodeCallback = new VolleyUtils.IHttpCallback() {
        @Override
        public void onSuccess(JSONObject response) {
            // A null or empty reply is ignored: no screen change and no message.
            if(response == null || response.length() == 0)
            {
                return;
            }
            // FLAG "0" and the token match what btn_C sends, so a registered scan lands on the
            // same number list.
            Intent in = new Intent(mContext, ActivityTakeNumber.class);
            in.putExtra("FLAG", "0");
            in.putExtra("GCM_ID", reg_gcm_id);
            startActivity(in);
        }

        @Override
        public void onError(@NotNull VolleyError error) {
            // Any request error is reported as a missing network, whatever its cause.
            Toast.makeText(mContext, R.string.message_no_network, Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.number_menu);
        Intent in = getIntent();
        mStoreID = in.getStringArrayExtra("CATEGORY_ITEM_STORE_ID");
        mStoreTitle = in.getStringArrayExtra("CATEGORY_ITEM_NEWSHEADING");
        reg_gcm_id = in.getStringExtra("GCM_ID");

        Toolbar toolbar = findViewById(R.id.toolbar);
        View numberInfoView = toolbar.findViewById(R.id.number_info);
        numberInfoView.setVisibility(View.GONE);
        View orderReviewView = toolbar.findViewById(R.id.order_review);
        orderReviewView.setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        if (getSupportActionBar()!= null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true); // (Up button)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            TextView textView = toolbar.findViewById(R.id.toolbar_title);
            textView.setText(R.string.drawer_8);
            getSupportActionBar().setTitle("");
        }
        Button btn_A = findViewById(R.id.btn_A);
        // The scan button is hidden but keeps its listener, so making it visible again is enough
        // to bring scanning back.
        btn_A.setVisibility(View.GONE);
        btn_A.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On devices without the camera feature the tap does nothing.
                if (isCameraAvailable()) {
                    int cameraPermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA);
                    // The scanner starts only if camera permission is already granted at tap time.
                    // Otherwise permission is requested, and after granting the scanner opens on
                    // the next tap.
                    if (cameraPermission == PackageManager.PERMISSION_GRANTED) {
                        Intent mainIntent = new Intent(getApplicationContext(), ZBarScannerActivity.class);
                        // 64: QR code symbology
                        mainIntent.putExtra("SCAN_MODES", new int[]{64});
                        mainIntent.putExtra("title","QR Code 取號");
                        mainIntent.putExtra("backlight","背景補光");
                        mainIntent.putExtra("button_help","R.string.set24");
                        mainIntent.putExtra("mainmenu","R.string.mainmenu");
                        mainIntent.putExtra("album","R.string.album");
                        mainIntent.putExtra("help","R.string.help");
                        mainIntent.putExtra("settings","R.string.settings");
                        mainIntent.putExtra("history","R.string.history");
                        mainIntent.putExtra("scan_msg1","R.string.scan_msg1");
                        mainIntent.putExtra("scan_msg2","R.string.scan_msg2");
                        mainIntent.putExtra("type","1");
                        startActivityForResult(mainIntent, ZBAR_SCANNER_REQUEST);
                    } else {
                        ActivityCompat.requestPermissions((Activity) mContext, new String[] {Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
                    }
                }
            }
        });

        Button btn_B = findViewById(R.id.btn_B);
        btn_B.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(getApplicationContext(), ActivityVerifyNumber1.class);
                in.putExtra("CATEGORY_ITEM_STORE_ID", mStoreID);
                in.putExtra("CATEGORY_ITEM_NEWSHEADING", mStoreTitle);
                // The store object list is copied straight from this activity's own intent rather
                // than kept in a field.
                in.putExtra(MainActivity.KEY_STORE_OBJ_LIST, getIntent().getSerializableExtra(MainActivity.KEY_STORE_OBJ_LIST));
                in.putExtra("GCM_ID", reg_gcm_id);
                startActivity(in);
            }
        });


        Button btn_C = findViewById(R.id.btn_C);
        btn_C.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(getApplicationContext(), ActivityTakeNumber.class);
                in.putExtra("GCM_ID", reg_gcm_id);
                in.putExtra("FLAG", "0");
                startActivity(in);
            }
        });

        Button btn_D = findViewById(R.id.btn_D);
        btn_D.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ActivityHistory reads this GCM_ID extra as the key for its history request.
                Intent in = new Intent(getApplicationContext(), ActivityHistory.class);
                in.putExtra("GCM_ID", reg_gcm_id);
                startActivity(in);
            }
        });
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

    @Override
    public void onBackPressed() {
       finish();
    } // Up button

    /**
     * Checks the package manager's FEATURE_CAMERA flag, which reports a back-facing camera.
     */
    public boolean isCameraAvailable() {
        PackageManager pm = getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }
}
