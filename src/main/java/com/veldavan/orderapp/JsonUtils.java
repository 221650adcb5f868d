/*
 * Provides network helpers that fetch a URL's body as a string and report whether any network is
 * connected, plus the width of the screen for the Context given to the constructor. The static
 * methods need no instance; only getScreenWidth uses the stored context.
 */
package com.veldavan.orderapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Display;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class JsonUtils {

	private Context _context;

	/**
	 * @param _context
	 *            : pass context of an activity to construct *
	 */
	public JsonUtils(Context _context) {
		this._context = _context;
	}

	/**
	 * @param url
	 *            make HTTP Connection to URL given and read result
	 *            *
	 */

	public static String getJSONString(String url) {
		// The value stays null unless the server answers 200, so a null result means a non-OK
		// status or a failure.
		StringBuilder jsonString = null;
		HttpURLConnection connection = null;
		try {
			URL urlObject = new URL(url);
			connection = (HttpURLConnection) urlObject.openConnection();
			// The request is blocking; on the Android main thread it throws
			// NetworkOnMainThreadException, which the catch below turns into a null result.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = connection.getInputStream();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int ch;
				while ((ch = is.read()) != -1) {
					baos.write(ch);
				}
				byte data[] = baos.toByteArray();
				// Bytes are decoded with the platform default charset.
				jsonString = new StringBuilder(new String(data));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Disconnecting in finally releases the connection on success, on a non-OK status and
			// on an exception alike.
			if (connection != null)
				connection.disconnect();
		}
		return jsonString != null ? jsonString.toString() : null;
	}

	/**
	 * @param activity
	 *            check Internet is available or not *
	 */
	public static boolean isNetworkAvailable(Activity activity) {
		ConnectivityManager cm = (ConnectivityManager) activity
				.getSystemService(activity.CONNECTIVITY_SERVICE);
		if (cm == null) {

			return false;
		}
		NetworkInfo[] info = cm.getAllNetworkInfo();
		if (info != null) {
			for (int i = 0; i < info.length; i++) {
				// The first connected entry of any type gives true.
				if (info[i].getState() == NetworkInfo.State.CONNECTED) {

					return true;
				}
			}
		}
		return false;
	}

	/**
	 * return Screen width *
	 */
	@SuppressWarnings("deprecation")
	public int getScreenWidth() {
		Display display = ((WindowManager) _context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point();
		// The reported width leaves out screen areas the system reserves.
		size.x = display.getWidth();
		size.y = display.getHeight();
		return size.x;
	}
}
