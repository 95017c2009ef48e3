// Stand-in for YouTubePlayerSupportFragmentX, the AndroidX wrapper of the YouTube Android Player API's
// player fragment (not served by any registry here). Its player is a WebView showing the video's embed
// page; the player style picks the page's controls.
package com.google.android.youtube.player;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class YouTubePlayerSupportFragmentX extends Fragment implements YouTubePlayer.Provider {

    private static final String EMBED_URL = "https://www.youtube.com/embed/";

    private WebView webView;
    private WebViewPlayer player;
    private YouTubePlayer.OnInitializedListener pendingListener;
    private boolean restored;

    public static YouTubePlayerSupportFragmentX newInstance() {
        return new YouTubePlayerSupportFragmentX();
    }

    /**
     * The player is handed over once the fragment has its view; before that the listener waits.
     */
    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        pendingListener = listener;
        if (webView != null) {
            deliverPlayer();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        restored = savedInstanceState != null;
        try {
            webView = new WebView(inflater.getContext());
        } catch (RuntimeException e) {
            // No WebView package on the device.
            if (pendingListener != null) {
                YouTubePlayer.OnInitializedListener listener = pendingListener;
                pendingListener = null;
                listener.onInitializationFailure(this, YouTubeInitializationResult.SERVICE_MISSING);
            }
            return null;
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        return webView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (pendingListener != null) {
            deliverPlayer();
        }
    }

    @Override
    public void onDestroyView() {
        if (player != null) {
            player.release();
        }
        webView = null;
        super.onDestroyView();
    }

    private void deliverPlayer() {
        YouTubePlayer.OnInitializedListener listener = pendingListener;
        pendingListener = null;
        player = new WebViewPlayer(webView);
        listener.onInitializationSuccess(this, player, restored);
    }

    private static class WebViewPlayer implements YouTubePlayer {

        private WebView webView;
        private PlayerStyle style = PlayerStyle.DEFAULT;

        WebViewPlayer(WebView webView) {
            this.webView = webView;
        }

        @Override
        public void setPlayerStyle(PlayerStyle style) {
            checkNotReleased();
            this.style = style;
        }

        @Override
        public void loadVideo(String videoId) {
            checkNotReleased();
            String url = EMBED_URL + videoId + "?autoplay=1&playsinline=1";
            if (style == PlayerStyle.MINIMAL) {
                url += "&modestbranding=1&rel=0";
            } else if (style == PlayerStyle.CHROMELESS) {
                url += "&controls=0&modestbranding=1&rel=0";
            }
            webView.loadUrl(url);
        }

        @Override
        public void release() {
            if (webView != null) {
                webView.loadUrl("about:blank");
                webView.destroy();
                webView = null;
            }
        }

        private void checkNotReleased() {
            if (webView == null) {
                throw new IllegalStateException("This YouTubePlayer has been released");
            }
        }
    }
}
