/*
 * Records device and account events as numbered entries in a shared queue. Each static add helper
 * builds one Cache with a type code and at most one payload value, then passes it to
 * addToListCache. That method loads the ListCache stored under its fixed key, appends the entry
 * and calls save on the list. The @Expose fields are the ones ListCache.toJSON writes out, so an
 * entry is serialized as a code, two strings and an int. cleanCache covers the whole queue rather
 * than one entry.
 */
package com.evberel.android.app.recovery.model;

import android.content.Context;

import com.google.gson.annotations.Expose;

public final class Cache {
	/**
	 * Type codes are not contiguous (1 to 14, then 51, 52 and 81). The code is the only marker of
	 * an entry's type in its serialized form, so each value must stay unique, and renumbering one
	 * would change the meaning of entries already written.
	 */
	public static final int TYPE_APP_INSTALLED = 1;
	public static final int TYPE_APP_UNINSTALLED = 2;
	public static final int TYPE_PIN_CODE_UPDATED = 3;
	public static final int TYPE_GET_APP_LIST_FAILED = 4;
	public static final int TYPE_ADMIN_MODE_DISABLED = 5;
	public static final int TYPE_APP_REQUEST = 6;
	public static final int TYPE_SEND_LOCATION_POINTS = 7;
	public static final int TYPE_GCM_ID_UPDATED = 8;
	public static final int TYPE_LOGIN_FOR_APP_UPDATED = 9;
	public static final int TYPE_DELETE_REMOTE_USER = 10;
	public static final int TYPE_UPDATE_NICKNAME = 11;
	public static final int TYPE_UPDATE_BIRTH_DATE = 12;
	public static final int TYPE_UPLOAD_AVATAR = 13;
	public static final int TYPE_REQUEST_CATEGORY = 14;
	public static final int TYPE_MAC_UPDATED = 81;
	public static final int TYPE_ADMIN_CONNECTION = 51;
	public static final int TYPE_USER_SWITCH = 52;
		
	/**
	 * Set by every helper. A Cache built with the no-arg constructor keeps the int default 0,
	 * which matches none of the TYPE_ constants.
	 */
	@Expose protected int code;
	@Expose protected String extra = null;
	@Expose protected String extra2 = null;
	/**
	 * Holds -1 until setExtraInt is called, so -1 reads as "no int payload". Only
	 * addUploadAvatarRemoteUser sets it.
	 */
	@Expose protected int extraInt = -1;
	
	public Cache() {
		
	}
	
	public Cache(int code, String extra) {
		this.code = code;
		this.extra = extra;
	}
	
	/**
	 * Each call reloads the stored list, appends to the list returned by getCaches, then calls
	 * save. Entries therefore stay in the order they were added, and two entries with the same
	 * code and extra are both kept.
	 */
	private static void addToListCache(Cache cache, Context context) {
		ListCache listCache = ListCache.load(context);
		listCache.getCaches().add(cache);	
		listCache.save(context);
	}
	
	
	public static void addAdminConnectionInCache(String extra, Context context){
	    Cache cache = new Cache();
	    cache.setCode(Cache.TYPE_ADMIN_CONNECTION);
	    cache.setExtra(extra);
	    addToListCache(cache,context);
	  }
	
	public static void addAdminModeDisableInCache(String extra, Context context) {
		Cache cache = new Cache();
		cache.setCode(Cache.TYPE_ADMIN_MODE_DISABLED);
		cache.setExtra(extra);
		addToListCache(cache, context);
	}
	
	public static void addAppInstalledInCache(String extra, Context context) {
		Cache cache = new Cache();
		cache.setCode(Cache.TYPE_APP_INSTALLED);
		cache.setExtra(extra);
		addToListCache(cache,context);
	}
	
	public static void addAppRequestedInCache(String extra, Context context) {
		Cache cache = new Cache();
		cache.setCode(Cache.TYPE_APP_REQUEST);
		cache.setExtra(extra);
		addToListCache(cache,context);
	}
	
	public static void addAppUninstalledInCache(String extra, Context context) {
		Cache cache = new Cache();
		cache.setCode(Cache.TYPE_APP_UNINSTALLED);
		cache.setExtra(extra);
		addToListCache(cache,context);
	}
	
