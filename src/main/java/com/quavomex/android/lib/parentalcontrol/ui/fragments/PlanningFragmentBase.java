package com.quavomex.android.lib.parentalcontrol.ui.fragments;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.android.arsnova.utils.stats.SlotItem;
import com.android.arsnova.utils.stats.Slots;

/**
 * Abstract class for Fragments which display Slots
 */
public abstract class PlanningFragmentBase extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach. Callers must null-check it because events can
     * arrive while the fragment is detached.
     */
    protected PlanningFragmentListener mPlanningListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement PlanningFragmentListener; otherwise attaching fails
        // with a ClassCastException naming the activity.
        try {
            mPlanningListener = (PlanningFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement PlanningFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that no further events reach an activity the fragment has left.
        mPlanningListener = null;
    }

    /**
     * May be called before the view exists; both subclasses keep the Slots and render it once
     * their views are created.
     */
    abstract public void setPlanning(Slots slots);

    /**
     * Interface to notify event to the parent activity or fragment
     */
    public interface PlanningFragmentListener {
        /**
         * Notify the parent activity when the planning changes (days or planning itself)
         *
         * @param slots The new Slots modified
         */
        void onPlanningChanged(Slots slots);

        /**
         * Notify a day is clicked
         *
         * @param slotItem The linked SlotItem of the clicked day
         * @param slots    The linked Slots, in case there are some changes that should be reported at
         *                 Slots level
         */
        void onDayClick(SlotItem slotItem, Slots slots);

        /**
         * Notifies that the essential apps have been requested
         */
        void onEssentialAppsRequested();
    }
}
