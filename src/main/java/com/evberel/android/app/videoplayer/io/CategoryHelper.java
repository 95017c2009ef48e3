/*
 * Loads the list of video categories from a remote service and finds a thumbnail URL for each
 * category, both on AsyncTask background threads, with results delivered on the main thread. The
 * category list is kept in a static field, so later loads return it without a network call unless
 * the stored result was null. Thumbnails are looked up first in a static cache of categories, and
 * otherwise through a one-result YouTube search on the category keyword. New URLs are written into
 * the category, which is then added to that cache. Listeners are held weakly and skipped once
 * collected.
 */
package com.evberel.android.app.videoplayer.io;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import com.android.arsnova.utils.network.NetworkResult;
import com.android.arsnova.utils.string.StringUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.evberel.android.app.videoplayer.model.Category;
import com.evberel.android.app.videoplayer.model.Video;
import com.evberel.android.app.videoplayer.youtube.Youtube;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public abstract class CategoryHelper {

	public static interface OnCategoriesLoaded {
		public void onCategoryLoaded(List<Category> categories);
	}

	public static interface OnCategoryThumbnailUrlLoaded {
		public void onCategoryThumbnailUrlLoaded(String thumbnailUrl);
	}

	private static class Categories {
		@Expose
		protected List<Category> categories;

		public static Categories parse(String responseData) {
			Gson gson = new GsonBuilder().create();

			return gson.fromJson(StringUtil.removeComments(responseData), Categories.class);
		}
	}

	public static class CategoryTask extends AsyncTask<Void, Void, List<Category>> {
		final WeakReference<OnCategoriesLoaded> listenerRef;
		final WeakReference<Context> contextRef;

		CategoryTask(final Context context, final OnCategoriesLoaded listener) {
			this.listenerRef = new WeakReference<OnCategoriesLoaded>(listener);
			this.contextRef = new WeakReference<Context>(context);
		}

		@Override
		protected List<Category> doInBackground(Void... note) {
			// A non-null list from an earlier run is returned as is, so every caller shares the
			// same list instance.
			synchronized(loadedLock) {
				if(loadedCategories != null) {
					return loadedCategories;
				}
			}

			NetworkResult networkResult = RequestFactoryTivikid.getCategories(contextRef.get());

			// Any response the analyzer rejects yields null, which onPostExecute stores and then
			// passes to the listener.
			if(!ResponseAnalyzer.responseAnalyseTivikidGetCategories(networkResult)) {
				return null;
			}
			Categories fakeCat = Categories.parse(networkResult.getResultData());

			if(fakeCat == null) {
				return null;
			}

			if(fakeCat.categories != null) {
				// Appends, as the last item, an entry with a null name and keyword, which
				// Category.isSpecialCategory reports as special.
				fakeCat.categories.add(new Category(null,null));

			}

			return fakeCat.categories;
		}

		@Override
		protected void onPostExecute(List<Category> result) {
			synchronized(loadedLock) {
				// Stored even when null, so after a failed load the next task fetches again.
				loadedCategories = result;
			}
			if(listenerRef != null && listenerRef.get() != null) {
				listenerRef.get().onCategoryLoaded(result);
			}
		}
	}

	public static class CategoryThumbnailTask extends AsyncTask<Void, Void, Pair<Boolean, String>> {
		final WeakReference<OnCategoryThumbnailUrlLoaded> listenerRef;
		final Category category;

		CategoryThumbnailTask(final Category category, final OnCategoryThumbnailUrlLoaded listener) {
			this.listenerRef = new WeakReference<OnCategoryThumbnailUrlLoaded>(listener);
			this.category = category;
		}

		@Override
		protected Pair<Boolean, String> doInBackground(Void... note) {
			// search in category cache
			if(categoryCache != null) {
				synchronized(cacheLock) {
					for(Category cat : categoryCache) {
						// Matches by name only and skips cached entries with a null name. A hit
						// sets first to true, so onPostExecute does not add it to the cache again.
						if(cat.getName() != null && cat.getName().equals(category.getName())) {
							return new Pair<Boolean, String>(true, cat.getThumbnailUrl());
						}
					}
				}
			}


			// Asks for a single result and uses that video's thumbnail; an empty or null result
			// leaves the URL null.
			List<Video> vl = Youtube.search(category.getKeyword(), 1);

			String thumbUrl = null;
			if(vl != null && vl.size() > 0) {
				thumbUrl = vl.get(0).getVideoThumbnailUrl();
			}
			return new Pair<Boolean, String>(false, thumbUrl);
		}

		@Override
		protected void onPostExecute(Pair<Boolean, String> result) {
			if(listenerRef != null && listenerRef.get() != null) {
				// Only non-null URLs that came from a search are cached, and only while a listener
				// is still reachable.
				if(!result.first && result.second != null) {
					// store value
					if(categoryCache == null) {
						categoryCache = new LinkedList<Category>();
					}

					// update cache
					category.setThumbnailUrl(result.second);
					synchronized(cacheLock) {
						categoryCache.add(category);
					}
				}
				listenerRef.get().onCategoryThumbnailUrlLoaded(result.second);
			}
		}
	}

	private static List<Category> loadedCategories = null;
	private static List<Category> categoryCache = null;
	private static final Object loadedLock = new Object();
	private static final Object cacheLock = new Object();

	/**
	 * A null listener starts no task, because the result would have nowhere to go.
	 */
	public static void loadCategories(final Context context, final OnCategoriesLoaded listener) {
		if(listener != null) {
			new CategoryTask(context, listener).execute();
		}
	}

	/**
	 * Returns the started task so the caller can keep or cancel it, or null when either the
	 * listener or the category is null.
	 */
	public static CategoryThumbnailTask loadCategoryThumbnailUrl(final Category category, OnCategoryThumbnailUrlLoaded listener) {
		CategoryThumbnailTask task = null;

		if(listener != null && category != null) {
			task = new CategoryThumbnailTask(category, listener);
			task.execute();
		}

		return task;
	}
}
