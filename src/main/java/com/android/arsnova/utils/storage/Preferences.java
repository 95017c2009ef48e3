/*
 * Typed getters and setters on the app's default shared preferences that catch
 * NullPointerException, for instance from a null context, and turn it into a default value or a
 * false result. Getters return the caller's default, or 0, or the string "none" when no default is
 * given, which is the same absence marker ArsNovaDatabase uses in these preferences. Setters use
 * apply, which updates memory at once and writes to disk in the background, so true means the
 * change was queued, not that it reached disk. Exceptions other than NullPointerException pass
 * through to the caller.
 */
package com.android.arsnova.utils.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

public class Preferences {

    // GETTERS
    private static SharedPreferences getDefaultPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static SharedPreferences.Editor getDefaultEditor(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).edit();
    }

    /**
     * Removes every key in the default preferences, including entries stored by ArsNovaDatabase
     * under the same file.
     */
    public static boolean cleanPreferences(Context context) {
        try {
            SharedPreferences.Editor editor = getDefaultEditor(context);
            editor.clear();
            editor.apply();
            return true;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean getBooleanValue(String key, boolean defaultReturn, Context context) {
        try {
            return getDefaultPreferences(context).getBoolean(key, defaultReturn);
        } catch (NullPointerException e) {
            e.printStackTrace();
            return defaultReturn;
        }
    }

    /**
     * A missing key and a null context both give 0.
     */
    public static int getIntValue(String key, Context context) {
        try {
            return getDefaultPreferences(context).getInt(key, 0);
        } catch (NullPointerException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static int getIntValue(String key, Context context, int defaultReturn) {
        try {
            return getDefaultPreferences(context).getInt(key, defaultReturn);
        } catch (NullPointerException e) {
            e.printStackTrace();
            return defaultReturn;
        }
    }

    public static long getLongValue(String key, Context context) {
        try {
            return getDefaultPreferences(context).getLong(key, 0);
        } catch (NullPointerException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns "none" rather than null for a missing key, so callers compare against that string.
     */
    public static String getStringValue(String key, Context context) {
        try {
            return getDefaultPreferences(context).getString(key, "none");
        } catch (NullPointerException e) {
            e.printStackTrace();
            return "none";
        }
    }

    public static String getStringValue(String key, Context context, String defaultReturn) {
        try {
            return getDefaultPreferences(context).getString(key, defaultReturn);
        } catch (NullPointerException e) {
            e.printStackTrace();
            return defaultReturn;
        }
    }

    // SETTERS
    public static boolean setBooleanValue(String key, boolean value, Context context) {
        try {
            SharedPreferences.Editor editor = getDefaultEditor(context);
            editor.putBoolean(key, value);
            editor.apply();
            return true;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * All keys go into one editor and one apply, so they are written as a single batch; an empty
     * list still returns true.
     */
    public static boolean setBooleanValues(ArrayList<String> keys, boolean value, Context context) {
        try {
            SharedPreferences.Editor editor = getDefaultEditor(context);
            for (String key : keys)
                editor.putBoolean(key, value);
            editor.apply();
            return true;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Stored with putInt, so it must be read back with getIntValue; reading it as a long would
     * fail with a type error.
     */
    public static boolean setIntValue(String key, int value, Context context) {
        try {
            SharedPreferences.Editor editor = getDefaultEditor(context);
            editor.putInt(key, value);
            editor.apply();
            return true;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean setLongValue(String key, long value, Context context) {
        try {
            SharedPreferences.Editor editor = getDefaultEditor(context);
            editor.putLong(key, value);
            editor.apply();
            return true;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A null value removes the key, so getStringValue then returns "none" or the given default.
     */
    public static boolean setStringValue(String key, String value, Context context) {
        try {
            SharedPreferences.Editor editor = getDefaultEditor(context);
            editor.putString(key, value);
            editor.apply();
            return true;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        }
    }
}
