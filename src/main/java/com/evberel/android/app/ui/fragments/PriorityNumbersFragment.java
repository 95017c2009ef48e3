/*
 * Shows a list of contacts under a two-tab bar and hands user actions to the hosting activity,
 * which must implement PriorityNumbersFragmentListener. Selecting a tab hides the list and asks
 * the listener to load that tab's contacts. The host later pushes the result back through
 * setContactsList, which fills the adapter, decides whether the tabs stay visible and shows the
 * list again. Tapping a row forwards the matching Contact to the listener's onCall.
 */
package com.evberel.android.app.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.quavomex.android.lib.parentalcontrol.model.Contact;
import com.google.android.material.tabs.TabLayout;
import com.evberel.android.app.R;
import com.evberel.android.app.ui.adapters.ContactAdapter;

import java.util.List;

public class PriorityNumbersFragment extends Fragment implements AdapterView.OnItemClickListener, TabLayout.OnTabSelectedListener {

    private PriorityNumbersFragmentListener listener;
    private ContactAdapter adapter;
    private ListView contactsList;

    private TabLayout tabLayout;

    public PriorityNumbersFragment() {
        super();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The cast fails with a ClassCastException when the host does not implement the
            // listener interface, so attaching to such an activity stops with an exception.
            listener = (PriorityNumbersFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement AppRequestFragmentListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_priority_numbers, container, false);

        contactsList = (ListView) v.findViewById(R.id.fragment_priority_numbers_contacts_list);
        contactsList.setOnItemClickListener(this);

        // The adapter is only created when an activity is present; the click handler and
        // setContactsList both check it for null.
        if(getActivity() != null) {
            adapter = new ContactAdapter(getActivity());
        }
        contactsList.setAdapter(adapter);
        contactsList.setVisibility(View.GONE);

        tabLayout = (TabLayout) v.findViewById(R.id.fragment_priority_numbers_tab);
        tabLayout.addOnTabSelectedListener(this);

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(adapter == null || listener == null) {
            return;
        }

        // The clicked row position is reduced by one before reading the adapter, so row 1 yields
        // adapter item 0.
        listener.onCall((Contact) adapter.getItem((position - 1)));
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Positions other than 0 and 1 do nothing; each handled tab hides the list until
        // setContactsList shows it again.
        switch (tab.getPosition()) {
            case 0:
                contactsList.setVisibility(View.GONE);
                listener.loadPerso();
            break;
            case 1:
                contactsList.setVisibility(View.GONE);
                listener.loadEmergency();
                break;
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    public void setContactsList(List<Contact> list) {
        // Delegates with preserveTabs false, so an empty list also asks the listener for the
        // emergency contacts.
        this.setContactsList(list, false);
    }

    public void setContactsList(List<Contact> list, boolean preserveTabs) {
        if(adapter != null) {
            adapter.setData(list);
        }

        // A null or empty list hides the tab bar and, unless preserveTabs is set, calls
        // loadEmergency; a non-empty list shows the tabs only when preserveTabs is false and
        // leaves their visibility alone otherwise.
        if(list == null || list.isEmpty()) {
            if(tabLayout != null) tabLayout.setVisibility(View.GONE);
            if(listener != null && !preserveTabs) listener.loadEmergency();
        } else if(tabLayout != null && !preserveTabs) {
            tabLayout.setVisibility(View.VISIBLE);
        }

        // The list is made visible in every case, including after an empty update.
        if(contactsList != null) {
            contactsList.setVisibility(View.VISIBLE);
        }
    }

    public interface PriorityNumbersFragmentListener {
        void loadPerso();
        void loadEmergency();
        void onCall(Contact contact);
    }
}
