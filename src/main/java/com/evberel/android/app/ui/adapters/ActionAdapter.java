/*
 * Feeds an Action array to a list widget, building a new ActionView for each row; setData replaces
 * the array and tells the list to redraw.
 */
package com.evberel.android.app.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evberel.android.app.model.Action;
import com.evberel.android.app.ui.views.ActionView;

public class ActionAdapter extends BaseAdapter {
    private Action actions[];
    private final Context context;

    public ActionAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null array counts as an empty list.
        return (actions == null) ?0 : actions.length;
    }

    @Override
    public Object getItem(int i) {
        if (actions == null || i < 0 || i >= actions.length)
            return null;

        return actions[i];
    }

    @Override
    public long getItemId(int i) {
        Object object = getItem(i);
        // An index that is out of range or missing an item gives -1; otherwise the id comes from
        // the Action itself.
        return (object != null) ? ((Action)object).getID() : -1;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ActionView actionView;

        // The recycled view passed in is ignored, so each call builds a new row view.
        actionView = new ActionView(context);

        if (i >= 0 && i < actions.length)
            actionView.setData(actions[i]);

        return actionView;
    }

    public void setData(Action[] actionsList) {
        this.actions = actionsList;
        this.notifyDataSetChanged();
    }
}
