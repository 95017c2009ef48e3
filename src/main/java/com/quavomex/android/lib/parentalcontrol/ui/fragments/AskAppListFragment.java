/*
 * Shows a list of apps the user can ask for, reusing the app list layout with an AskAppAdapter.
 * Each request raised by the adapter is forwarded to the host activity through
 * AskAppListFragmentListener. As in the other app list, onCreateView hides the list and the
 * refresh button until setAppList shows one of them. The refresh button hides itself and asks the
 * host for data via onAppListEmpty. The fragment keeps no selection state; the adapter decides
 * when onAskApp fires.
 */
package com.quavomex.android.lib.parentalcontrol.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.quavomex.android.lib.parentalcontrol.R;
import com.quavomex.android.lib.parentalcontrol.model.App;
import com.quavomex.android.lib.parentalcontrol.model.InnerApp;
import com.quavomex.android.lib.parentalcontrol.ui.adapters.AskAppAdapter;

import java.util.List;

public class AskAppListFragment extends Fragment implements View.OnClickListener, AskAppAdapter.AskAppAdapterListener {

    private ListView listView;

    private List<InnerApp> apps;

    private AskAppAdapter adapter;

    private Button errorButton;

    private AskAppListFragmentListener listener;

    /**
     * Sums the adapter's measured row heights, taken at the list's width or the parent's inner
     * width, and adds a divider between each pair of rows. Example: two 80 px rows and a 1 px
     * divider give 161. That total becomes the list's height. With no adapter, the list is left
     * hidden.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {

        if (listView == null) {
            return;
        }

        // hide list view during measurement
        listView.setVisibility(View.GONE);

        // get adapter, return if null
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }

        // compute list view height
        int totalHeight = 0;
        View parent = (View) listView.getParent();
        int width = listView.getWidth() > 0 ? listView.getWidth() : parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(width, width > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
        View view = null;

        // iterate on each list element, measure it and add its height
        for (int i = 0; i < adapter.getCount(); i++) {
            view = adapter.getView(i, view, listView);

            if (i == 0) {
                view.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();

        // set back visibility on
        listView.setVisibility(View.VISIBLE);
    }

    public static AskAppListFragment newInstance(List<InnerApp> apps) {
        AskAppListFragment fragment = new AskAppListFragment();
        fragment.setApps(apps);
        return fragment;
    }

    /**
     * Passes the asked app straight to the host activity that onAttach stored.
     */
    @Override
    public void onAskApp(App app) {
        listener.onAppAsked(app);
    }

    /**
     * The host activity must implement AskAppListFragmentListener, or attaching fails immediately.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            listener = (AskAppListFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement AppListFragmentListener");
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.fragment_applist_error_refresh) {

            errorButton.setVisibility(View.GONE);

            if (null != listener)
                listener.onAppListEmpty();

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate layout
        View view = inflater.inflate(R.layout.fragment_applist, container, false);

        if (getActivity() == null) {
            return view;
        }

        // get list view
        listView = (ListView) view.findViewById(R.id.fragment_applist_applist);

        // create and set adapter
        adapter = new AskAppAdapter(getActivity(), apps);
        // Registers this fragment as the adapter's callback, so onAskApp receives the apps the
        // user asks for.
        adapter.onAppAsk(this);
        listView.setAdapter(adapter);

        // hide view (will be displayed more tard)
        listView.setVisibility(View.GONE);

        // get error button and set listener
        errorButton = (Button) view.findViewById(R.id.fragment_applist_error_refresh);
        errorButton.setOnClickListener(this);

        // hide view (will be displayed more tard)
        errorButton.setVisibility(View.GONE);

        // set text intro
        adapter.setTextIntro(getString(R.string.ask_app_list_fragment_intro));

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Called by the host after onCreateView. A null or empty list hides the list and shows the
     * refresh button instead.
     */
    public void setAppList(List<App> apps) {

        if (apps != null && !apps.isEmpty()) {

            if (adapter != null)
                adapter.setAppList(apps);

            listView.setVisibility(View.VISIBLE);

        } else {
            listView.setVisibility(View.GONE);
            errorButton.setVisibility(View.VISIBLE);
        }
    }

    private void setApps(List<InnerApp> apps) {
        this.apps = apps;
    }

    /**
     * onAppAsked carries each app the user asked for; onAppListEmpty asks for the list to be
     * reloaded.
     */
    public interface AskAppListFragmentListener {
        void onAppAsked(App app);

        void onAppListEmpty();
    }
}
