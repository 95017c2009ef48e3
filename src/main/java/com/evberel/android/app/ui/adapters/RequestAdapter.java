/*
 * Lists either requested apps or requested websites in RequestView rows. The app list takes
 * priority: whenever it is non-null, getCount, getItem and getView all read it and ignore the
 * website list, so the websites only show while the app list is null. Each setter replaces its
 * list and asks the list view to redraw.
 */
package com.evberel.android.app.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quavomex.android.lib.parentalcontrol.model.RequestedApp;
import com.quavomex.android.lib.parentalcontrol.model.RequestedWebsite;
import com.evberel.android.app.ui.views.RequestView;

import java.util.List;

public class RequestAdapter extends BaseAdapter {
    public interface OnItemDeleteClickListener {
        /**
         * Callback that receives the index of the row whose delete action was pressed.
         */
        void onItemDeleteClick(int index);
    }

    private final Context context;
    private List<RequestedApp> requestedApps;
    private List<RequestedWebsite> requestedWebsites;

    public RequestAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // The same app-first order is repeated in getItem and getView; all three must be changed
        // together to keep rows and counts consistent.
        if (this.requestedApps != null)
            return requestedApps.size();
        else if (requestedWebsites != null)
            return requestedWebsites.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        if (this.requestedApps != null)
            return requestedApps.get(position);
        else if (requestedWebsites != null)
            return requestedWebsites.get(position);
        else
            return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RequestView view;
        // A recycled view is reused and only rebound with the data for the new position.
        if (convertView == null) {
            view = new RequestView(context);
        }
        else {
            view = (RequestView)convertView;
        }

        // When both lists are null the view is returned without being bound.
        if (this.requestedApps != null)
            view.setData(requestedApps.get(position));
        else if (requestedWebsites != null)
            view.setData(requestedWebsites.get(position));

        return view;
    }

    public void setRequestedAppList(List<RequestedApp> requestedApps) {
        // The list is kept by reference, and setting it also hides any website list on the next
        // redraw.
        this.requestedApps = requestedApps;
        this.notifyDataSetChanged();
    }

    public void setRequestedWebsitesList(List<RequestedWebsite> requestedWebsites) {
        this.requestedWebsites = requestedWebsites;
        this.notifyDataSetChanged();
    }
}
