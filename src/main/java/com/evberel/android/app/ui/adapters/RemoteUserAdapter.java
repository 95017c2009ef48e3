/*
 * Lists remote users, optionally followed by an "add" row, and relays conference clicks from each
 * RemoteUserView to a single outside listener. The count, the item lookup and getView all share
 * one rule: the add row sits at index users.size(), or at index 0 when no list is set. Row views
 * are built new on every call.
 */
package com.evberel.android.app.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evberel.android.app.model.RemoteUser;
import com.evberel.android.app.ui.views.AddRemoteUserView;
import com.evberel.android.app.ui.views.RemoteUserView;

import java.util.List;

public class RemoteUserAdapter extends BaseAdapter implements RemoteUserView.OnInstantConfClickedListener {
    /**
     * Implemented by the screen that hosts the list; the adapter forwards to it the clicks it
     * receives as listener of each row view.
     */
    public interface OnInstantConfClickedListener {
        void onConfClicked(String userId);
        void onInstantConfClicked(String roomName);
    }

    private final Context context;
    private List<RemoteUser> users;
    private OnInstantConfClickedListener listener;

    /**
     * Si TRUE, ajoute un item "add" en dernier item de la liste.
     */
    private boolean showAddItem = true;

    private boolean actionsEnabled = true;      // Affiche les boutons.

    public RemoteUserAdapter(Context context) {
        this(context, true, true);
    }

    public RemoteUserAdapter(Context context, boolean showAddItem, boolean actionsEnabled) {
        this.context = context;
        this.showAddItem = showAddItem;
        this.actionsEnabled = actionsEnabled;
    }

    @Override
    public int getCount() {
        // Example: 2 users with the add row give 3 rows, index 2 being the add row; with no list
        // the single row is the add row.
        if (showAddItem)
            return users == null ? 1 : users.size() + 1; // car un item de plus on a "add".
        else
            return users == null ? 0 : users.size();
    }

    @Override
    public Object getItem(int i) {
        if (users == null)
            return null;

        // The add row's index falls outside the list here, so it has no item.
        if (i < 0 || i >= users.size())
            return null;

        return users.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        RemoteUserView remoteUserView;
        // A failure while building a row view is swallowed and an empty plain View is returned
        // instead.
        try {
            if (isAddChild(position))
                return new AddRemoteUserView(context);

            remoteUserView = new RemoteUserView(context);
        } catch (Exception e) {

            return new View(context);
        }

        try {
            if (!actionsEnabled) {
                remoteUserView.hideActions();
            }

            // Indices past the list are left unbound; errors while hiding the buttons or binding
            // are ignored and the view is returned as far as it got.
            if(position >= 0 && position < users.size()) {
                remoteUserView.setData(users.get(position), context);
                remoteUserView.setListener(this);
            }
        } catch (Exception e) {}

        return remoteUserView;
    }

    public boolean isAddChild(int index) {
        // With no list every index counts as the add row; with showAddItem false no index does.
        return (showAddItem && (users == null || index == users.size()));
    }

    @Override
    public void onConfClicked(String userId) {
        // Clicks are dropped while no listener is set.
        if (listener != null)
            listener.onConfClicked(userId);
    }

    @Override
    public void onInstantConfClicked(String name) {
        if (listener != null)
            listener.onInstantConfClicked(name);
    }

    public void setData(List<RemoteUser> users) {
        this.users = users;
        this.notifyDataSetChanged();
    }

    public void setListener(OnInstantConfClickedListener listener) {
        this.listener = listener;
    }
}
