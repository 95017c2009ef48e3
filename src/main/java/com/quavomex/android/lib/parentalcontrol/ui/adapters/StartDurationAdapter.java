/*
 * Backs a list of start durations shown as StartDurationView rows, ordered by start hour and then
 * minute. Each row receives the adapter's edit mode when it is bound. setStartDurations supplies
 * the list, and addItem, updateItem, removeItem and removeItems then change it. Set, add and
 * update re-sort the list, and every change calls notifyDataSetChanged. A row's delete press is
 * reported to the OnItemDeleteClickListener as a position, which the caller can pass back to
 * removeItem.
 */
package com.quavomex.android.lib.parentalcontrol.ui.adapters;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.arsnova.utils.stats.StartDuration;
import com.quavomex.android.lib.parentalcontrol.ui.views.StartDurationView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StartDurationAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Null until setStartDurations is called, and every mutator returns silently while it is null.
     * addItem and removeItem change this list in place, so they also change the list the caller
     * passed in.
     */
    private List<StartDuration> startDurations;
    private OnItemDeleteClickListener deleteListener;
    /**
     * Passed to every row in getView. setIsEditMode refreshes the list so that rows pick up the
     * new value.
     */
    private boolean editMode;

    public StartDurationAdapter(final Context context) {
        this.context = context;
        editMode = false;
    }

    public void addItem(final StartDuration startDuration) {
        if ((startDurations == null) || (startDuration == null)) {
            return;
        }

        startDurations.add(startDuration);
        sortStartDurations();
        notifyDataSetChanged();
    }

    private void sortStartDurations() {
        if (startDurations == null) {
            return;
        }
        // Puts the earlier start time first. Equal hour and minute compare as 0. Otherwise the
        // result is -1 when the first item starts in an earlier hour, or in the same hour at a
        // smaller minute. Example: 8:30 against 8:15 has equal hours and 30 > 15, so it returns 1
        // and 8:15 comes first.
        Collections.sort(startDurations, new Comparator<StartDuration>() {
            @Override
            public int compare(StartDuration st1, StartDuration st2) {
                if ((st1.getStartHour() == st2.getStartHour())
                        && (st1.getStartMinute() == st2.getStartMinute())) {
                    return 0;
                }
                if ((st1.getStartHour() <= st2.getStartHour())
                        && ((st1.getStartHour() != st2.getStartHour())
                            || (st1.getStartMinute() <= st2.getStartMinute()))) {
                    return -1;
                } else {
                    return 1;
                }
            }
        });
    }

    @Override
    public int getCount() {
        if (startDurations == null) {
            return 0;
        }
        return startDurations.size();
    }

    @Override
    public Object getItem(final int position) {
        if (startDurations == null) {
            return null;
        }

        // Unlike getView, an out-of-range position yields null here instead of throwing.
        if ((position < 0) || (position >= startDurations.size())) {
            return null;
        }

        return startDurations.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    public List<StartDuration> getStartDurations() {
        return startDurations;
    }

    @Override
    public View getView(final int position, final View object, final ViewGroup viewGroup) {
        StartDurationView view;
        if (object == null) {
            view = new StartDurationView(context);
        } else {
            view = (StartDurationView) object;
        }

        if (startDurations != null) {
            view.setData(startDurations.get(position));
            view.setEditMode(editMode);
            // Reports the row's position as of this bind. Each list change notifies the view,
            // which rebinds rows with fresh positions.
            view.setListener(new StartDurationView.OnDeleteClickListener() {
                @Override
                public void onDeleteClick() {
                    if (deleteListener != null) {
                        deleteListener.onItemDeleteClick(position);
                    }
                }
            });
        }

        return view;
    }

    /**
     * Removing an item keeps the rest in order, so no re-sort is needed. A position outside the
     * list makes List.remove throw IndexOutOfBoundsException.
     */
    public void removeItem(final int position) {
        if (startDurations == null) {
            return;
        }
        startDurations.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Keeps the items whose index is not marked true in the array. For example, marks at 0 and 2
     * in a list of four keep items 1 and 3. The result is already in order, so it is not
     * re-sorted.
     */
    public void removeItems(final SparseBooleanArray array) {
        if (startDurations == null) {
            return;
        }

        List<StartDuration> durations = new ArrayList<StartDuration>();
        for (int i = 0; i < startDurations.size(); i++) {
            if (!array.get(i)) {
                durations.add(startDurations.get(i));
            }
        }

        startDurations = durations;
        notifyDataSetChanged();
    }

    public void setIsEditMode(final boolean mode) {
        editMode = mode;
        notifyDataSetChanged();
    }

    public void setOnItemDeleteClickListener(final OnItemDeleteClickListener listener) {
        this.deleteListener = listener;
    }

    public void setStartDurations(List<StartDuration> startDurations) {
        this.startDurations = startDurations;
        sortStartDurations();
        notifyDataSetChanged();
    }

    public void updateItem(final int position, final StartDuration startDuration) {
        if ((startDurations == null) || (startDuration == null)) {
            return;
        }

        // Replaces the item at position by building a new list with the new item first and the
        // others after it, then sorting the new item into place. A position outside the list
        // removes nothing, so the new item is simply added.
        List<StartDuration> durations = new ArrayList<StartDuration>();
        durations.add(startDuration);
        for (int i = 0; i < startDurations.size(); i++) {
            if (i != position) {
                durations.add(startDurations.get(i));
            }
        }
        startDurations = durations;
        sortStartDurations();
        notifyDataSetChanged();
    }

    public interface OnItemDeleteClickListener {
        void onItemDeleteClick(final int position);
    }

}
