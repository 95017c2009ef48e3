// Stand-in for the YouTube Android Player API's com.google.android.youtube.player.YouTubeInitializationResult
// (not served by any registry here). SERVICE_MISSING is what the WebView player of
// YouTubePlayerSupportFragmentX reports when the device has no WebView to play in.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS, SERVICE_MISSING
}
