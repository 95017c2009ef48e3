package com.evberel.android.app.videoplayer.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evberel.android.app.R;
import com.evberel.android.app.videoplayer.model.Video;
import com.squareup.picasso.Picasso;

/**
 * Custom video view
 */
public class VideoView extends RelativeLayout {

    private TextView titleView;
    private ImageView imageView;
    private ImageView replayView;
    private View backgroundView;

    public VideoView(Context context) {
        super(context);
        initView(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Inflates the layout and initialize the view
     *
     * @param context
     *            app context
     */
    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is true, so the layout's children become children of this view.
        inflater.inflate(R.layout.view_video, this, true);

        // Get the components
        this.titleView = (TextView) findViewById(R.id.view_video_title);
        this.imageView = (ImageView) findViewById(R.id.view_video_image);
        this.replayView = (ImageView) findViewById(R.id.view_video_replay);
        this.backgroundView = findViewById(R.id.view_video_background);
    }

    /**
     * Injects the video object to its view
     *
     * @param video
     *            video with data
     */
    public void setData(Video video) {
        // Without a flag, the video is styled as an ordinary item, not the first one.
        setData(video, false);
    }

    /**
     * Injects the video object to its view
     * @param video
     *     video with data
     * @param isFirst
     *     flag to determine if this is the first item
     */
    public void setData(Video video, boolean isFirst) {
        // A null video leaves the view as it was. Otherwise every field is rewritten below,
        // including the thumbnail.
        if (video == null) {
            return;
        }

        // Paint the data
        if (titleView != null) {
            // findViewById returns null when the layout lacks an id, hence the null checks on each
            // child view.
            titleView.setText(video.getVideoTitle());
        }

        // Both branches set the background and replay visibility, so a reused view never keeps the
        // first-item look.
        if (isFirst) {
            if (backgroundView != null) {
                backgroundView.setBackgroundColor(getResources().getColor(R.color.video_background_color_first));
            }

            if (replayView != null) {
                // Show the replay icon
                replayView.setVisibility(VISIBLE);
            }

        } else {
            if (backgroundView != null) {
                backgroundView.setBackgroundColor(getResources().getColor(R.color.video_background_color));
            }

            if (replayView != null) {
                // Hide the replay icon
                replayView.setVisibility(GONE);
            }
        }

        // Load the image
        Picasso.with(getContext()).load(video.getVideoThumbnailUrl()).into(imageView);
    }
}
