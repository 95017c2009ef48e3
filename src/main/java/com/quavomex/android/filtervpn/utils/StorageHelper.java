/*
 * Reads and writes strings in one private SharedPreferences file. load returns an empty string for
 * a key never saved. save uses apply, which updates memory at once, so a following load sees the
 * value while the disk write finishes in the background.
 */
package com.quavomex.android.filtervpn.utils;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class StorageHelper {

    private static String PREFERENCE_FILE_KEY = "com.quavomex.android.test_vpn";

    public static String load(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_FILE_KEY, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, "");
    }

    public static void save(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_FILE_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }
}
