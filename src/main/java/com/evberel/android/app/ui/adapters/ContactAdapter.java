/*
 * Shows contacts below an intro row. Row 0 is an IntroView showing the priority description
 * string, which is read once in the constructor. Each later row n is a ContactView for the contact
 * at index n - 1. A recycled view is reused only when it is already of the type that row needs.
 */
package com.evberel.android.app.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quavomex.android.lib.parentalcontrol.model.Contact;
import com.quavomex.android.lib.parentalcontrol.ui.views.IntroView;
import com.evberel.android.app.R;
import com.evberel.android.app.ui.views.ContactView;

import java.util.List;

/**
 * Adapter de liste de contacts.
 */
public class ContactAdapter extends BaseAdapter {
    private final Context context;
    private List<Contact> contacts;
    private final String priorityDescription;

    public ContactAdapter(Context context) {
        this.context = context;
        this.priorityDescription = context.getString(R.string.priorityNumberDescription);
    }

    @Override
    public int getCount() {
        // Example: 3 contacts give 4 rows; a null list gives 0 rows, so the intro is hidden as
        // well.
        return contacts == null ? 0 : contacts.size() + 1;  // Le +1 c'est pour afficher l'intro.
    }

    @Override
    public Object getItem(int position) {
        if (contacts == null || position < 0)
            return null;

        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        if (position == 0) {
            // Vue de la description.

            if (convertView != null && convertView instanceof IntroView)
                view = convertView;
            else
                view = new IntroView(context);

            ((IntroView)view).setData(priorityDescription);
        }
        else {
            // Vue de la liste.

            if(convertView != null && convertView instanceof ContactView) {
                // The list can hand back either kind of row view, so the type check above decides
                // whether it can be reused.
                view = convertView;
            }
            else {
                view = new ContactView(context);
            }

            // Example: list position 1 shows contacts.get(0).
            final Contact contact = contacts.get(position - 1); // car on a l'intro en position 0.
            ((ContactView)view).setData(contact);
        }

        return view;
    }

    public void setData(List<Contact> contacts) {
        // The list is kept by reference and the attached list view is told to redraw.
        this.contacts = contacts;
        notifyDataSetChanged();
    }

}
