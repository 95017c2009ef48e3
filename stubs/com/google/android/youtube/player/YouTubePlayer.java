// Stand-in for the YouTube Android Player API's com.google.android.youtube.player.YouTubePlayer (Google's
// jar is not served by any registry here). Only the members the app calls.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    void setPlayerStyle(PlayerStyle style);

    void loadVideo(String videoId);

    void release();

    enum PlayerStyle {
        DEFAULT, MINIMAL, CHROMELESS
    }

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
