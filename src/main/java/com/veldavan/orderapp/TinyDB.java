package com.veldavan.orderapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Strings and Gson-serialised objects in the default SharedPreferences.
 */
public class TinyDB {

	private SharedPreferences preferences;
	private Gson gson = new Gson();

	public TinyDB(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/** Returns "" when the key is absent. */
	public String getString(String key) {
		return preferences.getString(key, "");
	}

	public void putString(String key, String value) {
		preferences.edit().putString(key, value).apply();
	}

	public void remove(String key) {
		preferences.edit().remove(key).apply();
	}

	/** Throws NullPointerException when the key is absent. */
	public <T> T getObject(String key, Class<T> classOfT) {
		T value = gson.fromJson(getString(key), classOfT);
		if (value == null)
			throw new NullPointerException("No object stored under " + key);
		return value;
	}

	public void putObject(String key, Object value) {
		putString(key, gson.toJson(value));
	}

	/** Returns an empty list when the key is absent. */
	public <T> ArrayList<T> getListObject(String key, Class<T> classOfT) {
		ArrayList<T> list = gson.fromJson(getString(key),
				TypeToken.getParameterized(ArrayList.class, classOfT).getType());
		return list == null ? new ArrayList<T>() : list;
	}

	public void putListObject(String key, ArrayList<?> list) {
		putString(key, gson.toJson(list));
	}
}
