// Stand-in for the YouTube Android Player API's com.google.android.youtube.player.YouTubePlayerSupportFragment
// (not served by any registry here; the real one is an old support-library Fragment). The app only uses its
// simple name, as the tag of the player fragment; the player itself is YouTubePlayerSupportFragmentX.
package com.google.android.youtube.player;

public final class YouTubePlayerSupportFragment {

    private YouTubePlayerSupportFragment() {
    }
}
