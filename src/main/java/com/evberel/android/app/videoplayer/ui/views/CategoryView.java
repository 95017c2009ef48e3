/*
 * Displays one category as a title over an image: either the plus icon for the special
 * add-category entry, or the category thumbnail. When the category already has its URL, the
 * thumbnail is loaded with Picasso directly. Otherwise CategoryHelper looks the URL up in a task
 * and calls onCategoryThumbnailUrlLoaded back. The pending task is kept so that setData can cancel
 * it first when the view is reused for another category.
 */
package com.evberel.android.app.videoplayer.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evberel.android.app.R;
import com.evberel.android.app.videoplayer.io.CategoryHelper;
import com.evberel.android.app.videoplayer.model.Category;
import com.squareup.picasso.Picasso;

/**
 * Custom category view
 */
public class CategoryView extends RelativeLayout implements CategoryHelper.OnCategoryThumbnailUrlLoaded {

    /**
     * Holds the lookup started by setData until its URL arrives, so a later setData can cancel it.
     */
    private CategoryHelper.CategoryThumbnailTask thumbnailTask;

    private TextView titleView;
    private ImageView imageView;

    public CategoryView(Context context) {
        super(context);
        initView(context);
    }

    public CategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CategoryView(Context context, AttributeSet attrs, int defStyle) {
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
        // Attaches the layout's children to this view, so the findViewById calls below find them.
        inflater.inflate(R.layout.view_category, this, true);

        // Get the components
        this.titleView = (TextView) findViewById(R.id.view_category_title);
        this.imageView = (ImageView) findViewById(R.id.view_category_image);
    }

    @Override
    public void onCategoryThumbnailUrlLoaded(String url) {
        Picasso.with(getContext()).load(url).into(imageView);
        thumbnailTask = null;
    }

    /**
     * Inject the category object to its view
     *
     * @param category
     *            category with data
     */
    public void setData(Category category) {
        if (category == null) {
            return;
        }

        if (thumbnailTask != null) {
            // Cancel the thumbnail task
            thumbnailTask.cancel(true);
        }

        // Reset to the placeholder first, so a reused view doesn't keep the previous category's
        // picture while the new one loads.
        imageView.setImageResource(R.drawable.category_placeholder);

        if (category.isSpecialCategory()) {
            // Add special layout
            titleView.setText(R.string.video_add_new_category);
            titleView.setBackgroundColor(getResources().getColor(R.color.video_background_color));
            // Stops any Picasso load still running for this image, so it cannot replace the plus
            // icon.
            Picasso.with(getContext()).cancelRequest(imageView);
            imageView.setImageResource(R.drawable.plus_circle);

        } else {
            titleView.setText(category.getName());
            titleView.setBackgroundColor(getResources().getColor(R.color.ars_category_label_background));
            if (category.getThumbnailUrl() != null) {
                // Goes through the callback path, which also clears thumbnailTask.
                onCategoryThumbnailUrlLoaded(category.getThumbnailUrl());

            } else {
                // Load the image
                thumbnailTask = CategoryHelper.loadCategoryThumbnailUrl(category, this);
            }
        }
    }
}
