package com.evberel.android.app.videoplayer.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.evberel.android.app.R;
import com.evberel.android.app.videoplayer.io.VideoHelper;
import com.evberel.android.app.videoplayer.model.Video;
import com.evberel.android.app.videoplayer.ui.activities.BaseVideoActivity;
import com.evberel.android.app.videoplayer.ui.adapters.VideoAdapter;

import java.util.List;

/**
 * Fragment to show a video list
 */
public class VideoListFragment extends Fragment implements AdapterView.OnItemClickListener, VideoHelper.OnVideosLoaded {

    public static final String TAG = VideoListFragment.class.getSimpleName();

    /** Arguments key for the search keyword */
    public static final String EXTRA_KEYWORD = "com.android.quavomex.poc.video.ui.fragments.VideoListFragment.EXTRA_KEYWORD";

    /** Saved state key for the last clicked video id */
    public static final String EXTRA_LAST_VIDEO_ID = "com.android.quavomex.poc.video.ui.fragments.VideoListFragment.EXTRA_LAST_VIDEO_ID";

    // Grid
    private GridView gridView;

    /* Last video id */
    private String lastVideoId;

    /* Current search keyword */
    private String keyword;

    /* A callback to detect user clicks and pass them to the activity */
    private OnVideoClickListener videoClickListener;

    /**
     * Gets the grid view adapter
     *
     * @return list adapter
     */
    private VideoAdapter getVideoAdapter() {
        // Returns null until onActivityCreated has set the adapter and whenever no view exists.
        if (gridView != null && gridView.getAdapter() != null) {
            return (VideoAdapter) gridView.getAdapter();
        }

        return null;
    }

    /**
     * Loads the videos for the list
     */
    private void loadVideos() {
        showLoading();
        // keyword is null when the fragment was created without arguments or without
        // EXTRA_KEYWORD.
        VideoHelper.loadVideos(keyword, this);
    }

    /**
     * Shows loading at the activity
     */
    private void showLoading() {
        if (getActivity() != null) {
            ((BaseVideoActivity)getActivity()).startLoading();
        }
    }

    /**
     * Hides loading at the activity
     */
    private void hideLoading() {
        if (getActivity() != null) {
            ((BaseVideoActivity)getActivity()).stopLoading();
        }
    }

    /**
     * Single point to get an instance of this class
     *
     * @return a new fragment instance
     */
    public static VideoListFragment newInstance(Bundle args) {
        // args may carry EXTRA_KEYWORD, which is read back in onCreate. Null args leave keyword
        // null.
        VideoListFragment fragment = new VideoListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Create the list data adapter
        gridView.setAdapter(new VideoAdapter(getActivity()));

        // Restore values
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_LAST_VIDEO_ID)) {
            // Only restored when the key was saved. Saved null values come back as null.
            lastVideoId = savedInstanceState.getString(EXTRA_LAST_VIDEO_ID);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host that does not implement OnVideoClickListener is tolerated. The listener stays
            // null and clicks are ignored.
            videoClickListener = (OnVideoClickListener) activity;

        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize values
        if (getArguments() != null) {
            // Arguments are read once per creation, so the keyword stays fixed for this instance.
            keyword = getArguments().getString(EXTRA_KEYWORD);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_videolist, container, false);

        gridView = (GridView) view.findViewById(R.id.fragment_videolist_grid);
        gridView.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        videoClickListener = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VideoAdapter adapter = getVideoAdapter();
        if (adapter != null && videoClickListener != null) {
            Video videoItem = (Video) adapter.getItem(position);
            // The id is remembered so the next load can mark this video as the first item. It
            // survives recreation through onSaveInstanceState.
            lastVideoId = videoItem.getVideoId();
            videoClickListener.onVideoClick(videoItem.getVideoId(), videoItem.getVideoTitle());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored even when no video was clicked yet, in which case the restored value is null.
        outState.putString(EXTRA_LAST_VIDEO_ID, lastVideoId);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Videos are loaded again on every start, so the last clicked id is applied to fresh data.
        loadVideos();
    }

    @Override
    public void onVideosLoaded(List<Video> videos) {
        hideLoading();

        VideoAdapter adapter = getVideoAdapter();
        if (adapter != null) {
            // Load the collection to the adapter
            adapter.setData(videos);
            // Applied after the new data is set. The id is null until a video has been clicked or
            // restored.
            adapter.setFirstItem(lastVideoId);
        }
    }

    /**
     * Defines the interface to detect video clicks
     */
    public interface OnVideoClickListener {

        /**
         * Method to detect video click
         *
         * @param videoId
         *            clicked video id
         * @param videoName
         *            clicked video name
         */
        void onVideoClick(String videoId, String videoName);
    }

}
