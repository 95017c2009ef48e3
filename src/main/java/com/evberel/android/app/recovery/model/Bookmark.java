package com.evberel.android.app.recovery.model;

import android.content.Context;

import com.android.arsnova.utils.model.GenericBookmark;

/**
 * <p>
 * Bookmark class is used to store new Bookmark when they are added to the 'shortcuts' list by a user.
 * </p>
 */
public final class Bookmark extends GenericBookmark {
	
	/**
	 * <p>
	 * Create a new bookmark with default information.
	 * </p>
	 */
	public Bookmark() {
		
	}
	
	/**
	 * <p>
	 * Create a new bookmark with given information.
	 * </p>
	 */
	public Bookmark(int id, String mNameBookmark, String mUrlBookmark) {
		super(id, mNameBookmark, mUrlBookmark);
	}
	
	public static void deleteBookmarkFromDb(Context context, String urlBookmark, int remoteUserID) {
		// TODO
	}
	
	public boolean addBookmarkToDb(Context context, int remoteUserID) {
		// TODO
		return false;
	}
	
	/**
	 * Entries with a null name or URL have already been removed by load.
	 */
	public static ListBookmark getBookmarksFromDb(Context context, int remoteUserID) {
		return ListBookmark.load(context, remoteUserID);
	}
}
