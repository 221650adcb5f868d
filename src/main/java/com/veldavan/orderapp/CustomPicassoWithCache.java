package com.veldavan.orderapp;

import android.content.Context;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

/**
 * A Picasso whose downloads are kept in an on-disk HTTP cache.
 */
public class CustomPicassoWithCache {

	private static final long DISK_CACHE_SIZE = 50L * 1024 * 1024;

	public static Picasso getCustomPicasso(Context context) {
		return new Picasso.Builder(context)
				.downloader(new OkHttp3Downloader(context, DISK_CACHE_SIZE))
				.build();
	}
}
