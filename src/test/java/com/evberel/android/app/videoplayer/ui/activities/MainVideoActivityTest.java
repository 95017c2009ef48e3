package com.evberel.android.app.videoplayer.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.waitFor;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.GridView;

import com.evberel.android.app.R;
import com.evberel.android.app.videoplayer.model.Category;
import com.evberel.android.app.videoplayer.model.Video;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import standin.StandInTest;

/** The video player launched from its own launcher icon, against the video service and YouTube stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MainVideoActivityTest extends StandInTest {

    @Test
    public void categoryOpensItsSafeSearchAndAVideoPlays() {
        MainVideoActivity activity = Robolectric.buildActivity(MainVideoActivity.class).setup().get();

        // The service's categories, then the "request a category" tile.
        GridView categories = activity.findViewById(R.id.fragment_categorylist_grid);
        waitFor(() -> categories.getAdapter().getCount() > 0);
        assertEquals(5, categories.getAdapter().getCount());
        assertEquals("Science", ((Category) categories.getAdapter().getItem(1)).getName());
        categories.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        // "science for kids" searched with strict safe search: the mildly unsafe video is left out.
        GridView videos = activity.findViewById(R.id.fragment_videolist_grid);
        waitFor(() -> videos.getAdapter() != null && videos.getAdapter().getCount() > 0);
        for (int i = 0; i < videos.getAdapter().getCount(); i++) {
            assertNotEquals("vidScie0002", ((Video) videos.getAdapter().getItem(i)).getVideoId());
        }
        assertEquals("vidScie0001", ((Video) videos.getAdapter().getItem(0)).getVideoId());
        videos.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        WebView player = (WebView) activity.getSupportFragmentManager()
                .findFragmentByTag(YouTubePlayerSupportFragment.class.getSimpleName()).getView();
        assertTrue(shadowOf(player).getLastLoadedUrl().contains("/embed/vidScie0001"));
        assertEquals("Science for kids: volcanoes", activity.getTitle().toString());
    }
}
