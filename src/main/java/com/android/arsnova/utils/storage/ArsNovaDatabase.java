/*
 * Stores objects as JSON strings under keys in the app's default shared preferences, using Gson,
 * with the string "none" standing for an absent or deleted entry. save writes only fields marked
 * with Gson's @Expose annotation, while load reads with a plain Gson instance. All writes use
 * commit, which writes synchronously and returns whether it succeeded.
 */
package com.android.arsnova.utils.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public final class ArsNovaDatabase {

    public static boolean delete(String key, Context applicationContext) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(applicationContext).edit();
        // The key is not removed; it is overwritten with "none", which load then reports as null.
        editor.putString(key, "none");
        return editor.commit();
    }

    public static Object load(String key, Type myType, Context applicationContext) {
        String doc = PreferenceManager.getDefaultSharedPreferences(applicationContext).getString(key, "none");
        if (doc.equals("none"))
            return null;

        Gson gson = new Gson();
        return gson.fromJson(doc, myType);
    }

    public static boolean save(String key, Object object, Type myType, Context applicationContext) {
        // Fields without @Expose are skipped, so any value held only in such fields is not stored.
        GsonBuilder builder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation();

        Gson gson = builder.create();
        String doc = gson.toJson(object, myType);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(applicationContext).edit();
        editor.putString(key, doc);
        return editor.commit();
    }

    /**
     * Stores an already serialized string as is; a string equal to "none" will read back as null
     * through load.
     */
    public static boolean save(String key, String doc, Context applicationContext) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(applicationContext).edit();
        editor.putString(key, doc);
        return editor.commit();
    }

}