	public static void addDeletedRemoteUser(String extra, Context context) {
		Cache cache = new Cache();
		cache.setCode(Cache.TYPE_DELETE_REMOTE_USER);
		cache.setExtra(extra);
		addToListCache(cache,context);
	}
	
	public static void addGCMIdUpdated(String extra, Context context) {
		Cache cache = new Cache();
		cache.setCode(Cache.TYPE_GCM_ID_UPDATED);
		cache.setExtra(extra);
		addToListCache(cache,context);
	}
	
	public static void addGetAppListFailedInCache(String extra, Context context) {
		Cache cache = new Cache();
		cache.setCode(Cache.TYPE_GET_APP_LIST_FAILED);
		cache.setExtra(extra);
		addToListCache(cache,context);
	}
	
	/**
	 * No payload is set, so extra stays null and extraInt stays -1; the code alone carries the
	 * event.
	 */
	public static void addLoginForAppUpdate(Context context) {
		Cache cache = new Cache();
		cache.setCode(Cache.TYPE_LOGIN_FOR_APP_UPDATED);
		addToListCache(cache,context);
	}
	
	public static void addMacUpdated(String extra, Context context){
	    Cache cache = new Cache();
	    cache.setCode(Cache.TYPE_MAC_UPDATED);
	    cache.setExtra(extra);
	    addToListCache(cache,context);
	  }
	
	public static void addPinUpdatedInCache(String extra, Context context) {
		Cache cache = new Cache();
		cache.setCode(Cache.TYPE_PIN_CODE_UPDATED);
		cache.setExtra(extra);
		addToListCache(cache,context);
	}
	
	public static void addRequestCategoryRemoteUser(String extra, Context context) {
		Cache cache = new Cache();
		cache.setCode(Cache.TYPE_REQUEST_CATEGORY);
		cache.setExtra(extra);
		addToListCache(cache,context);
	}
	
	/**
	 * Like addLoginForAppUpdate, this adds only a code and leaves every payload field at its
	 * default.
	 */
	public static void addSendLocationPointsInCache(Context context) {
		Cache cache = new Cache();
		cache.setCode(Cache.TYPE_SEND_LOCATION_POINTS);
		addToListCache(cache,context);
	}
	
	public static void addUpdateBirthDateRemoteUser(String extra, Context context) {
		Cache cache = new Cache();
		cache.setCode(Cache.TYPE_UPDATE_BIRTH_DATE);
		cache.setExtra(extra);
		addToListCache(cache,context);
	}
	
	public static void addUpdateNicknameRemoteUser(String extra, Context context) {
		Cache cache = new Cache();
		cache.setCode(Cache.TYPE_UPDATE_NICKNAME);
		cache.setExtra(extra);
		addToListCache(cache,context);
	}
	
	/**
	 * The avatar event is the only one that uses the int payload, so extra stays null here.
	 */
	public static void addUploadAvatarRemoteUser(int extraInt, Context context) {
		Cache cache = new Cache();
		cache.setCode(Cache.TYPE_UPLOAD_AVATAR);
		cache.setExtraInt(extraInt);
		addToListCache(cache,context);
	}
	
	public static void addUserSwitchInCache(String extra, Context context){
	    Cache cache = new Cache();
	    cache.setCode(Cache.TYPE_USER_SWITCH);
	    cache.setExtra(extra);
	    addToListCache(cache,context);
	  }
	
	/**
	 * deleting all caches on database
	 * @param context
	 */
	public static void cleanCache(Context context) {
		// The stored list is loaded first because clean is an instance method of ListCache and
		// needs the object as well as the context.
		ListCache listCache = ListCache.load(context);
		listCache.clean(context);
	}
	
	public int getCode() {
		return code;
	}
	
	public String getExtra() {
		return extra;
	}
	
	public String getExtra2() {
		return extra2;
	}
	
	public int getExtraInt() {
		return extraInt;
	}
	
	public void setCode(int code) {
		this.code = code;
	}
	
	public void setExtra(String extra) {
		this.extra = extra;
	}
	
	/**
	 * The only writer of extra2; none of the add helpers call it, so it stays null unless a caller
	 * sets it.
	 */
	public void setExtra2(String extra) {
		this.extra2 = extra;
	}
	
	public void setExtraInt(int extra) {
		this.extraInt = extra;
	}
	
}
