/*
 * Shows a list of apps and lets the user toggle each app's allowed flag, or its critical flag when
 * onlyCritical is set. Each toggle is reported to the host activity through
 * AppListFragmentListener. newInstance stores the flag and the initial apps, and onCreateView
 * builds the AppAdapter with both the list and the refresh button hidden. Those stay hidden until
 * the host calls setAppList, which shows the list, or, for a null or empty list, the refresh
 * button. Tapping refresh hides the button again and asks the host for data via onAppListEmpty.
 * Row taps toggle one app or select/deselect all, then redraw and send the adapter's list to
 * onAppListChanged.
 */
package com.quavomex.android.lib.parentalcontrol.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.quavomex.android.lib.parentalcontrol.R;
import com.quavomex.android.lib.parentalcontrol.model.App;
import com.quavomex.android.lib.parentalcontrol.model.InnerApp;
import com.quavomex.android.lib.parentalcontrol.ui.adapters.AppAdapter;

import java.util.List;

public class AppListFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView listView;

    /**
     * The initial list handed to the adapter when the view is created; later updates go through
     * setAppList straight to the adapter.
     */
    private List<InnerApp> apps;

    private AppAdapter adapter;

    private Button errorButton;

    /**
     * When true, every toggle acts on the critical flag instead of the allowed flag; this is the
     * only field saved in the instance Bundle.
     */
    private boolean onlyCritical;

    private AppListFragmentListener listener;

    /**
     * Sets the list's height to the sum of all its rows so the list can sit inside a scrolling
     * parent without scrolling itself. Each row comes from the adapter, reusing the previous row
     * view, and is measured at the list's width, or at the parent's inner width if the list has no
     * width yet. The row heights are summed and dividers added between rows. Example: three 100 px
     * rows with 2 px dividers give 300 + 2 × 2 = 304. The list is hidden during measuring and
     * shown at the end; with no adapter it is left hidden.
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
        // If this width comes out as zero, the spec below becomes UNSPECIFIED, so rows measure at
        // their natural width.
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

    public static AppListFragment newInstance(boolean onlyCritical, List<InnerApp> apps) {
        AppListFragment fragment = new AppListFragment();
        fragment.setOnlyCritical(onlyCritical);
        fragment.setApps(apps);
        return fragment;
    }

    /**
     * The host activity must implement AppListFragmentListener; otherwise attaching fails at once
     * with a message naming the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            listener = (AppListFragmentListener) activity;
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated fragment is not built through newInstance, so the flag is read back from the
        // key written in onSaveInstanceState; the apps field is not restored.
        if (savedInstanceState != null) {
            onlyCritical = savedInstanceState.getBoolean("com.belmevel.android.child.ui.fragments.AppListFragment.ONLY_CRITICAL_KEY");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate layout
        View view = inflater.inflate(R.layout.fragment_applist, container, false);

        // Without an activity, the list, adapter and button fields are left unset.
        if (getActivity() == null) {
            return view;
        }

        // get list view
        listView = (ListView) view.findViewById(R.id.fragment_applist_applist);
        // set listener
        listView.setOnItemClickListener(this);

        // create and set adapter
        adapter = new AppAdapter(getActivity(), apps);
        adapter.setOnlyCritical(onlyCritical);
        listView.setAdapter(adapter);

        // hide view (will be displayed more tard)
        listView.setVisibility(View.GONE);

        // get error button and set listener
        errorButton = (Button) view.findViewById(R.id.fragment_applist_error_refresh);
        errorButton.setOnClickListener(this);

        // hide view (will be displayed more tard)
        errorButton.setVisibility(View.GONE);

        // set text intro
        adapter.setTextIntro(onlyCritical ? getActivity().getString(R.string.fragment_applist_intro_essentials) : getActivity().getString(R.string.fragment_applist_intro_allowed));

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Rows 0 and 1 act as select-all and deselect-all, and rows above 2 are apps toggled by the
     * adapter. Row 2, and a tap above row 2 when the adapter or listener is missing, reach the
     * final return without redrawing or notifying. Select-all sets the active flag on every app.
     * If no app changed, the tap turns into a deselect-all instead; row 1 does the mirror image.
     * Example: with all three apps already allowed, tapping row 0 changes nothing, so all three
     * are cleared.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (adapter != null && listener != null && position > 2) {
            adapter.toggleAppAllowed(position);
        } else if (position == 0) {
            // select all

            boolean change = false;
            for (App a : adapter.getAppList()) {
                if (onlyCritical) {
                    if (!a.isCritical()) {
                        a.setCritical(true);
                        change = true;
                    }
                } else {
                    if (!a.isAllowed()) {
                        a.setAllowed(true);
                        change = true;
                    }
                }
            }

            // Repeating row 0 on a fully selected list therefore toggles everything off.
            if (!change) {
                // deselect all

                for (App a : adapter.getAppList()) {
                    if (onlyCritical) {
                        a.setCritical(false);
                    } else {
                        a.setAllowed(false);
                    }
                }
            }

        } else if (position == 1) {

            // deselect all

            boolean change = false;
            for (App a : adapter.getAppList()) {
                if (onlyCritical) {
                    if (a.isCritical()) {
                        a.setCritical(false);
                        change = true;
                    }
                } else {
                    if (a.isAllowed()) {
                        a.setAllowed(false);
                        change = true;
                    }
                }
            }

            if (!change) {

                // select all
                for (App a : adapter.getAppList()) {
                    if (onlyCritical) {
                        a.setCritical(true);
                    } else {
                        a.setAllowed(true);
                    }
                }
            }
        } else {
            return;
        }

        // update screen
        adapter.notifyDataSetChanged();

        // update apps data
        listener.onAppListChanged(adapter.getAppList());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState == null) {
            outState = new Bundle();
        }
        // Same key that onCreate reads back.
        outState.putBoolean("com.belmevel.android.child.ui.fragments.AppListFragment.ONLY_CRITICAL_KEY", onlyCritical);
        super.onSaveInstanceState(outState);
    }

    /**
     * Touches listView and errorButton directly, so it must come after onCreateView has set them.
     * A non-empty list replaces the adapter data and shows the list; the refresh button is hidden
     * only by its own click, not here.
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

    public void setOnlyCritical(boolean onlyCritical) {
        this.onlyCritical = onlyCritical;
    }

    private void setApps(List<InnerApp> apps) {
        this.apps = apps;
    }

    /**
     * Implemented by the host activity. onAppListChanged receives the adapter's whole list after
     * each change, and onAppListEmpty asks for a reload when refresh is tapped.
     */
    public interface AppListFragmentListener {

        void onAppListChanged(List<App> apps);

        void onAppListEmpty();

        void enableAll(List<App> apps);

        void disableAll(List<App> apps);
    }
}
