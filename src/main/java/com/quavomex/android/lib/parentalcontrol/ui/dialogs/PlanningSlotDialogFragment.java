package com.quavomex.android.lib.parentalcontrol.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.android.arsnova.utils.stats.StartDuration;
import com.quavomex.android.lib.parentalcontrol.R;
import com.quavomex.android.lib.parentalcontrol.ui.views.SlotPicker;

/**
 * Edits one time slot: a start and an end time, returned as a StartDuration (start hour and
 * minute, duration in seconds). The end must come after the start, 24:00 at most.
 */
public class PlanningSlotDialogFragment extends DialogFragment {

    public static final String TAG = PlanningSlotDialogFragment.class.getSimpleName();

    private PlanningSlotDialogFragmentListener listener;
    private String title;
    private int startHour, startMinute;
    private int endHour, endMinute;

    public PlanningSlotDialogFragment() {
    }

    /**
     * With no initial slot the dialog offers the whole day, 00:00 to 24:00.
     */
    private void setStartDuration(StartDuration startDuration) {
        if (startDuration == null) {
            startHour = 0;
            startMinute = 0;
            endHour = 24;
            endMinute = 0;
        } else {
            startHour = startDuration.getStartHour();
            startMinute = startDuration.getStartMinute();
            int end = startDuration.getStartSeconds() + startDuration.getDuration();
            endHour = end / 3600;
            endMinute = (end % 3600) / 60;
            // 24:00 is the last time the picker offers.
            if (endHour > 24 || (endHour == 24 && endMinute > 0)) {
                endHour = 24;
                endMinute = 0;
            }
        }
    }

    private void setDialogTitle(String title) {
        this.title = title;
    }

    public static PlanningSlotDialogFragment newInstance(StartDuration startDuration, String title) {
        PlanningSlotDialogFragment f = new PlanningSlotDialogFragment();
        f.setStartDuration(startDuration);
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
                                int duration = (endHour * 3600 + endMinute * 60) - (startHour * 3600 + startMinute * 60);
                                if (duration <= 0) {
                                    if (getActivity() != null) {
                                        Toast.makeText(getActivity(), R.string.lib_dialog_planning_slot_error, Toast.LENGTH_LONG).show();
                                    }
                                    return;
                                }
                                if (listener != null) {
                                    StartDuration startDuration = new StartDuration();
                                    startDuration.setStartHour(startHour);
                                    startDuration.setStartMinute(startMinute);
                                    startDuration.setDuration(duration);
                                    listener.onSlotValidated(startDuration);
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
        final View view = inflater.inflate(R.layout.lib_dialog_fragment_planning_slot, null);

        SlotPicker startPicker = (SlotPicker) view.findViewById(R.id.lib_dialog_planning_slot_start);
        startPicker.setTime(startHour, startMinute);
        startPicker.setTitle(getActivity().getString(R.string.lib_dialog_planning_slot_start));
        startPicker.setSlotPickerListener(new SlotPicker.SlotPickerListener() {
            @Override
            public void onTimeChanged(int hour, int minute) {
                startHour = hour;
                startMinute = minute;
            }
        });

        SlotPicker endPicker = (SlotPicker) view.findViewById(R.id.lib_dialog_planning_slot_end);
        endPicker.setTime(endHour, endMinute);
        endPicker.setTitle(getActivity().getString(R.string.lib_dialog_planning_slot_end));
        endPicker.setSlotPickerListener(new SlotPicker.SlotPickerListener() {
            @Override
            public void onTimeChanged(int hour, int minute) {
                endHour = hour;
                endMinute = minute;
            }
        });
        builder.setView(view);

        return builder.create();
    }

    public void setListener(final PlanningSlotDialogFragmentListener l) {
        this.listener = l;
    }

    /**
     * Receives the slot when the dialog is confirmed with an end after the start.
     */
    public interface PlanningSlotDialogFragmentListener {
        void onSlotValidated(final StartDuration startDuration);
    }

}
