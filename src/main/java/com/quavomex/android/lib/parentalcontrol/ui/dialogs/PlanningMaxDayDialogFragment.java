/*
 * Lets the user pick a daily maximum as hours and minutes in a SlotPicker, and reports it in
 * seconds to the registered listener on OK. newInstance splits the starting duration into the
 * hours and minutes fields. The picker writes every change back to those fields, and the OK
 * handler rebuilds seconds from them. Title and time live in fields rather than in arguments, and
 * retaining the instance keeps them across configuration changes.
 */
package com.quavomex.android.lib.parentalcontrol.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.quavomex.android.lib.parentalcontrol.R;
import com.quavomex.android.lib.parentalcontrol.ui.views.SlotPicker;

public class PlanningMaxDayDialogFragment extends DialogFragment {

    public static final String TAG = PlanningMaxDayDialogFragment.class.getSimpleName();

    private PlanningMaxDialogFragmentListener listener;
    private String title;
    /**
     * The currently picked time, seeded by setDuration and updated live by the picker. Cancel does
     * not restore it, so the last picked values stay in place.
     */
    private int hours, minutes;

    public PlanningMaxDayDialogFragment() {
    }

    /**
     * Splits seconds into whole hours and leftover minutes, dropping any leftover seconds.
     * Example: 5430 gives 1 hour and 30 minutes, losing 30 seconds.
     */
    private void setDuration(int duration) {
        hours = duration / 3600;
        minutes = (duration % 3600) / 60;
    }

    private void setDialogTitle(String title) {
        this.title = title;
    }

    public static PlanningMaxDayDialogFragment newInstance(int duration, String title) {
        PlanningMaxDayDialogFragment f = new PlanningMaxDayDialogFragment();
        f.setDuration(duration);
        f.setDialogTitle(title);
        return f;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialogInterface, final int i) {
                                if (listener != null) {
                                    // Rebuilds seconds from the picked fields, so 1 hour and 30
                                    // minutes gives 5400.
                                    listener.onMaxTimeValidated(hours * 3600 + minutes * 60);
                                }
                            }
                        }
                )
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialogInterface, final int i) {
                                dialogInterface.dismiss();
                            }
                        }
                );

        final LayoutInflater inflater = this.getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_fragment_planning_max, null);

        SlotPicker picker = (SlotPicker) view.findViewById(R.id.dialog_fragment_max_time);
        // Seeds the picker from the fields, so what it shows matches what OK sends if the user
        // changes nothing.
        picker.setTime(hours, minutes);
        picker.setTitle(null);
        picker.setSlotPickerListener(new SlotPicker.SlotPickerListener() {
            @Override
            public void onTimeChanged(int hour, int minute) {
                hours = hour;
                minutes = minute;
            }
        });
        builder.setView(view);

        return builder.create();
    }

    public void setListener(final PlanningMaxDialogFragmentListener l) {
        this.listener = l;
    }

    /**
    * Receives the chosen maximum time, in seconds, when the dialog is confirmed.
    */
    public interface PlanningMaxDialogFragmentListener {
        void onMaxTimeValidated(final int maxTime);
    }

}
