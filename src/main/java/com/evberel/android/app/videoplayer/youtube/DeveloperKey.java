package com.evberel.android.app.videoplayer.youtube;

/**
 * Static container class for holding a reference to your YouTube Developer Key.
 */
public class DeveloperKey {

    /**
     * The YouTube Data API v3 key.
     */
    public static final String DEVELOPER_KEY = "YOUR_YOUTUBE_API_KEY";


}
