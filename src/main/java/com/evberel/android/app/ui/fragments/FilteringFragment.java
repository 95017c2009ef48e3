/*
 * Shows a NumberPicker of filtering levels and reports the numeric level the user chooses. The
 * picker displays four localized names at indexes 0 to 3. idToName and nameToId translate between
 * those names and the numeric ids 0, 4, 6 and 7, and nameToId also maps a transparent name to 8.
 * The host may call setLoading or setFilteringDisplay before the view exists. displayState and
 * filteringId remember that call so onCreateView can reapply it. Choices go to
 * FilteringFragmentListener when the picker's value changes or when its scrolling settles.
 */
package com.evberel.android.app.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.evberel.android.app.R;
import com.evberel.android.app.utils.DatePickerColorUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class FilteringFragment extends Fragment implements AdapterView.OnItemSelectedListener, NumberPicker.OnValueChangeListener, NumberPicker.OnScrollListener {

    private NumberPicker statusPicker;
    private ProgressBar loadingBar;

    // 0: loading, 1: filtering status displayed
    private int displayState = 0;
    /**
     * Captured in onAttach and cleared in onDetach; callbacks are skipped while it is null.
     */
    private FilteringFragmentListener listener;

    private String[] statusNames;

    /**
     * Last id given to setFilteringDisplay, reapplied by onCreateView when displayState is 1.
     */
    private int filteringId;


    /**
     * Required empty public constructor
     */
    public FilteringFragment() {
    }

    public static FilteringFragment newInstance() {
        FilteringFragment f = new FilteringFragment();
        return f;
    }

    /**
     * Maps an id to its display string; any id not listed falls back to the whitelist name, e.g. 5
     * gives whitelist. Both 7 and 8 give the adult name, so the result is always one of the four
     * picker entries.
     */
    public String idToName(int id) {
        if (id == 0) {
            return getResources().getString(R.string.fragment_filtering_status_whitelist);
        } else if (4 == id) {
            return getResources().getString(R.string.fragment_filtering_status_children);
        } else if (6 == id) {
            return getResources().getString(R.string.fragment_filtering_status_teenage);
        } else if (7 == id) {
            return getResources().getString(R.string.fragment_filtering_status_adult);
        } else if (8 == id) {
            return getResources().getString(R.string.fragment_filtering_status_adult);
        }

        return getResources().getString(R.string.fragment_filtering_status_whitelist);
    }

    /**
     * Compares the name against the current resource strings, so it works in whatever language the
     * resources resolve to. An unmatched name returns 0, and a null name throws on equals.
     */
    public int nameToId(String name) {
        if (name.equals(getResources().getString(R.string.fragment_filtering_status_whitelist))) {
            return 0;
        } else if (name.equals(getResources().getString(R.string.fragment_filtering_status_children))) {
            return 4;
        } else if (name.equals(getResources().getString(R.string.fragment_filtering_status_teenage))) {
            return 6;
        } else if (name.equals(getResources().getString(R.string.fragment_filtering_status_adult))) {
            return 7;
        } else if (name.equals(getResources().getString(R.string.fragment_filtering_status_transparent))) {
            return 8;
        }

        return 0;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            listener = (FilteringFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement FilteringFragmentListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_filtering, container, false);

        statusPicker = (NumberPicker) v.findViewById(R.id.fragment_filtering_status);

        // The array order fixes the picker indexes: 0 whitelist, 1 children, 2 teenage, 3 adult.
        statusNames = new String[]{
                getResources().getString(R.string.fragment_filtering_status_whitelist),
                getResources().getString(R.string.fragment_filtering_status_children),
                getResources().getString(R.string.fragment_filtering_status_teenage),
                getResources().getString(R.string.fragment_filtering_status_adult)
        };

        statusPicker.setMinValue(0);
        // With four names the range is 0 to 3, matching the indexes into statusNames.
        statusPicker.setMaxValue(statusNames.length - 1);

        statusPicker.setDisplayedValues(statusNames);
        statusPicker.setOnScrollListener(this);

        DatePickerColorUtils.setDividerColor(statusPicker);

        ImageView logo = (ImageView) v.findViewById(R.id.fragment_filtering_logo);
        logo.setColorFilter(getResources().getColor(R.color.bleupdlp));

        loadingBar = (ProgressBar) v.findViewById(R.id.fragment_filtering_loading);

        // Restores whichever display state was requested before the view existed.
        switch (displayState) {
            case 0:
                setLoading();
                break;
            case 1:
                setFilteringDisplay(filteringId);
                break;
        }

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Reacts only to the status view; the selected item's text is converted back to an id.
        if (adapterView.getId() == R.id.fragment_filtering_status) {
            if (listener != null) {
                String filterType = String.valueOf(adapterView.getSelectedItem());
                listener.onFilteringChanged(nameToId(filterType));
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onScrollStateChange(NumberPicker numberPicker, int scrollState) {
        if (numberPicker.getId() == R.id.fragment_filtering_status) {
            // Reporting only at SCROLL_STATE_IDLE skips the values the picker passes through while
            // flinging; e.g. settling on index 2 gives "teenage" and reports 6.
            if (listener != null && scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE) {
                String filterType = statusNames[numberPicker.getValue()];
                listener.onFilteringChanged(nameToId(filterType));
            }
        }
    }

    @Override
    public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
        if (numberPicker.getId() == R.id.fragment_filtering_status) {
            if (listener != null) {
                // newVal is a picker index into statusNames, e.g. 1 gives the children name and so
                // id 4.
                listener.onFilteringChanged(nameToId(statusNames[newVal]));
            }
        }
    }

    /**
     * Hides the spinner and selects the picker row for the id, e.g. 4 gives the children name and
     * index 1. indexOf always finds a match because idToName returns only names in statusNames.
     * statusNames is set whenever statusPicker is, since both are assigned in onCreateView.
     */
    public void setFilteringDisplay(int id) {
        if (loadingBar != null) {
            loadingBar.setVisibility(View.GONE);
        }

        if (statusPicker != null) {
            statusPicker.setVisibility(View.VISIBLE);

            ArrayList<String> statusArray = new ArrayList<>(Arrays.asList(statusNames));
            statusPicker.setValue(statusArray.indexOf(idToName(id)));
        }

        filteringId = id;
        displayState = 1;
    }

    /**
     * Safe to call before onCreateView; the state is recorded and applied when the view is
     * created.
     */
    public void setLoading() {
        if (loadingBar != null) {
            loadingBar.setVisibility(View.VISIBLE);
        }

        if (statusPicker != null) {
            statusPicker.setVisibility(View.GONE);
        }

        displayState = 0;
    }

    public interface FilteringFragmentListener {
        void onFilteringChanged(int newFilteringStatus);
    }
}
