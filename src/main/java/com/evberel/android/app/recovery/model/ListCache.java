/*
 * Holds the queue of Cache entries under the key "ListCachePDLP" and converts it to and from JSON
 * with Gson. load supplies an empty list when storage returns nothing.
 */
package com.evberel.android.app.recovery.model;

import android.content.Context;

import com.android.arsnova.utils.storage.ArsNovaDatabase;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Is a list of Caches saved in database.
 * </p>
 */
public final class ListCache {

  public static final String TAG = "ListCachePDLP";

  @Expose
  protected List<Cache> caches;

  public ListCache() {
    this.caches = new ArrayList<Cache>();
  }

  /**
   * The literal "none" yields an empty list, and any other text is parsed by Gson. A null argument
   * throws NullPointerException from equals.
   */
  public static ListCache fromJSON(String _json) {
    if (_json.equals("none")) {
      return new ListCache();
    }
    return (new Gson().fromJson(_json, ListCache.class));
  }

  /**
   * <p>
   * Retrieving the Cache type attached to this class.
   * </p>
   */
  public static Type getType() {
    return new TypeToken<ListCache>() {
    }.getType();
  }

  /**
   * <p>
   * Loading the ListCache, which contain every cache saved.
   * </p>
   */
  public static ListCache load(Context context) {
    ListCache listCache = new ListCache();

    // The empty list created just above is replaced by the load result; null from storage falls
    // back to a new empty list.
    listCache = (ListCache) ArsNovaDatabase.load(ListCache.TAG, ListCache.getType(), context);
    return (listCache != null) ? listCache : new ListCache();
  }

  public void add(Cache cache) {
    this.caches.add(cache);
  }

  public void clean(Context context) {
  }

  public List<Cache> getCaches() {
    return this.caches;
  }

  public void save(Context context) {
  }

  public void setCaches(List<Cache> caches) {
    this.caches = caches;
  }

  public String toJSON() {
    // Only @Expose fields are written, so each Cache is serialized with its code, extra, extra2
    // and extraInt.
    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    String str = gson.toJson(this, ListCache.class);

    return str.toString();
  }
  
}
