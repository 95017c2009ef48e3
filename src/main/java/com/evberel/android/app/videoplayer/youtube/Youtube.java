package com.evberel.android.app.videoplayer.youtube;

import android.util.Log;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.ResourceId;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Thumbnail;
import com.evberel.android.app.videoplayer.model.Video;
import com.evberel.android.app.videoplayer.ui.fragments.VideoListFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Searches YouTube for videos matching a search term.
 */
public abstract class Youtube {

    /**
     * Keeps only results whose id kind is "youtube#video", in response order, since other kinds
     * carry no video ID. An empty iterator yields an empty list, not null.
     */
    private static List<Video> toVideoList(Iterator<SearchResult> iteratorSearchResults) {
        // Convert search results to videos
        ArrayList<Video> videos = new ArrayList<>();
        while (iteratorSearchResults.hasNext()) {
            SearchResult singleVideo = iteratorSearchResults.next();
            ResourceId rId = singleVideo.getId();
            // Confirm that the result represents a video. Otherwise, the
            // item will not contain a video ID.
            if (rId.getKind().equals("youtube#video")) {
                Thumbnail thumbnail = singleVideo.getSnippet().getThumbnails().getDefault();
                Video video = new Video();
                video.setVideoTitle(singleVideo.getSnippet().getTitle());
                video.setVideoId(rId.getVideoId());
                video.setVideoDescription(singleVideo.getSnippet().getDescription());
                video.setVideoThumbnailUrl(thumbnail.getUrl());
                videos.add(video);
            }
        }
        return videos;
    }

    /**
     * Initialize a YouTube object to search for videos on YouTube. Then
     * return the title, id, description and thumbnail URL of each video in the result set.
     */
    public static List<Video> search(String query, int maxItems) {

        try {
            // This object is used to make YouTube Data API requests. The last
            // argument is required, but since we don't need anything
            // initialized when the HttpRequest is initialized, we override
            // the interface and provide a no-op function.
            YouTube youtube = new YouTube.Builder(Auth.HTTP_TRANSPORT, Auth.JSON_FACTORY, new HttpRequestInitializer() {
                @Override
                public void initialize(HttpRequest request) throws IOException {
                }
            }).setApplicationName(Youtube.class.getPackage().getName()).setRootUrl(com.evberel.android.app.core.Properties.redirect(YouTube.DEFAULT_ROOT_URL)).build();

            // Define the API request for retrieving search results.
            YouTube.Search.List search = youtube.search().list("id,snippet");

            // Set the developer key for non-authenticated requests.
            String apiKey = DeveloperKey.DEVELOPER_KEY;
            search.setKey(apiKey);
            search.setQ(query);

            // Restrict the search results to only include videos.
            search.setType("video");

            // Strict search results
            search.setSafeSearch("strict");

            // Search regional
            if(Locale.getDefault().getDisplayLanguage().equals("français")) {
                search.setRegionCode("FR");
            }

            // To increase efficiency, only retrieve the fields that the
            // application uses.
            search.setFields("items(id/kind,id/videoId,snippet/title,snippet/thumbnails/default/url)");
            // A non-positive maxItems is raised to 1, so 0 or -5 asks for one result while 25 asks
            // for 25.
            search.setMaxResults((long) (maxItems > 0 ? maxItems : 1));

            // Call the API and convert the results.
            SearchListResponse searchResponse = search.execute();
            List<SearchResult> searchResultList = searchResponse.getItems();
            // A response without an items list falls through to the final null rather than giving
            // an empty list.
            if (searchResultList != null) {
                List<Video> videoList = toVideoList(searchResultList.iterator());
                return videoList;
            }
        }
        catch(GoogleJsonResponseException e) {
            Log.d(VideoListFragment.class.getSimpleName(), "There was a service error: " + (e.getDetails() != null ? e.getDetails().getCode() + " : " + e.getDetails().getMessage() : e.getStatusCode() + " : " + e.getStatusMessage()));
        }
        catch (IOException e) {
            Log.d(VideoListFragment.class.getSimpleName(), "There was an IO error: " + e.getCause() + " : " + e.getMessage());
        }
        catch (Throwable t) {
            // This also catches runtime errors thrown while building the list, such as a result
            // without a snippet or default thumbnail; those are printed, not logged.
            t.printStackTrace();
        }

        // Null means an error or a missing items list, so callers must check for it separately
        // from an empty result.
        return null;
    }
}
