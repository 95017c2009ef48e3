/*
 * Supplies VideoView rows for a video list and can pin one video at the top. setData replaces the
 * list and clears the pin. setFirstItem looks up a video by id among the current items and inserts
 * it at position 0. While a pin is set, getView draws position 0 with the two-argument setData.
 * The list passed to setData is held by reference, so pinning changes that list itself.
 */
package com.evberel.android.app.videoplayer.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evberel.android.app.videoplayer.model.Video;
import com.evberel.android.app.videoplayer.ui.views.VideoView;

import java.util.List;

public class VideoAdapter extends BaseAdapter {
    private final Context context;
    private List<Video> videos;
    /**
     * Non-null while position 0 holds the pinned video inserted by setFirstItem.
     */
    private String firstVideoId;

    public VideoAdapter(Context context) {
        this.context = context;
    }

    private Video findVideoById(String videoId) {
        if (videos == null || videoId == null) {
            return null;
        }

        for (Video video : videos) {
            if (videoId.equals(video.getVideoId())) {
                return video;
            }
        }

        return null;
    }

    @Override
    public int getCount() {
        if (videos == null) {
            return 0;
        } else {
            return videos.size();
        }
    }

    @Override
    public Object getItem(int position) {
        if (videos == null) {
            return null;
        } else {
            return videos.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoView videoView;

        if (convertView == null) {
            videoView = new VideoView(context);
        } else {
            videoView = (VideoView) convertView;
        }

        if (videos != null) {
            // Only the pinned row at position 0 gets the extra true flag; every other row uses the
            // one-argument setData.
            if (position == 0 && firstVideoId != null) {
                videoView.setData(videos.get(position), true);
            } else {
                videoView.setData(videos.get(position));
            }
        }

        return videoView;
    }

    public void setData(List<Video> videoList) {
        videos = videoList;
        firstVideoId = null;

        notifyDataSetChanged();
    }

    public void setFirstItem(String videoId) {
        // Ignored before setData or for a null id.
        if (videos == null || videoId == null) {
            return;
        }

        // The earlier pin is removed before searching, so pins do not pile up. For example, with
        // [A,B,C], pinning C gives [C,A,B,C], and then pinning B gives [B,A,B,C].
        if (firstVideoId != null) {
            videos.remove(0);
        }
        videos.add(0, findVideoById(videoId));
        firstVideoId = videoId;

        notifyDataSetChanged();
    }
}
