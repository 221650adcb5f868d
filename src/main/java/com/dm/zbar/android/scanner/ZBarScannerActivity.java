/*
 * Runs a ZBar barcode scanner over live camera preview frames, or once over an image passed by
 * URI, and returns the decoded text to the calling activity as a result intent. onCreate builds
 * the scanner and the preview surface, and onResume opens the camera and hands it to
 * CameraPreview, which also receives autoFocusCB. Each autofocus callback reposts doAutoFocus 900
 * ms later. That runnable focuses again, counts cycles to show hints and eventually ends the
 * activity, while the callback itself applies any pending flash change. onPreviewFrame scans every
 * frame and ignores a repeat of the previous text. It then either stores new codes in a database
 * (bulk mode) or finishes with the first one. onPause releases the camera and clears the repeat
 * filter.
 */
package com.dm.zbar.android.scanner;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class ZBarScannerActivity extends Activity implements Camera.PreviewCallback, ZBarConstants {
	static {
		 // Loads the native iconv library once, when the class is first loaded, ahead of any ZBar
		 // call.
		 System.loadLibrary("iconv");
	}
	/**
	 * Cursor from the latest duplicate lookup in onPreviewFrame; static, so shared by every
	 * instance, and closed right after it is read.
	 */
	public static Cursor c;
	/**
	 * Set true at the end of onCreate; the setup block runs only while it is still false.
	 */
	public boolean run = false;
	private Camera mCamera;
	private CameraPreview mPreview;
	private Handler mAutoFocusHandler;
	/**
	 * Checked by doAutoFocus so autofocus is only requested while frames are flowing; cleared in
	 * onPause and when a non-bulk scan finishes.
	 */
	private boolean mPreviewing = true;
	private ImageScanner mScanner;
	/**
	 * Number of doAutoFocus runs since the last onResume; drives the hint timeline and the
	 * timeout.
	 */
	private Integer focuscount = 0;
	/**
	 * Flash state the user asked for; it reaches the camera later through autoFocusCB, not at the
	 * button press.
	 */
	private Boolean backlight = false;
	String title = "";
	private Button button;
	private Button button_help;
	private static String notScanning = "";
	private static String scan_msg1 = "";
	private static String scan_msg2 = "";
	/**
	 * Text of the last handled scan, used to ignore the same code seen in consecutive frames;
	 * static, and reset in onPause.
	 */
	private static String prevScan = "";
	SharedPreferences pref;
	/**
	 * Runs 900 ms after each autofocus callback, and requesting autofocus again closes the loop,
	 * so it repeats about once per focus cycle while previewing.
	 */
	private Runnable doAutoFocus = new Runnable() {
		public void run() {
			if (mCamera != null && mPreviewing) {
				mCamera.autoFocus(autoFocusCB);
			}

			// On the run where focuscount has reached 46, the activity returns RESULT_FIRST_USER
			// with "sleepmode" and ends.
			if (focuscount > 45) {
				Intent in = new Intent();
				in.putExtra(SCAN_RESULT, "3");
				in.putExtra(SCAN_RESULT_TYPE, "sleepmode");
				setResult(RESULT_FIRST_USER, in);
				finish();
			}
			// Hint timeline: run 4 shows the first message, run 10 replaces it with the underlined
			// not-scanning text, and from 41 on it is hidden again.
			if (focuscount == 4) {
				button_help.setText(scan_msg1);
				button_help.setVisibility(View.VISIBLE);
			}
			if (focuscount == 10) {
				SpannableString note_html = new SpannableString(notScanning);
				note_html.setSpan(new UnderlineSpan(), 0, note_html.length(), 0);
				button_help.setText(note_html);
				button_help.setVisibility(View.VISIBLE);
			}
			if (focuscount > 40) {
				button_help.setVisibility(View.GONE);
			}

			// Incremented after the checks, so each threshold compares against the number of
			// earlier runs.
			focuscount++;

		}
	};


	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		int currentapiVersion = Build.VERSION.SDK_INT;

		// If this throws, the main screen is started and this activity finishes.
		try {
			// Without a camera feature, cancelRequest finishes with RESULT_CANCELED and the rest
			// of setup is skipped.
			if (!isCameraAvailable()) {
				cancelRequest();
				return;
			}
			Bundle b = getIntent().getExtras();
			// A missing extras bundle makes this throw, which lands in the catch below.
			title = b.getString("title");

		} catch (Exception e) {
			// Go back to the main screen
			Intent intent = new Intent(Intent.ACTION_MAIN);
			// Reopens the app's main activity; CLEAR_TOP removes activities above it in the task.
			intent.setComponent(new ComponentName("com.raloco.qrcode", "com.raloco.qrcode.MainActivity"));
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			return;
		}
		if (run == false) {
			// Created before the preview so autoFocusCB can post doAutoFocus as soon as the camera
			// reports focus.
			mAutoFocusHandler = new Handler();
			setupScanner();
			// UI
			setContentView(R.layout.main);
			LinearLayout autoFocusAreaSurfaceContainer = findViewById(R.id.zbar_layout_area);
			// Setup a surface for the camera to be previewed on
			mPreview = new CameraPreview(this, this, autoFocusCB);
			mPreview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			mPreview.setBackgroundResource(R.drawable.black2);
			autoFocusAreaSurfaceContainer.addView(mPreview);
			setTitle(title);

			button = findViewById(R.id.flash);
			// The hint strings are reset here; doAutoFocus and onResume show them later.
			notScanning = "";
			scan_msg1 = "";
			scan_msg2 = "";

			button_help = findViewById(R.id.help);
			SpannableString note_html = new SpannableString(notScanning);
			note_html.setSpan(new UnderlineSpan(), 0, note_html.length(), 0);

			button_help.setText(note_html);

			// When the type extra is "3", the image URI in the "bitmap" extra is scanned once here
			// instead of using camera frames.
			if (getIntent().getExtras().getString("type").equals("3")) {
				Uri imageUri = Uri.parse(getIntent().getExtras().getString("bitmap"));
				BitmapFactory.Options options = new BitmapFactory.Options();
				Bitmap b = null;
				// Bitmap and scanner
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				try (InputStream in = getContentResolver().openInputStream(imageUri)) {
					// Every image is stretched to exactly 720x480 whatever its aspect ratio, so
					// the buffers below hold 345600 pixels.
					b = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(in, null, options), 720, 480, true);

					ByteBuffer buffer = ByteBuffer.allocate(b.getByteCount());
					b.copyPixelsToBuffer(buffer);
				} catch (IOException e) {
					e.printStackTrace();
					cancelRequest();
					return;
				}

				int[] argb = new int[b.getWidth() * b.getHeight()];
				b.getPixels(argb, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
				// the pixel buffer handed to the encoder is as large as the YUV frame
				int[] argbFrame = new int[b.getWidth() * b.getHeight() * 3 / 2];
				b.getPixels(argbFrame, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
				// 720*480*3/2 = 518400 bytes: the Y plane fills the first 345600 and the rest
				// stays zero.
				byte[] yuv = new byte[b.getWidth() * b.getHeight() * 3 / 2];
				encodeYUV420SP(yuv, argbFrame, b.getWidth(), b.getHeight());
				// Start Decoding! ;)
				Image barcode = new Image(b.getWidth(), b.getHeight(), "Y800");
				barcode.setData(yuv);
				// A nonzero count means symbols were decoded; with 0 the activity simply stays
				// open on the camera.
				int resultzbar = mScanner.scanImage(barcode);
				if (resultzbar != 0) {
					SymbolSet syms = mScanner.getResults();
					// only the first symbol is returned
					for (Symbol sym : syms) {
						String resultStr = sym.getData();
						if (!TextUtils.isEmpty(resultStr)) {
							Intent dataIntent = new Intent();
							dataIntent.putExtra(SCAN_RESULT, resultStr);
							dataIntent.putExtra(SCAN_RESULT_TYPE, sym.getType());
							setResult(Activity.RESULT_OK, dataIntent);
							finish();
						} else {
							Intent in = new Intent();
							in.putExtra(SCAN_RESULT, resultStr);
							in.putExtra(SCAN_RESULT_TYPE, sym.getType());
							setResult(Activity.RESULT_FIRST_USER, in);
							finish();
						}
						break;
					}

				}
			}

		}
		run = true;
	}

	/**
	 * Builds the ZBar scanner shared by the image path and onPreviewFrame.
	 */
	public void setupScanner() {
		mScanner = new ImageScanner();
		// Density 3 makes ZBar scan every third column and row, trading some accuracy for speed.
		mScanner.setConfig(Symbol.NONE, Config.X_DENSITY, 3);
		mScanner.setConfig(Symbol.NONE, Config.Y_DENSITY, 3);

		// When SCAN_MODES is given, every symbology is disabled first and only the listed ones are
		// enabled; otherwise ZBar's defaults stay.
		int[] formats = getIntent().getIntArrayExtra(SCAN_MODES);
		if (formats != null) {
			mScanner.setConfig(Symbol.NONE, Config.ENABLE, 0);
			for (int format : formats) {
				mScanner.setConfig(format, Config.ENABLE, 1);
			}
		}
	}

	/**
	 * Writes the BT.601 luminance of each pixel into the Y plane of yuv420sp (one byte per pixel,
	 * row after row). The UV plane is not written.
	 *
	 * @param yuv420sp
	 * @param argb
	 * @param width
	 * @param height
	 */
	public static void encodeYUV420SP(byte[] yuv420sp, int[] argb, int width, int height) {
		final int frameSize = width * height;

		int[] U, V;
		U = new int[frameSize];
		V = new int[frameSize];
		final int uvwidth = width / 2;

		int r, g, b, y, u, v;
		for (int j = 0; j < height; j++) {
			// index starts at each row and advances by 1 per pixel.
			int index = width * j;
			for (int i = 0; i < width; i++) {
				// Stops a row once index leaves either array. For 720x480 the largest index
				// reached is 345599, within yuv420sp's 518400.
				if (index >= argb.length || index >= yuv420sp.length) {
					break;
				}
				r = (argb[index] & 0xff0000) >> 16;
				g = (argb[index] & 0xff00) >> 8;
				b = argb[index] & 0xff;

				// Worked example: white (255,255,255) gives ((220*255+128)>>8)+16 = 219+16 = 235,
				// and black gives 16, so Y stays within 16..235 for any 8-bit input.
				y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
				u = (-38 * r - 74 * g + 112 * b + 128) >> 8;
				v = (112 * r - 94 * g - 18 * b + 128) >> 8;

				// ---Y---
				yuv420sp[index] = (byte) ((y < 0) ? 0 : ((y > 255) ? 255 : y));
				// ---UV---
				if (index < frameSize) {
					U[index] = u;
					V[index] = v;
				}
				index++;
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resets the hint timeline and the flash flag on every return to the activity.
		focuscount = 0;
		backlight = false;
		button_help.setVisibility(View.GONE);

		try {
			// Open the default i.e. the first rear facing camera.
			mCamera = Camera.open();
			if (mCamera == null) {
				// Cancel request if mCamera is null.
				cancelRequest();
				Toast.makeText(getBaseContext(), scan_msg2, Toast.LENGTH_LONG).show();
				return;
			}
			// Giving the camera to the preview starts the frames; the button icon is reset to
			// flash-off to match backlight = false.
			mPreview.setCamera(mCamera);
			mPreview.showSurfaceView();
			mPreviewing = true;
			Button button = findViewById(R.id.flash);
			button.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_flash_empty), null, null);
		} catch (Exception e) {
			// Go back to the main screen
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setComponent(new ComponentName("com.raloco.qrcode", "com.raloco.qrcode.MainActivity"));
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}

		// Keeps the screen awake while scanning; added even when opening the camera failed.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Decodes the file twice, first for bounds only, then with a power-of-two inSampleSize that
	 * keeps both sides at least 70. Example: 1000x800 halves to 500x400, 250x200, 125x100, giving
	 * scale 8, then stops because 62 < 70. Returns null if the file is missing.
	 */
	private Bitmap decodeFile(File f) {
		try {
			// decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(new FileInputStream(f), null, o);

			// find the correct scale value. It should be the power of 2.
			final int REQUIRED_SIZE = 70;
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			while (true) {
				if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
					break;
				}
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			// decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			return BitmapFactory.decodeStream(new FileInputStream(f), null, o2);
		} catch (FileNotFoundException e) {
		}
		return null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing prevScan lets the same code be accepted again after the activity resumes.
		prevScan = "";
		// Drops a flash change not yet applied.
		backlightCalled = false;
		if (mCamera != null) {
			mPreview.setCamera(null);
			PackageManager pm = getPackageManager();
			// if device support camera?
			if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
				if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)) {
					// auto-focus mode
					mCamera.cancelAutoFocus();
				}
			}
			// cancel preview callback
			mCamera.setPreviewCallback(null);
			// release camera for other applications
			mCamera.stopPreview();
			// Release comes after the callback is cleared and the preview stopped, so
			// onPreviewFrame gets no frame from a released camera.
			mCamera.release();
			mPreview.hideSurfaceView();
			// mPreviewing false stops doAutoFocus from requesting focus, and mCamera null makes a
			// second onPause skip this block.
			mPreviewing = false;
			mCamera = null;
		}
	}

	public boolean isCameraAvailable() {
		PackageManager pm = getPackageManager();
		return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	/**
	 * Reports "nocamera" in ERROR_INFO with RESULT_CANCELED; used when the device lacks a camera
	 * or Camera.open returns null.
	 */
	public void cancelRequest() {
		Intent dataIntent = new Intent();
		dataIntent.putExtra(SCAN_RESULT, " ");
		dataIntent.putExtra(ERROR_INFO, "nocamera");
		setResult(Activity.RESULT_CANCELED, dataIntent);
		finish();
	}

	/**
	 * Set by backlight(); the next autofocus callback applies the flash and clears it.
	 */
	private boolean backlightCalled = false;
	Handler focusHandler = new Handler();
	Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
			// Reposting on every callback keeps the doAutoFocus loop running; a focus request that
			// never calls back ends it.
			mAutoFocusHandler.postDelayed(doAutoFocus, 900);

			// Reapply the flash mode after the backlight button was pressed
			if (backlightCalled) {
				// invoke the method several times so the flash mode sticks
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						try {
							backlightCalled = false;
							PackageManager pm = getPackageManager();
							// if device support camera flash?
							if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
								if (backlight == true) {
									Camera.Parameters p = mCamera.getParameters();
									p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
									mCamera.setParameters(p);
									backlight = true;
								} else {
									Camera.Parameters p = mCamera.getParameters();
									p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
									mCamera.setParameters(p);
									backlight = false;
								}
							}

						} catch (Exception e) {
							// Any failure, including mCamera being null after onPause, resets the
							// icon and the state to flash off.
							button.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_flash_empty), null, null);
							backlight = false;
							e.printStackTrace();
						}
					}

				};

				// The same runnable runs at 30, 200, 400 and 600 ms. The first run clears
				// backlightCalled, and each later run sets the same mode again.
				focusHandler.postDelayed(runnable, 30);
				focusHandler.postDelayed(runnable, 200);
				focusHandler.postDelayed(runnable, 400);
				focusHandler.postDelayed(runnable, 600);
			}
		}
	};

	/**
	 * With NV21, the camera's default preview format, the full-resolution Y plane comes first, so
	 * handing the frame over as Y800 scans its luminance.
	 */
	public void onPreviewFrame(byte[] data, Camera camera) {
		// resolution
		Camera.Parameters parameters = camera.getParameters();
		Camera.Size size = parameters.getPreviewSize();

		// define the barcode
		Image barcode = new Image(size.width, size.height, "Y800");

		barcode.setData(data);

		// Let's go scan
		int result = mScanner.scanImage(barcode);

		// If the scanner result is 0, then nothing was scanned
		if (result != 0) {

			String qr_text = "";
			SymbolSet syms = mScanner.getResults();
			// When several symbols are found, the last non-empty one wins.
			for (Symbol sym : syms) {
				String resultStr = sym.getData();
				if (!TextUtils.isEmpty(resultStr)) {
					qr_text = resultStr;
				}
			}

			String qr_result = qr_text.replaceAll("'", "`");// Replace quotes before the database insert

			// Consecutive frames with the same code are handled once; a different code or onPause
			// resets this.
			if (!prevScan.equals(qr_result)) { // skip the same code scanned again
				prevScan = qr_result;
				final Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				// Vibrate with the return code

				if (pref.getBoolean("example_checkbox2", false) == true) {
					vibe.vibrate(150);
				}

				if (pref.getBoolean("example_checkbox3", false) == true) {
					// Sound
					ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 300);
					toneG.startTone(ToneGenerator.TONE_PROP_BEEP, 400);
					// Free the generator's native resources once the tone is done.
					mAutoFocusHandler.postDelayed(toneG::release, 500);

				}

				// Bulk mode keeps the camera running and stores each new code; otherwise the first
				// new code finishes the activity.
				if (pref.getBoolean("bulk_mode", false) == true) {
					if (qr_result.length() > 0) {
						// Seconds since the epoch.
						Long timestamp = System.currentTimeMillis() / 1000;

						// Defaults to true, so storage stays on unless the preference is switched
						// off.
						if (pref.getBoolean("example_checkbox4", true) == true) {
							String ScanID = "";
							// Open Database connection
							DataBaseAdapter db = new DataBaseAdapter(getBaseContext());
							db.open();
							// While example_checkbox5 is off, rows with the same text are looked
							// up and the last matching _id is kept.
							if (pref.getBoolean("example_checkbox5", false) == false) {
								c = db.SearchRow(qr_result);
								while (c.moveToNext()) {
									// Put all scanned ID on var
									ScanID = c.getString(c.getColumnIndexOrThrow("_id"));
								}
								c.close();
							}
							// A new row is created when no match was found or lookup is disabled
							// by example_checkbox5; otherwise the matched row gets the new
							// timestamp.
							if (ScanID.length() == 0 || pref.getBoolean("example_checkbox5", false) == true) {
								// Parser Code
								int barcode_type = CustomParser.detectType(qr_result);
								new CustomParser().getReady(getBaseContext());
								// data_in is read from CustomParser's static field after getReady
								// runs, with newlines flattened to spaces before storing.
								String data_in = CustomParser.data_in.replaceAll("\n", " ");
								db.createRow(qr_result, timestamp, data_in, barcode_type);
							} else {
								// Update Database
								db.updateScan_data(Integer.parseInt(ScanID), qr_result, timestamp);
							}
							db.close();
						}
					}
				} else {
					// Not bulk mode, lets close the camera and return
					mCamera.cancelAutoFocus();
					// Frames stop before finishing so no second result is produced; the camera
					// itself is released later in onPause.
					mCamera.setPreviewCallback(null);
					mCamera.stopPreview();
					mPreviewing = false;
					Intent dataIntent = new Intent();
					dataIntent.putExtra(SCAN_RESULT, qr_result);
					// The non-bulk result carries only SCAN_RESULT, without SCAN_RESULT_TYPE.
					setResult(Activity.RESULT_OK, dataIntent);
					finish();
				}
			}

		}

	}

	/**
	 * Any stop, such as another activity covering this one, sets RESULT_FIRST_USER with "1" and
	 * finishes, so the scanner never resumes from the background.
	 */
	@Override
	public void onStop() {
		super.onStop();
		Intent in = new Intent();
		in.putExtra(SCAN_RESULT, "1");
		in.putExtra(SCAN_RESULT_TYPE, 10);
		setResult(RESULT_FIRST_USER, in);
		finish();
	}

	/**
	 * Flips only the requested flash state and its icon; autoFocusCB changes the camera's flash on
	 * the next focus callback.
	 */
	public void backlight(View view) {
		backlightCalled = true;
		if (backlight == false) {
			backlight = true;
			button.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_flash), null, null);
		} else {
			backlight = false;
			button.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_flash_empty), null, null);
		}
	}

	public void showHelp(View view) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setComponent(new ComponentName("com.raloco.qrcode", "com.raloco.qrcode.HelpScanActivity"));
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		int currentapiVersion = Build.VERSION.SDK_INT;
		// START MENUS
		Bundle b = getIntent().getExtras();
		// Menu titles come from string resource ids passed in the extras; the items use ids 8, 10,
		// 11 and 12.
		menu.add(0, 8, 0, b.getInt("mainmenu")).setIcon(R.drawable.ic_mainmenu);

		// Only item 8 is promoted to the action bar, and only on versions newer than
		// ICE_CREAM_SANDWICH.
		if (currentapiVersion > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			menu.findItem(8).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}

		menu.add(0, 10, 0, b.getInt("history"));

		menu.add(0, 11, 0, b.getInt("settings"));

		menu.add(0, 12, 0, b.getInt("help"));

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		Bundle bund = getIntent().getExtras();
		// Items are matched by comparing their title with the resource string named by each extra,
		// not by id. A title match does not return, so control still reaches the switch below.
		if (getResources().getString(bund.getInt("help")).equals(item.toString())) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setComponent(new ComponentName("com.raloco.qrcode", "com.raloco.qrcode.HelpScanActivity"));
			startActivity(intent);
		} else if (getResources().getString(bund.getInt("album")).equals(item.toString())) {
			Intent dataIntent = new Intent();
			dataIntent.putExtra(SCAN_RESULT, " ");
			dataIntent.putExtra(ERROR_INFO, "album");
			// Finishes with result code 200 and ERROR_INFO "album".
			setResult(200, dataIntent);
			finish();
		} else if (getResources().getString(bund.getInt("settings")).equals(item.toString())) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setComponent(new ComponentName("com.raloco.qrcode", "com.raloco.qrcode.SettingsActivity"));
			startActivity(intent);
		} else if (getResources().getString(bund.getInt("history")).equals(item.toString())) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setComponent(new ComponentName("com.raloco.qrcode", "com.raloco.qrcode.CustomList"));
			startActivity(intent);
		} else if (getResources().getString(bund.getInt("mainmenu")).equals(item.toString())) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setComponent(new ComponentName("com.raloco.qrcode", "com.raloco.qrcode.MainActivity"));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}

		switch (item.getItemId()) {

		// Home in the action bar is matched by id and consumes the event.
		case android.R.id.home: {
			// app icon in action bar clicked; goto parent activity.
			backIntent();
			return true;
		}
		default: {
			return super.onOptionsItemSelected(item);
		}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	private void backIntent() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// The "close" extra goes to the main activity, which is brought forward with everything
		// above it cleared.
		intent.putExtra("close", "yes");
		intent.setComponent(new ComponentName("com.raloco.qrcode", "com.raloco.qrcode.MainActivity"));
		// Add Flags to clear the stack
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

}
