/*
 * Holds a store's id, title and online-order flag parsed from a JSON object. It also holds a
 * distance that callers set afterwards, and comparisons order stores by that distance, nearest
 * first.
 */
package com.veldavan.orderapp.object;

import android.util.Log;

import androidx.annotation.NonNull;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable, so every field is written out, including the distance set after parsing.
 */
public class StoreBaseInfo implements Comparable<StoreBaseInfo>, Serializable {
    public static final String KEY_HAS_ONLINEORDER = "show_for_here";
    public static final String KEY_STORE_ID = "store_id";
    public static final String KEY_STORE_TITLE = "news_heading";
    public static final String VAL_ONLINE_ORDER_VALID = "1";
    private static final String TAG = StoreBaseInfo.class.getSimpleName();
    private String id;
    private String title;
    private boolean canOnlineOrder;
    /**
     * Stays 0 until setDistance is called, so unsorted or unlocated stores all compare as equal.
     */
    private float distance;

    /**
     * Absent keys leave id and title null and canOnlineOrder false. A JSONException is logged and
     * ends parsing, so any fields after the failing key keep their defaults.
     */
    public StoreBaseInfo(JSONObject storeJson) {
        try {
            if (storeJson.has(KEY_STORE_ID)) {
                id = storeJson.getString(KEY_STORE_ID);
            }
            if (storeJson.has(KEY_STORE_TITLE)) {
                title = storeJson.getString(KEY_STORE_TITLE);
            }
            if (storeJson.has(KEY_HAS_ONLINEORDER)) {
                // Only the exact string "1" enables online ordering, and any other value leaves it
                // false.
                canOnlineOrder = VAL_ONLINE_ORDER_VALID.equals(storeJson.getString(KEY_HAS_ONLINEORDER));
            }
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCanOnlineOrder() {
        return canOnlineOrder;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    @NonNull
    @Override
    public String toString() {
        return getTitle();
    }

    /**
     * Sorts ascending by distance; for example 2.5 against 4.0 yields -1. Equal distances, and any
     * comparison involving NaN, yield 0.
     */
    @Override
    public int compareTo(StoreBaseInfo storeBaseInfo) {
        final float compareDistance = storeBaseInfo.getDistance();
        int ret = 0;
        if (getDistance() > compareDistance) {
            ret = 1;
        } else if (getDistance() < compareDistance) {
            ret = -1;
        }
        return ret;
    }
}
