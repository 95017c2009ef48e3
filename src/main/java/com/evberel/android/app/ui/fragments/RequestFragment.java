/*
 * Shows two lists of pending requests, one of apps and one of websites, each with its own adapter
 * and empty-state label, and reports a tapped entry to the hosting activity as authorized through
 * RequestFragmentListener. onCreateView builds both lists hidden. The host then calls
 * setAppRequest and setWebsiteRequest, which switch between list and empty label and resize the
 * list to fit its rows. Both lists share one click handler that tells them apart by view id.
 */
package com.evberel.android.app.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quavomex.android.lib.parentalcontrol.model.RequestedApp;
import com.quavomex.android.lib.parentalcontrol.model.RequestedWebsite;
import com.evberel.android.app.R;
import com.evberel.android.app.ui.adapters.RequestAdapter;

import java.util.List;

public class RequestFragment extends Fragment implements AdapterView.OnItemClickListener {

    private ListView appsList;
    private TextView appsEmptyView;
    private RequestAdapter appAdapter;

    private ListView websitesList;
    private TextView websitesEmptyView;
    private RequestAdapter websiteAdapter;

    private RequestFragmentListener listener;

    public RequestFragment() {}

    public static RequestFragment newInstance() {
        return new RequestFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A host that does not implement RequestFragmentListener makes attaching throw a
            // ClassCastException.
            listener = (RequestFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement AppRequestFragmentListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_request, container, false);

        appsList = (ListView) v.findViewById(R.id.fragment_request_apps_list);
        appsList.setOnItemClickListener(this);

        // Both adapters exist only when an activity is present at view creation; the click handler
        // checks them for null.
        if(getActivity() != null) {
            appAdapter = new RequestAdapter(getActivity());
        }
        appsList.setAdapter(appAdapter);
        appsList.setVisibility(View.GONE);

        appsEmptyView = (TextView) v.findViewById(R.id.fragment_request_apps_empty);
        appsEmptyView.setVisibility(View.GONE);

        websitesList = (ListView) v.findViewById(R.id.fragment_request_websites_list);
        websitesList.setOnItemClickListener(this);

        if(getActivity() != null) {
            websiteAdapter = new RequestAdapter(getActivity());
        }
        websitesList.setAdapter(websiteAdapter);
        websitesList.setVisibility(View.GONE);

        websitesEmptyView = (TextView) v.findViewById(R.id.fragment_request_websites_empty);
        websitesEmptyView.setVisibility(View.GONE);

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // One handler serves both lists, so the parent's id selects which adapter and which
        // listener callback apply; a click from any other view is ignored.
        int parentId = parent.getId();
        if(parentId == R.id.fragment_request_apps_list) {
                if(appAdapter == null || listener == null) {
                    return;
                }
                listener.onAppRequestAuthorized((RequestedApp) appAdapter.getItem(position));
        } else if(parentId == R.id.fragment_request_websites_list) {
                if(websiteAdapter == null || listener == null) {
                    return;
                }
                listener.onWebsiteRequestAuthorized((RequestedWebsite) websiteAdapter.getItem(position));
        }
    }



    /**
     * Uses the views without null checks, so it must be called after onCreateView; null or empty
     * input shows the empty label instead of the list.
     */
    public void setAppRequest(List<RequestedApp> requests) {
        if(requests == null || requests.isEmpty()) {
            appsEmptyView.setVisibility(View.VISIBLE);
            appsList.setVisibility(View.GONE);
        } else {
            appsList.setVisibility(View.VISIBLE);
            appsEmptyView.setVisibility(View.GONE);

            if(appAdapter != null) {
                appAdapter.setRequestedAppList(requests);

                // Resizing after the data changes makes the measured rows match the new entries.
                setListViewHeightBasedOnChildren(appsList);
            }
        }
    }

    /**
     * Same switching as setAppRequest, applied to the website list and its empty label.
     */
    public void setWebsiteRequest(List<RequestedWebsite> requests) {
        if(requests == null || requests.isEmpty()) {
            websitesEmptyView.setVisibility(View.VISIBLE);
            websitesList.setVisibility(View.GONE);
        } else {
            websitesList.setVisibility(View.VISIBLE);
            websitesEmptyView.setVisibility(View.GONE);

            if(appAdapter != null) {
                websiteAdapter.setRequestedWebsitesList(requests);

                setListViewHeightBasedOnChildren(websitesList);
            }
        }
    }

    /**
     * Sets the list's height to the sum of its rows plus dividers, so the whole list is laid out
     * at full height instead of scrolling inside itself; returns early when the list or its
     * adapter is null.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        if(listView == null) {
            return;
        }
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;

        View parent = (View) listView.getParent();
        // Before the list has been laid out its width is 0, so the parent's width minus its
        // padding is used; if that is also not positive, rows are measured with no width limit.
        int width = listView.getWidth() > 0 ? listView.getWidth() : parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(width, width > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Each returned view is fed back as the convertView for the next row, and layout
            // params are set on the view produced for row 0.
            view = listAdapter.getView(i, view, listView);
            if (i == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Example: three rows measured at 48px with a 2px divider give 144 + 2 × 2 = 148px. In
        // this class it only runs after a non-empty list is set.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    public interface RequestFragmentListener {
        void onAppRequestAuthorized(RequestedApp app);
        void onWebsiteRequestAuthorized(RequestedWebsite website);
    }
}
