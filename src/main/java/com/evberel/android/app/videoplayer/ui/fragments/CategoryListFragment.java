/*
 * Shows video categories in a grid and passes taps to the host activity. The grid is found in
 * onCreateView and gets its CategoryAdapter in onActivityCreated. Each onStart asks CategoryHelper
 * for the categories, with this fragment as the callback, and onCategoryLoaded then fills the
 * adapter or shows an error toast. The host must be a BaseVideoActivity, which runs the loading
 * spinner, and should implement OnCategoryClickListener to receive clicks.
 */
package com.evberel.android.app.videoplayer.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evberel.android.app.R;
import com.evberel.android.app.videoplayer.io.CategoryHelper;
import com.evberel.android.app.videoplayer.model.Category;
import com.evberel.android.app.videoplayer.ui.activities.BaseVideoActivity;
import com.evberel.android.app.videoplayer.ui.adapters.CategoryAdapter;

import java.util.List;

/**
 * This fragment shows the video category list
 */
public class CategoryListFragment extends Fragment implements CategoryHelper.OnCategoriesLoaded, AdapterView.OnItemClickListener {

    public static final String TAG = CategoryListFragment.class.getSimpleName();

    /**
     * Set in onCreateView; its adapter is what onCategoryLoaded fills and onItemClick reads from.
     */
    private GridView gridView;

    /* A callback to detect user clicks and pass them to the activity */
    private OnCategoryClickListener categoryClickListener;

    /**
     * Loads the categories for the list
     */
    private void loadCategories() {
        // The spinner starts before the request, so the hideLoading in onCategoryLoaded has
        // something to stop.
        showLoading();
        CategoryHelper.loadCategories(getActivity(), this);
    }

    /**
     * Shows loading at the activity
     */
    private void showLoading() {
        // Null while detached; the cast throws ClassCastException if the host is not a
        // BaseVideoActivity.
        if (getActivity() != null) {
            ((BaseVideoActivity)getActivity()).startLoading();
        }
    }

    /**
     * Hides loading at the activity
     */
    private void hideLoading() {
        if (getActivity() != null) {
            ((BaseVideoActivity)getActivity()).stopLoading();
        }
    }

    /**
     * Single point to get an instance of this class
     *
     * @return a new fragment instance
     */
    public static CategoryListFragment newInstance() {
        return new CategoryListFragment();
    }

    /**
     * Runs after onCreateView, so gridView is already set here, and before onStart, so the adapter
     * exists when results arrive.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Create the list data adapter
        gridView.setAdapter(new CategoryAdapter(getActivity()));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // If the activity lacks the interface, the exception is only printed and the listener
            // stays null, which onItemClick checks for.
            categoryClickListener = (OnCategoryClickListener) activity;

        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCategoryLoaded(List<Category> categories) {
        hideLoading();

        // A non-empty list goes to the adapter; a null or empty list while attached falls through
        // to the error toast.
        if (categories != null && !categories.isEmpty() || getActivity() == null) {
            CategoryAdapter adapter = (CategoryAdapter) gridView.getAdapter();
            adapter.setCategoryList(categories);
            return;
        }

        Toast.makeText(getActivity(), getString(R.string.video_category_error), Toast.LENGTH_LONG).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_categorylist, container, false);

        gridView = (GridView) view.findViewById(R.id.fragment_categorylist_grid);
        gridView.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so taps arriving after detachment don't reach the old activity.
        categoryClickListener = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (categoryClickListener != null && gridView != null && gridView.getAdapter() != null) {
            final Category category = (Category) gridView.getAdapter().getItem(position);
            if (category != null) {
                categoryClickListener.onCategoryClick(category);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back to the fragment reloads the categories and shows the
        // spinner again.
        loadCategories();
    }

    /**
     * Defines the interface to detect category clicks
     */
    public interface OnCategoryClickListener {

        /**
         * Method to detect category click
         *
         * @param category
         *            clicked category
         */
        void onCategoryClick(Category category);
    }
}
