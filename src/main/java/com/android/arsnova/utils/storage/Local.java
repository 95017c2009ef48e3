/*
 * Static helpers read and write booleans, longs and strings in named private shared preference
 * files. Overloads without a whereKey use one fixed file name, so both kinds of calls reach the
 * same file when that name is passed. A null context makes every read return its default, or 0 or
 * null where no default is given, and makes every write do nothing. Writes use commit, which
 * blocks the caller until the value is written, and its success result is discarded.
 */
package com.android.arsnova.utils.storage;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class Local {

	public static Boolean loadBoolean(@Nullable Context context, @NonNull String key) {
		// Two-argument form: reads from the fixed file name and falls back to false when the key
		// is absent.
		return loadBoolean(context, "com.quavomex.android.lib.parentalcontrol", key);
	}

	public static Boolean loadBoolean(@Nullable Context context, @NonNull String whereKey, @NonNull String key) {
		return loadBoolean(context, whereKey, key, false);
	}

    /**
     * Returns defaultValue when the context is null, when no preferences object comes back, or
     * when the key is absent.
     */
    public static Boolean loadBoolean(@Nullable Context context, @NonNull String whereKey, @NonNull String key, boolean defaultValue) {
        if (context == null) return defaultValue;
        SharedPreferences savedPreferences = context.getSharedPreferences(whereKey, Context.MODE_PRIVATE);
        if (savedPreferences == null) return defaultValue;
        return savedPreferences.getBoolean(key, defaultValue);
    }

	public static Boolean loadBoolean(@Nullable Context context, @NonNull String key, boolean defaultValue) {
		return loadBoolean(context, "com.quavomex.android.lib.parentalcontrol", key, defaultValue);
	}

	public static Long loadLong(@Nullable Context context, @NonNull String key) {
		return loadLong(context, "com.quavomex.android.lib.parentalcontrol", key);
	}

	/**
	 * Both a null context and a missing key give 0, so a stored 0 cannot be told apart from no
	 * value.
	 */
	public static Long loadLong(@Nullable Context context, @NonNull String whereKey, @NonNull String key) {
		if (context == null) return 0L;
		SharedPreferences savedPreferences = context.getSharedPreferences(whereKey, Context.MODE_PRIVATE);
		return savedPreferences.getLong(key, 0);
	}

	public static Long loadLong(@Nullable Context context, @NonNull String whereKey, @NonNull String key, long defaultValue) {
		if (context == null) return defaultValue;
		SharedPreferences savedPreferences = context.getSharedPreferences(whereKey, Context.MODE_PRIVATE);
		return savedPreferences.getLong(key, defaultValue);
	}

	public static String loadString(@Nullable Context context, @NonNull String key) {
		return loadString(context, "com.quavomex.android.lib.parentalcontrol", key);
	}

	/**
	 * Returns null both for a null context and for a missing key.
	 */
	public static String loadString(@Nullable Context context, @NonNull String whereKey, @NonNull String key) {
		if (context == null) return null;
		SharedPreferences savedPreferences = context.getSharedPreferences(whereKey, Context.MODE_PRIVATE);
		return savedPreferences.getString(key, null);
	}

	public static String loadString(@Nullable Context context, @NonNull String whereKey, @NonNull String key, @NonNull String defaultValue) {
		if (context == null) return defaultValue;
		SharedPreferences savedPreferences = context.getSharedPreferences(whereKey, Context.MODE_PRIVATE);
		return savedPreferences.getString(key, defaultValue);
	}

	/**
	 * commit runs on the calling thread, so calls from the UI thread wait for the write to finish.
	 */
	public static void saveBoolean(@Nullable Context context, @NonNull String whereKey, @NonNull String key, boolean value) {
		if (context == null) return;
		SharedPreferences savedPreferences = context.getSharedPreferences(whereKey, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = savedPreferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static void saveBoolean(@Nullable Context context, @NonNull String key, boolean value) {
		saveBoolean(context, "com.quavomex.android.lib.parentalcontrol", key, value);
	}

	public static void saveLong(@Nullable Context context, @NonNull String key, long value) {
		saveLong(context, "com.quavomex.android.lib.parentalcontrol", key, value);
	}

	public static void saveLong(@Nullable Context context, @NonNull String whereKey, @NonNull String key, long value) {
		if (context == null) return;
		SharedPreferences savedPreferences = context.getSharedPreferences(whereKey, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = savedPreferences.edit();
		editor.putLong(key, value);
		editor.commit();
	}

    public static void saveString(@Nullable Context context, @NonNull String key, @Nullable String value) {
        saveString(context, "com.quavomex.android.lib.parentalcontrol", key, value);
    }

	/**
	 * Passing null as the value removes the key, so a later loadString returns null or the given
	 * default.
	 */
	public static void saveString(@Nullable Context context, @NonNull String whereKey, @NonNull String key, @Nullable String value) {
		if (context == null) return;
		SharedPreferences savedPreferences = context.getSharedPreferences(whereKey, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = savedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}
}
