package com.quavomex.android.browser;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Adapter containing the multiple tabs of the Browser
 */
public class TabsAdapter extends ArrayAdapter<String> {

    /**
     * Index of the currently selected tab
     */
    private int selectedIndex = 0;

    /**
     * List of opened tabs
     */
    private List<Tab> tabs;

    /**
     * Listener waiting for tab close actions from list item
     */
    private final TabCloseListener closeListener;

    /**
     * Constructor
     *
     * @param context Current context
     */
    public TabsAdapter(Context context, TabCloseListener closeListener) {
        // Resource id 0 is passed because getView() inflates its own layout, and getCount() reads
        // the tab list instead of the ArrayAdapter's items.
        super(context, 0);
        this.closeListener = closeListener;
    }

    /**
     * Add a new tab to the adapter
     *
     * @param tab Tab to add
     * @return Position of the newly added tab or -1 if invalid parameter supplied
     */
    public int addTab(Tab tab) {
        if (tab == null) {
            return -1;
        }
        if (tabs == null) {
            tabs = new ArrayList<>();
        }
        tabs.add(tab);
        // Sorting can move the new tab, so its position is looked up only after sorting.
        tabs = sort(tabs);
        notifyDataSetChanged();

        // The returned position is one-based: a new tab that sorts first gives 1. setCurrentTab()
        // subtracts 1 to match.
        return tabs.indexOf(tab) + 1;
    }

    /**
     * Get the number of tabs contained in the adapter
     */
    @Override
    public int getCount() {
        if (tabs == null) {
            return 0;
        }
        return tabs.size();
    }

    /**
     * @return the selected tab
     */
    public Tab getCurrentTab() {
        // selectedIndex is zero-based; null is returned when it is out of range, such as after
        // tabs are removed.
        return getTab(selectedIndex);
    }

    /**
     * @param position Position of the tab in the adapter
     * @return Tab at given index or null if index is invalid
     */
    public Tab getTab(int position) {
        if (tabs == null || position < 0 || position >= tabs.size()) {
            return null;
        }

        Log.d("Test", "New Item is " + position);
        return tabs.get(position);
    }

    /**
     * @return List of all tabs in this adapter
     */
    public List<Tab> getTabs() {
        return tabs;
    }

    /**
     * Sets the view for the adapter
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.view_tab_adapter, parent, false);
        }

        // Fill-in data
        TextView titleView = (TextView) view.findViewById(R.id.view_adapter_title);
        // tabs is non-null here, since getCount() returns 0 while it is null and no rows are
        // requested.
        titleView.setText(tabs.get(position).getTitle());

        // Handle close event
        view.findViewById(R.id.view_adapter_close_tab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeTab(position);
                // Selection moves back one when a tab before it is closed, or when the closed tab
                // was selected and not the first. Closing a selected tab 0 keeps index 0, which
                // now holds the next tab.
                if (position < selectedIndex || (selectedIndex == position && selectedIndex > 0)) {
                    selectedIndex--;
                }
                closeListener.onCloseTab(position);
            }
        });

        return view;
    }

    /**
     * Indicates to the adapter to remove the tab
     *
     * @param position Position of tab to remove from adapter
     */
    public void removeTab(int position) {
        if (tabs == null || position < 0 || position >= tabs.size()) {
            return;
        }

        tabs.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Select a given tab
     *
     * @param position Position of the tab to be selected
     */
    public void setCurrentTab(int position) {
        // Expects the one-based position from addTab(): passing 3 selects index 2.
        selectedIndex = position - 1;
    }

    /**
     * Set the data contained within the adapter and notify views of the update
     *
     * @param tabs The List of tabs to put in the adapter
     */
    public void setData(List<Tab> tabs) {
        // sort() works in place, so the caller's list is reordered and then held by the adapter,
        // not copied.
        this.tabs = sort(tabs);
        notifyDataSetChanged();
    }

    /**
     * Sort given list of tabs
     *
     * @param tabs The list of tabs to sort
     * @return The sorted list
     */
    public List<Tab> sort(List<Tab> tabs) {
        // Null, empty and single-tab lists are returned unchanged.
        if (tabs != null && tabs.size() > 1) {
            Collections.sort(tabs, new Comparator<Tab>() {
                @Override
                public int compare(Tab tab1, Tab tab2) {
                    // Newest first: the tab with the larger timestamp sorts earlier.
                    return (tab1.getTimestamp() < tab2.getTimestamp()) ? 1
                            : (tab1.getTimestamp() > tab2.getTimestamp()) ? -1 : 0;
                }
            });
        }
        return tabs;
    }

    /**
     * Listener interface used to manage close tab actions from the list
     */
    interface TabCloseListener {

        /**
         * Called when a tab close event happens
         */
        void onCloseTab(int position);
    }
}
