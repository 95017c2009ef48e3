/*
 * Stores and reads single boolean, long and string values in Android SharedPreferences files
 * opened in private mode, addressed by a file name and a key. Each overload without a file name
 * forwards to the full overload with the library's package name as the file, so all those calls
 * share one file. Every method first checks the Context: a null one makes saves do nothing and
 * loads return null, even when the caller passes a default value.
 */
package com.quavomex.android.lib.parentalcontrol.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Implement an wrapper manager to simulate a database like a Hash map.
 * In fact we use a shared preference file.
 * This manager can retrieve or save data (boolean, long or string) in it
 */
public abstract class Local {

	// _______________________________________________________________________________
	public static void saveString(Context context, String name, String data) {
		saveString(context, "com.quavomex.android.lib.parentalcontrol", name, data);
	}

	public static void saveString(Context context, String fileName, String name, String data) {
		if (context == null) {
			return;
		}

		// Android keeps one SharedPreferences instance per file name in a process, so a value
		// saved through any overload here is seen by any later load that uses the same file name.
		SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(name, data);
		// commit writes synchronously before returning, so a load made right after this call
		// already sees the new value.
		editor.commit();
	}

	public static String loadString(Context context, String name) {
		return loadString(context, "com.quavomex.android.lib.parentalcontrol", name);
	}

	public static String loadString(Context context, String fileName, String name) {
		if (context == null) {
			return null;
		}

		SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		// A missing key gives null here; a key stored with another type, for example through
		// saveLong, makes getString throw ClassCastException.
		String currentData = prefs.getString(name, null);
		return currentData;
	}

	public static String loadString(Context context, String fileName, String name, String defValue) {
		if (context == null) {
			// The default is not used when the Context is null: the caller gets null in that case,
			// not defValue.
			return null;
		}

		SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		String currentData = prefs.getString(name, defValue);
		return currentData;
	}

	// _______________________________________________________________________________

	public static void saveLong(Context context, String name, long data) {
		saveLong(context, "com.quavomex.android.lib.parentalcontrol", name, data);
	}

	public static void saveLong(Context context, String fileName, String name, long data) {
		if (context == null) {
			return;
		}

		SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(name, data);
		editor.commit();
	}

	public static Long loadLong(Context context, String name) {
		return loadLong(context, "com.quavomex.android.lib.parentalcontrol", name);
	}

	public static Long loadLong(Context context, String fileName, String name) {
		if (context == null) {
			return null;
		}

		SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		// With no default, a missing key reads as 0, so a caller of this overload cannot tell an
		// absent value from a stored 0; only a null Context yields null.
		long currentData = prefs.getLong(name, 0);
		return currentData;
	}

	public static Long loadLong(Context context, String fileName, String name, long defValue) {
		if (context == null) {
			return null;
		}

		SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		// The primitive long is boxed on return, so the result can be null only through the
		// Context check above.
		long currentData = prefs.getLong(name, defValue);
		return currentData;
	}

	// _______________________________________________________________________________
	public static void saveBoolean(Context context, String name, boolean data) {
		saveBoolean(context, "com.quavomex.android.lib.parentalcontrol", name, data);
	}

	public static void saveBoolean(Context context, String fileName, String name, boolean data) {
		if (context == null) {
			return;
		}

		SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(name, data);
		editor.commit();
	}

	public static Boolean loadBoolean(Context context, String name) {
		return loadBoolean(context, "com.quavomex.android.lib.parentalcontrol", name);
	}

	public static Boolean loadBoolean(Context context, String name, boolean defValue) {
		return loadBoolean(context, "com.quavomex.android.lib.parentalcontrol", name, defValue);
	}

	public static Boolean loadBoolean(Context context, String fileName, String name) {
		// A missing key reads as false in both loadBoolean overloads that take no default.
		return loadBoolean(context, fileName, name, false);
	}

	public static Boolean loadBoolean(Context context, String fileName, String name, boolean defValue) {
		if (context == null) {
			return null;
		}

		SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		boolean currentData = prefs.getBoolean(name, defValue);
		return currentData;
	}

}
