/*
 * Screen where the user enters a verification code for a store and then registers the result. Next
 * sends the store id, the typed code and the intent's CODE to verifyCode. A non-empty reply's
 * first "Json" entry is posted with the GCM_ID token to registerCode through mVerifyCodeCallback.
 * mRegisterCallback then opens ActivityTakeNumber and records state in TinyDB. While the progress
 * dialog is showing, its listeners keep the button and field disabled.
 */
package com.veldavan.orderapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.VolleyError;
import com.veldavan.orderapp.object.StoreBaseInfo;
import com.veldavan.orderapp.object.TakeNumberInfo;
import com.veldavan.orderapp.utils.LangUtils;
import com.veldavan.orderapp.utils.VolleyUtils;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityVerifyNumber2 extends AppCompatActivity {

	/**
	 * TinyDB key for the saved TakeNumberInfo. It is removed on every successful registration and
	 * written again only when the store allows online ordering.
	 */
	public static final String REG_CODE_OBJ = "REG_CODE_OBJ"; // TakeNumberInfo
	/**
	 * Intent extra holding the StoreBaseInfo. mStoreInfo supplies store_id to both requests, so
	 * this activity needs the extra to be present.
	 */
	public static final String ARG_STORE_OBJ = "STORE_OBJ"; // StoreBaseInfo
	private static final int CODE_LENGTH = 5;
	
	/**
	 * The activity itself, used as the Context by the anonymous callbacks for dialogs, toasts,
	 * intents and the Volley instance.
	 */
	private Context mContext = this;
	private StoreBaseInfo mStoreInfo;
	private String mCode;
	private String mGcmId;
	private EditText mEdit;
	private Button mNext;
	private ProgressDialog mProgressView;
	private TinyDB mTinydb;
	private float m_downY;
	/**
	 * Language number sent as lang to registerCode. onCreate replaces the initial value.
	 */
	private String lang = "3";
	private ProgressDialog progressBar;
	JsonUtils util;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verify_number2);

		Intent intent = getIntent();
		mStoreInfo = (StoreBaseInfo) intent.getSerializableExtra(ARG_STORE_OBJ);
		// CODE is sent to verifyCode and also saved in TakeNumberInfo. GCM_ID becomes the token in
		// registerCode and is passed on to ActivityTakeNumber.
		mCode = intent.getStringExtra("CODE");
		mGcmId = intent.getStringExtra("GCM_ID");
		mEdit = findViewById(R.id.EditText);
		mNext = findViewById(R.id.BtnNext);

		// The dialog cannot be cancelled, and its show and dismiss listeners toggle input. This
		// stops a second verification from starting while one is pending.
		mProgressView = new ProgressDialog(this);
		mProgressView.setMessage(getString(R.string.message_loading));
		mProgressView.setCancelable(false);
		mProgressView.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				mNext.setEnabled(false);
				mEdit.setEnabled(false);
			}
		});
		mProgressView.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				mNext.setEnabled(true);
				mEdit.setEnabled(true);
			}
		});

		ImageView ticketDescription = findViewById(R.id.ticket_image);

		mTinydb = new TinyDB(this);

		lang = LangUtils.INSTANCE.getLangNumber();
		// "1", "2" and "4" pick localized help images. Any other value, for example "3", falls to
		// the English image.
		switch (lang) {
			case  "1":
				ticketDescription.setImageResource(R.drawable.qrcode_desc_tw);
				break;
			case "2":
				ticketDescription.setImageResource(R.drawable.qrcode_desc_jp);
				break;
			case "4":
				ticketDescription.setImageResource(R.drawable.qrcode_desc_ko);
				break;
			default:
				ticketDescription.setImageResource(R.drawable.qrcode_desc_en);
				break;
		}

		Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.findViewById(R.id.number_info).setVisibility(View.GONE);
        toolbar.findViewById(R.id.order_review).setVisibility(View.GONE);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			((TextView) toolbar.findViewById(R.id.toolbar_title)).setText("");
			getSupportActionBar().setTitle("");
		}
		// Only a toast is shown here. The screen still loads and Next still sends requests without
		// a network.
		if (!JsonUtils.isNetworkAvailable(this))
			Toast.makeText(this, getResources().getString(R.string.message_no_network), Toast.LENGTH_LONG).show();
	}

	public void onBtnClicked(View v) {
		int id = v.getId();
		if(id == R.id.BtnNext) {
			// Any non-empty text passes, with no check against length or format. The arguments are
			// joined without URL encoding, so store 12, input 345 and code AB give
			// "store_id=12&verify_code=345&code=AB".
			if(mEdit.getText().toString().length() > 0) {
				// The dialog is shown only if it is not already up, so a repeated tap does not
				// call show twice.
				if (mProgressView != null && !mProgressView.isShowing())
					mProgressView.show();
				String args = "store_id=" + mStoreInfo.getId();
				args += "&verify_code=" + mEdit.getText().toString();
				args += "&code=" + mCode;
				VolleyUtils.Companion.getInstance(mContext).verifyCode(args, mVerifyCodeCallback);
			} else { // Input is empty
				new AlertDialog.Builder(mContext, R.style.AlertDialogTheme)
						.setTitle(R.string.verify_error1)
						.setMessage(R.string.verify_error2)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Do Nothing
							}
						})
						.show();
			}
		}
	}

	
	private VolleyUtils.IHttpCallback mVerifyCodeCallback = new VolleyUtils.IHttpCallback() {
		@Override
		public void onSuccess(JSONObject response) {
			// Any non-empty JSON object counts as success. A null or empty reply, which also
			// follows onError, shows the error dialog.
			if (response != null && response.length() != 0) { // OK
				try {
					// If the "Json" array or any named field is missing, a JSONException is thrown
					// and only logged, and registerCode is not called.
					JSONObject data = response.getJSONArray("Json").getJSONObject(0);

					// mode=2 and phone_os=1 are fixed values. The remaining fields are copied from
					// the verify reply, along with the language from onCreate.
					String args = "mode=2&token=" + mGcmId;
					args += "&store_id=" + mStoreInfo.getId();
					args += "&event=" + data.getString("event");
					args += "&number=" + data.getString("number");
					args += "&code=" + data.getString("code");
					args += "&date=" + data.getString("date");
					args += "&time=" + data.getString("time");
					args += "&wt_1=" + data.getString("wt_1");
					args += "&wt_2=" + data.getString("wt_2");
					args += "&phone_os=1" + "&lang=" + lang;
					VolleyUtils.Companion.getInstance(mContext).registerCode(args, mRegisterCallback);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				new AlertDialog.Builder(mContext, R.style.AlertDialogTheme)
						.setTitle(R.string.verify_error5)
						.setMessage(R.string.verify_error6)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Do Nothing
							}
						})
						.show();
			}
			// This dismissal runs on every path through onSuccess, including the JSONException
			// path. Input is therefore re-enabled before the register reply arrives.
			if (mProgressView != null && mProgressView.isShowing())
				mProgressView.dismiss();
		}
		// The progress dialog is dismissed only in onSuccess, which VolleyUtils calls with null
		// after onError.
		@Override
		public void onError(@NotNull VolleyError error) {}
	};

	
	private VolleyUtils.IHttpCallback mRegisterCallback = new VolleyUtils.IHttpCallback() {
		@Override
		public void onSuccess(JSONObject response) {
			// A null or empty register reply does nothing, so the user stays on this screen with
			// no message.
			if (response != null && response.length() != 0) {
				// Remove caches (old object)
				mTinydb.remove(REG_CODE_OBJ);
				
				Intent intent = new Intent(mContext, ActivityTakeNumber.class);
				intent.putExtra("GCM_ID", mGcmId);
				intent.putExtra("FLAG", "1");
				startActivity(intent);
				// Today's date is stored as yyyy-MM-dd under "sentNumberDate", for example
				// "2024-03-05".
				String currentDate = DateFormat.format("yyyy-MM-dd", new Date()).toString();
				mTinydb.putString("sentNumberDate", currentDate);
				// The saved object uses the field's text as it reads when this reply arrives.
				if (mStoreInfo.isCanOnlineOrder())
					mTinydb.putObject(REG_CODE_OBJ, new TakeNumberInfo(mStoreInfo.getId(), mCode, mEdit.getText().toString()));
			}
		}
		@Override
		public void onError(@NotNull VolleyError error) {
			// Every register failure shows the same no-network toast.
			Toast.makeText(mContext, R.string.message_no_network, Toast.LENGTH_LONG).show();
		}
	};
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The toolbar's up arrow behaves like the back button.
		case android.R.id.home:
			onBackPressed();
	        return true;
	    }
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		// Back only finishes this activity and returns to whatever is below it in the task.
		finish();
	}

}
