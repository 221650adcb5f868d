/*
 * Compares the app's version number with the "last_version" value held in Firebase Remote Config.
 */
package com.veldavan.orderapp.utils;

import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class VersionUtils {
    private static final String TAG = "Version";
    public static boolean hasUpdate(int currentVersion) {
        // The value comes from whatever Remote Config has already activated; nothing is fetched
        // here.
        Long serverVersion = FirebaseRemoteConfig.getInstance().getLong("last_version");
        Log.d(TAG, "ServerVersion: " + serverVersion + " ,AppVersion: " + currentVersion);
        // Only a strictly greater server value counts as an update, so server 12 with app 12
        // returns false.
        return serverVersion > currentVersion;
    }
}
