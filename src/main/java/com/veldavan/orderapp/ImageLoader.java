package com.veldavan.orderapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows a remote image in an ImageView: from the MemoryCache when there, else ic_thumbnail while
 * it downloads on a background thread. A view reused for another URL meanwhile keeps the newer one.
 */
public class ImageLoader {

	private MemoryCache memoryCache = new MemoryCache();
	// view -> the URL it last asked for; touched on the main thread only
	private Map<ImageView, String> imageViews = new WeakHashMap<ImageView, String>();
	private ExecutorService executorService = Executors.newFixedThreadPool(5);
	private Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(R.drawable.ic_thumbnail);
		executorService.submit(() -> {
			final Bitmap loaded = download(url);
			handler.post(() -> {
				if (loaded == null)
					return;
				memoryCache.put(url, loaded);
				if (url.equals(imageViews.get(imageView)))
					imageView.setImageBitmap(loaded);
			});
		});
	}

	private Bitmap download(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			InputStream is = connection.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (IOException e) {
			return null;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}
