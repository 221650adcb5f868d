/*
 * Keeps favourite entries in one SQLite table keyed by catid. AddtoFavorite writes a Pojo as one
 * row, getFavRow reads the rows of one catid back as Pojo objects, and RemoveFav deletes by the
 * Pojo's catid. Every column is TEXT, so values come back as the strings stored.
 */
package com.veldavan.orderapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourite stores, one row per catId.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "favourites.db";
	/**
	 * onCreate runs only when the database file does not exist yet. A higher version number calls
	 * onUpgrade on existing installs instead.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_FAVOURITES = "favourites";

	private static final String KEY_CAT_ID = "catid";
	private static final String KEY_CID = "cid";
	private static final String KEY_CATEGORY_NAME = "category_name";
	private static final String KEY_NEWS_HEADING = "news_heading";
	private static final String KEY_NEWS_IMAGE = "news_image";
	private static final String KEY_NEWS_DESCRIPTION = "news_description";
	private static final String KEY_NEWS_DATE = "news_date";

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// catid is the primary key, so at most one row can exist per catid.
		db.execSQL("CREATE TABLE " + TABLE_FAVOURITES + " (" + KEY_CAT_ID + " TEXT PRIMARY KEY, "
				+ KEY_CID + " TEXT, " + KEY_CATEGORY_NAME + " TEXT, " + KEY_NEWS_HEADING + " TEXT, "
				+ KEY_NEWS_IMAGE + " TEXT, " + KEY_NEWS_DESCRIPTION + " TEXT, " + KEY_NEWS_DATE + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void AddtoFavorite(Pojo pojo) {
		ContentValues values = new ContentValues();
		values.put(KEY_CAT_ID, pojo.getCatId());
		values.put(KEY_CID, pojo.getCId());
		values.put(KEY_CATEGORY_NAME, pojo.getCategoryName());
		values.put(KEY_NEWS_HEADING, pojo.getNewsHeading());
		values.put(KEY_NEWS_IMAGE, pojo.getNewsImage());
		values.put(KEY_NEWS_DESCRIPTION, pojo.getNewsDescription());
		values.put(KEY_NEWS_DATE, pojo.getNewsDate());
		// CONFLICT_REPLACE makes adding an existing catid an overwrite: the old row is removed and
		// the new values inserted.
		getWritableDatabase().insertWithOnConflict(TABLE_FAVOURITES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Returns an empty list when the catid is not stored, otherwise a single Pojo, because catid
	 * is the key.
	 */
	public List<Pojo> getFavRow(String catId) {
		List<Pojo> list = new ArrayList<Pojo>();
		Cursor cursor = getReadableDatabase().query(TABLE_FAVOURITES, null, KEY_CAT_ID + "=?",
				new String[] { catId }, null, null, null);
		while (cursor.moveToNext()) {
			// Columns are found by name, and the constructor arguments follow this order: catid,
			// cid, category name, heading, image, description, date.
			list.add(new Pojo(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CAT_ID)),
					cursor.getString(cursor.getColumnIndexOrThrow(KEY_CID)),
					cursor.getString(cursor.getColumnIndexOrThrow(KEY_CATEGORY_NAME)),
					cursor.getString(cursor.getColumnIndexOrThrow(KEY_NEWS_HEADING)),
					cursor.getString(cursor.getColumnIndexOrThrow(KEY_NEWS_IMAGE)),
					cursor.getString(cursor.getColumnIndexOrThrow(KEY_NEWS_DESCRIPTION)),
					cursor.getString(cursor.getColumnIndexOrThrow(KEY_NEWS_DATE))));
		}
		cursor.close();
		return list;
	}

	public void RemoveFav(Pojo pojo) {
		// Deleting a catid that is not stored removes nothing and raises no error.
		getWritableDatabase().delete(TABLE_FAVOURITES, KEY_CAT_ID + "=?", new String[] { pojo.getCatId() });
	}
}
