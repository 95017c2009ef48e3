/*
 * Supplies CategoryView rows for a list, taking its data from the category list passed to
 * setCategoryList. Until a list is set, the adapter reports zero items. Each call to
 * setCategoryList tells the list view to redraw.
 */
package com.evberel.android.app.videoplayer.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evberel.android.app.videoplayer.model.Category;
import com.evberel.android.app.videoplayer.ui.views.CategoryView;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Held by reference, not copied, so later edits to the caller's list show only after a notify.
     */
    private List<Category> categories;

    public CategoryAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        if (categories == null) {
            return 0;
        } else {
            return categories.size();
        }
    }

    @Override
    public Object getItem(int position) {
        if (categories == null) {
            return null;
        } else {
            return categories.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryView categoryView;

        if (convertView == null) {
            categoryView = new CategoryView(context);
        } else {
            // Recycled views are reused as they are, so any convertView must be a CategoryView.
            categoryView = (CategoryView) convertView;
        }

        if (categories != null) {
            categoryView.setData(categories.get(position));
        }

        return categoryView;
    }

    public void setCategoryList(List<Category> categoryList) {
        this.categories = categoryList;

        notifyDataSetChanged();
    }
}
