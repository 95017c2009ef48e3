/*
 * Runs a YouTube search for a query on an AsyncTask and hands the resulting list to a weakly held
 * listener on the main thread. Unlike the category loader, it caches nothing.
 */
package com.evberel.android.app.videoplayer.io;

import android.os.AsyncTask;

import com.evberel.android.app.videoplayer.model.Video;
import com.evberel.android.app.videoplayer.youtube.Youtube;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class VideoHelper {

	public static interface OnVideosLoaded {
		public void onVideosLoaded(List<Video> videos);
	}

	private static class VideosTask extends AsyncTask<Void, Void, List<Video>> {
		final WeakReference<OnVideosLoaded> listenerRef;
		final String query;

		VideosTask(String query, final OnVideosLoaded listener) {
			this.listenerRef = new WeakReference<OnVideosLoaded>(listener);
			this.query = query;
		}

		@Override
		protected List<Video> doInBackground(Void... note) {
			// Caps the search at 25 results; the list may be null, and the listener receives it
			// unchanged.
			return Youtube.search(query, 25);
		}

		@Override
		protected void onPostExecute(List<Video> result) {
			if(listenerRef != null && listenerRef.get() != null) {
				listenerRef.get().onVideosLoaded(result);
			}
		}
	}

	public static void loadVideos(String query, final OnVideosLoaded listener) {
		// Without a listener no search is started, since the result would have nowhere to go.
		if(listener != null) {
			new VideosTask(query, listener).execute();
		}
	}
}
