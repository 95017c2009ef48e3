/*
 * Edits one day's planning: the start/duration entries of a SlotItem, shown through a
 * StartDurationAdapter. Entries can be added from the floating button, the options menu or the
 * action mode, edited by tapping a row, and deleted from a row's delete button or the multi-select
 * action. Each of these changes the adapter first and then calls saveStartDurations, which copies
 * the adapter's entries back into the slot and hands the slot to the host activity via
 * PlanningDayFragmentListener. A long press or the edit menu item puts the list into modal
 * multi-choice mode and the adapter into edit mode; ending the action mode switches both back.
 */
package com.quavomex.android.lib.parentalcontrol.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.android.arsnova.utils.stats.SlotItem;
import com.android.arsnova.utils.stats.StartDuration;
import com.quavomex.android.lib.parentalcontrol.R;
import com.quavomex.android.lib.parentalcontrol.ui.adapters.StartDurationAdapter;
import com.quavomex.android.lib.parentalcontrol.ui.dialogs.PlanningSlotDialogFragment;
import com.getbase.floatingactionbutton.FloatingActionButton;

public class PlanningDayFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, AbsListView.MultiChoiceModeListener, StartDurationAdapter.OnItemDeleteClickListener {

    private ListView listView;

    /**
     * The day being edited; it is written back and reported after every change and, because the
     * fragment is retained, survives configuration changes.
     */
    private SlotItem slot;

    private StartDurationAdapter adapter;

    private PlanningDayFragmentListener listener;

    /**
     * Opens the slot dialog with no initial entry, and a validated entry is appended to the
     * adapter and saved at once. The title needs a context, so it is empty when the fragment is
     * not added; the dialog is shown only while an activity exists.
     */
    private void showAddSlotDialog() {
        PlanningSlotDialogFragment dialog = PlanningSlotDialogFragment.newInstance(null, isAdded() ? getString(R.string.fragment_planning_day_dialog_add_slot_title) : "");
        dialog.setListener(new PlanningSlotDialogFragment.PlanningSlotDialogFragmentListener() {
            @Override
            public void onSlotValidated(StartDuration startDuration) {
                adapter.addItem(startDuration);
                saveStartDurations();
            }
        });

        if (getActivity() != null) {
            dialog.show(getActivity().getFragmentManager(), PlanningSlotDialogFragment.TAG);
        }
    }

    /**
     * Does nothing when there is no slot, adapter or host listener, so changes made then live only
     * in the adapter until the next save.
     */
    private void saveStartDurations() {
        if (slot != null && adapter != null && listener != null) {
            slot.setStartDurations(adapter.getStartDurations());
            listener.onPlanningDayModified(slot);
        }
    }

    public static PlanningDayFragment newInstance(SlotItem slot) {
        PlanningDayFragment fragment = new PlanningDayFragment();
        fragment.setPlanningDay(slot);
        return fragment;
    }

    /**
     * Delete removes every checked position in one call and then saves once.
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == R.id.fragment_planning_day_multiple_action_add) {

            showAddSlotDialog();

        } else if (item.getItemId() == R.id.fragment_planning_day_multiple_action_delete) {

            adapter.removeItems(listView.getCheckedItemPositions());
            saveStartDurations();

        }
        // Finishing the mode runs onDestroyActionMode, which leaves edit mode and clears the
        // checks.
        mode.finish();// Action picked, so close the CAB
        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            listener = (PlanningDayFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement PlanningDayFragmentListener");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fragment_planning_day_add_action) {
            showAddSlotDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called with the add and edit items.
        setHasOptionsMenu(true);

        setRetainInstance(true);
    }

    /**
     * Returns true so the mode starts even when no activity is there to supply the menu.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        if (getActivity() != null) {
            // Inflate the menu; this adds items to the action bar
            MenuInflater inflater = getActivity().getMenuInflater();
            inflater.inflate(R.menu.fragment_planning_day_multiple, menu);
        }
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Inflate the menu; this adds items to the action bar
        inflater.inflate(R.menu.fragment_planning_day_normal, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // inflate layout
        View view = inflater.inflate(R.layout.fragment_planning_day, container, false);

        if (getActivity() == null) {
            return view;
        }

        // create a new adapter
        adapter = new StartDurationAdapter(getActivity());
        // if there is a slot, set data
        if (slot != null) {
            adapter.setStartDurations(slot.getStartDurations());
        }
        adapter.setOnItemDeleteClickListener(this);

        // get list view and create adapter
        listView = (ListView) view.findViewById(R.id.fragment_planning_day_start_durations);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setMultiChoiceModeListener(this);

        ((FloatingActionButton) view.findViewById(R.id.fragment_planning_day_add_action)).setOnClickListener(this);

        return view;
    }

    /**
     * The reset is posted to the list's message queue, so it runs after this callback returns. It
     * turns off the adapter's edit mode, clears every check and takes the list out of multi-choice
     * mode.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        listView.post(new Runnable() {
            @Override
            public void run() {
                adapter.setIsEditMode(false);
                listView.clearChoices();
                listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
    }

    /**
     * In multi-choice mode a tap flips the row's checked state. Otherwise it opens the slot dialog
     * on that row's entry, and a validated result replaces the entry at the same position, which
     * the final parameter lets the listener use.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        if (listView.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE_MODAL) {
            listView.setItemChecked(position, !listView.isItemChecked(position));
        } else {
            PlanningSlotDialogFragment dialog = PlanningSlotDialogFragment.newInstance((StartDuration) adapter.getItem(position), isAdded() ? getString(R.string.fragment_planning_day_dialog_edit_slot_title) : "");
            dialog.setListener(new PlanningSlotDialogFragment.PlanningSlotDialogFragmentListener() {
                @Override
                public void onSlotValidated(StartDuration startDuration) {
                    adapter.updateItem(position, startDuration);
                    saveStartDurations();
                }
            });

            if (getActivity() != null) {
                dialog.show(getActivity().getFragmentManager(), PlanningSlotDialogFragment.TAG);
            }
        }
    }

    @Override
    public void onItemDeleteClick(int position) {
        adapter.removeItem(position);
        saveStartDurations();
    }

    /**
     * The long press enters multi-choice mode with the pressed row already checked. Returning true
     * consumes the press, so no item click follows it.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setItemChecked(position, true);
        adapter.setIsEditMode(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.fragment_planning_day_normal_action_add) {

            showAddSlotDialog();

            return true;
        } else if (item.getItemId() == R.id.fragment_planning_day_normal_action_edit) {

            // Enters multi-choice mode without checking any row.
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
            adapter.setIsEditMode(true);

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Clearing before inflating keeps the items from being added twice when the mode is prepared
     * again.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        menu.clear();
        if (getActivity() != null) {
            // Inflate the menu; this adds items to the action bar
            MenuInflater inflater = getActivity().getMenuInflater();
            inflater.inflate(R.menu.fragment_planning_day_multiple, menu);
        }

        return true;
    }

    /**
     * Works before or after onCreateView: before, the slot is loaded when the adapter is created;
     * after, the adapter is refreshed at once. A null slot leaves the adapter's current entries as
     * they are.
     */
    public void setPlanningDay(SlotItem planningDay) {
        this.slot = planningDay;
        if (adapter != null && slot != null) {
            adapter.setStartDurations(slot.getStartDurations());
        }
    }

    public interface PlanningDayFragmentListener {
        void onPlanningDayModified(SlotItem planningDay);
    }
}
