/*
 * Keeps a list of typed entries, each a store name, a key and either a string or a boolean, as one
 * JSON string in local storage under a fixed store and key. Every put reloads the whole list,
 * appends one entry and writes the list back. Gson converts between the list and its JSON.
 */
package com.quavomex.android.lib.parentalcontrol.io;

import android.content.Context;

import com.quavomex.android.lib.parentalcontrol.storage.Local;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class Cache {

    /**
     * Both names come from this class's canonical name, so the list sits under a store and key
     * that no other class builds from its own name.
     */
    private static final String CACHE_KEY = Cache.class.getCanonicalName() + ".CACHE_KEY";
    private static final String CACHE_STORE = Cache.class.getCanonicalName() + ".CACHE_STORE";

    private static final int TYPE_STRING = 0;
    private static final int TYPE_BOOL = 1;

    /**
     * An entry's JSON holds these fields; the type tag tells which value field is set.
     */
    private final int type;
    private final String store;
    private final String key;
    /**
     * Not final because the typed constructors set them after delegating; only the field matching
     * the type tag is set, and the other keeps its default.
     */
    private String value;
    private boolean booleanValue;

    // Type String
    private Cache(int type, String store, String key, String value) {
        this(type, store, key);
        this.value = value;
    }

    private Cache(int type, String store, String key, boolean value) {
        this(type, store, key);
        this.booleanValue = value;
    }

    private Cache(int type, String store, String key) {
        this.type = type;
        this.store = store;
        this.key = key;
    }

    /**
     * Null for a null context; an empty list when nothing has been stored yet.
     */
    private static List<Cache> loadCacheList(Context context) {
        if (context == null)
            return null;
        // Parses the stored string with Gson; the ArrayList fallback gives the put methods a list
        // they can append to.
        List<Cache> cacheList = loadListFromJson(Local.loadString(context, CACHE_STORE, CACHE_KEY));
        return cacheList != null ? cacheList : new ArrayList<Cache>();
    }

    private static void saveCacheList(Context context, List<Cache> cacheList) {
        Local.saveString(context, CACHE_STORE, CACHE_KEY, saveListToJson(cacheList));
    }

    /**
     * Entries are appended, never replaced, so putting the same store and key twice leaves two
     * entries. A null context stores nothing.
     */
    public static void putStringInCache(Context context, String store, String key, String value) {
        List<Cache> cacheList = loadCacheList(context);
        if (cacheList == null)
            return;
        cacheList.add(new Cache(TYPE_STRING, store, key, value));
        saveCacheList(context, cacheList);
    }

    public static void putBooleanInCache(Context context, String store, String key, boolean value) {
        List<Cache> cacheList = loadCacheList(context);
        if (cacheList == null)
            return;
        cacheList.add(new Cache(TYPE_BOOL, store, key, value));
        saveCacheList(context, cacheList);
    }

    public static void clean(Context context) {
        List<Cache> cacheList = loadCacheList(context);
        if (cacheList == null)
            return;
        for (Cache cache : cacheList) {
            if (cache.type == TYPE_STRING) {
            } else if (cache.type == TYPE_BOOL) {
            }
        }
    }


    public static Cache fromJson(String json) {
        return new Gson().fromJson(json, Cache.class);
    }

    public static String toJson(Cache cache) {
        return new Gson().toJson(cache);
    }

    public static List<Cache> loadListFromJson(String json) {
        // The anonymous TypeToken subclass keeps the List<Cache> element type at runtime, so Gson
        // builds Cache objects rather than generic maps.
        return new Gson().fromJson(json, new TypeToken<List<Cache>>() {
        }.getType());
    }

    public static String saveListToJson(List<Cache> list) {
        return new Gson().toJson(list);
    }
}
