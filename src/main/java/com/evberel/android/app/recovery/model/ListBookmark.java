package com.evberel.android.app.recovery.model;

import android.content.Context;

import com.android.arsnova.utils.model.GenericBookmark;
import com.android.arsnova.utils.storage.ArsNovaDatabase;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * Is a list of bookmarks saved in database.
 * </p>
 */
public final class ListBookmark {
	public static final String TAG = "PDLPListBookmark";
	
	@Expose protected List<Bookmark> bookmarks;
	
	public ListBookmark() {
		bookmarks = new ArrayList<Bookmark>();
	}
	
	/**
	 * <p>
	 * Retrieving the Bookmark type attached to this class.
	 * </p>
	 */
	public static Type getType() {
		return new TypeToken<ListBookmark>(){}.getType();
	}
	
	/**
	 * <p>
	 * Loading the ListBookmarks, which contain every bookmarks saved.
	 * </p>
	 */
	public static ListBookmark load(Context context, int remoteUserID) {
		ListBookmark listBookmarks = new ListBookmark();
		
		// The key is a fixed prefix followed by remoteUserID, so each user has separate bookmarks.
		listBookmarks = (ListBookmark) ArsNovaDatabase.load("PDLPListBookmark"+remoteUserID, ListBookmark.getType(), context);
		
		if(listBookmarks == null) listBookmarks = new ListBookmark();
		
		if(listBookmarks.size()>0) {
			Iterator<Bookmark> it = listBookmarks.getBookmarks().iterator();
			
			while(it.hasNext()) {
				GenericBookmark bookmark = it.next();
				
				// Bookmarks with a null name or URL are dropped here, on every load. The filtered
				// list is not saved back.
				if((bookmark.getNameBookmark() == null) || (bookmark.getUrlBookmark() == null)) {
					it.remove();
				}
			}
		}

		return listBookmarks;
	}
	
	/**
	 * <p>
	 * Saving the ArrayList of bookmarks.
	 * </p>
	 */
	public static boolean save(ListBookmark listBookmark, Context context, int remoteUserID) {
		return ArsNovaDatabase.save("PDLPListBookmark"+remoteUserID, listBookmark, ListBookmark.getType(), context);
	}
	
	public boolean checkIfBookmarkAlreadyExist(String urlBookmark) {
		int i;
		for(i=0; i<bookmarks.size(); i++) {
			// Compares exact strings, so case and trailing characters matter. Every URL must be
			// non-null, which load guarantees but setBookmarks does not.
			if(bookmarks.get(i).getUrlBookmark().equals(urlBookmark)) {
				return true;
			}
		}
		
		return false;
	}
	
	public Bookmark get(int i) {
		return bookmarks.get(i);
	}
	
	/**
	 * <p>
	 * Retrieving bookmark list.
	 * </p>
	 */
	public List<Bookmark> getBookmarks() {
		return bookmarks;
	}
	
	public boolean isEmpty() {
		return bookmarks.isEmpty();
	}
	
	/**
	 * <p>
	 * Setting the list of bookmarks.
	 * </p>
	 */
	public void setBookmarks(List<Bookmark> listBookmark) {
		this.bookmarks = listBookmark;
	}
	
	public int size() {
		return bookmarks.size();
	}
	
}
