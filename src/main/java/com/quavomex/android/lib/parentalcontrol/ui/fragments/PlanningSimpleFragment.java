/*
 * Shows a weekly planning as presets instead of per-day rows: one time slot for week days, one for
 * the weekend, one daily maximum applied to every day, a week maximum, and a toggle choosing which
 * pair of days forms the weekend. Displayed values come from the "J1" item (week-day slot and
 * daily max), the "J6" item (weekend slot) and the Slots week quota. Each dialog's validation
 * writes the chosen value into several day items of the shared Slots, refreshes the views through
 * setPlanning, and reports the Slots through notifyPlanningChanged to the listener set by the base
 * class. The toggle decides whether "J5" or "J7" follows the week-day slot, with the other
 * following the weekend slot.
 */
package com.quavomex.android.lib.parentalcontrol.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.arsnova.utils.info.TimeUtil;
import com.android.arsnova.utils.stats.SlotItem;
import com.android.arsnova.utils.stats.Slots;
import com.android.arsnova.utils.stats.StartDuration;
import com.quavomex.android.lib.parentalcontrol.R;
import com.quavomex.android.lib.parentalcontrol.ui.dialogs.PlanningMaxDayDialogFragment;
import com.quavomex.android.lib.parentalcontrol.ui.dialogs.PlanningMaxWeekDialogFragment;
import com.quavomex.android.lib.parentalcontrol.ui.dialogs.PlanningSlotDialogFragment;
import com.quavomex.android.lib.parentalcontrol.ui.views.ToggleDayView;
import com.quavomex.android.lib.parentalcontrol.utils.SlotUtils;

/**
 * Simpler Fragment to display and edit a planning.
 * Instead of a list of days, it consists in a list of presets
 */
public class PlanningSimpleFragment extends PlanningFragmentBase implements View.OnClickListener, ToggleDayView.ToggleClickListener {
    /**
     * Planning given to setPlanning. The click handlers and onToggleClick edit it in place, so the
     * listener receives this same object after each change.
     */
    private Slots slots;

    private TextView        weekDayText;
    private TextView        weekEndText;
    private TextView        weekMaxText;
    private TextView        dayMaxText;
    /**
     * Selection 0 pairs "J5" with the weekend slot and gives "J7" the week-day slot; selection 1
     * does the reverse, as applied by the click handlers and onToggleClick.
     */
    private ToggleDayView   weekendToggle;

    public static PlanningSimpleFragment newInstance() {
        return new PlanningSimpleFragment();
    }

    /**
     * OnClick listener
     *
     */
    @Override
    public void onClick(View v) {
        // Nothing to edit until setPlanning has received a non-null Slots.
        if (slots == null)
            return;
        // The slot dialog is seeded with the first StartDuration of "J1". If that item is missing
        // or has no entry, no dialog opens.
        if (v.getId() == R.id.fragment_planning_simple_week_day_slot) {
            // Get the saved StartDuration fot the slot for Monday
            SlotItem slotItem = slots.getSlotsItems().get("J1");
            if (slotItem != null && slotItem.getStartDurations() != null && !slotItem.getStartDurations().isEmpty()) {
                PlanningSlotDialogFragment dialog = PlanningSlotDialogFragment.newInstance(slotItem.getStartDurations().get(0),
                        isAdded() ? getString(R.string.fragment_planning_simple_item_week_days) : "");
                if (getActivity() != null)
                    dialog.show(getActivity().getFragmentManager(), PlanningSlotDialogFragment.TAG);
                dialog.setListener(new PlanningSlotDialogFragment.PlanningSlotDialogFragmentListener() {
                    @Override
                    public void onSlotValidated(StartDuration startDuration) {
                        // Set common slot for week days
                        slots.getSlotsItems().get("J1").getStartDurations().clear();
                        // "J1" to "J4" each get their own copy made with the StartDuration copy
                        // constructor, leaving each list with exactly one entry.
                        slots.getSlotsItems().get("J1").getStartDurations().add(new StartDuration(startDuration));
                        slots.getSlotsItems().get("J2").getStartDurations().clear();
                        slots.getSlotsItems().get("J2").getStartDurations().add(new StartDuration(startDuration));
                        slots.getSlotsItems().get("J3").getStartDurations().clear();
                        slots.getSlotsItems().get("J3").getStartDurations().add(new StartDuration(startDuration));
                        slots.getSlotsItems().get("J4").getStartDurations().clear();
                        slots.getSlotsItems().get("J4").getStartDurations().add(new StartDuration(startDuration));
                        // Set friday or sunday slot, depending on weekend config
                        if (weekendToggle != null && weekendToggle.getSelectedItem() == 0) {
                            // friday saturday config
                            slots.getSlotsItems().get("J7").getStartDurations().clear();
                            // With toggle selection 0, "J7" counts as a week day and takes the
                            // week-day slot; otherwise, including when there is no toggle, "J5"
                            // does.
                            slots.getSlotsItems().get("J7").getStartDurations().add(new StartDuration(startDuration));
                        } else {
                            // saturday sunday config
                            slots.getSlotsItems().get("J5").getStartDurations().clear();
                            slots.getSlotsItems().get("J5").getStartDurations().add(new StartDuration(startDuration));
                        }
                        // setPlanning refreshes the texts before the listener is told.
                        setPlanning(slots);
                        notifyPlanningChanged();
                    }
                });
            }
        } else if (v.getId() == R.id.fragment_planning_simple_week_end_slot) {
            // Get the saved StartDuration fot the slot for Saturday
            SlotItem slotItem = slots.getSlotsItems().get("J6");
            // The weekend dialog is seeded with the first StartDuration of "J6". Nothing opens if
            // that item is missing or empty.
            if (slotItem != null && slotItem.getStartDurations() != null && !slotItem.getStartDurations().isEmpty()) {
                PlanningSlotDialogFragment dialog = PlanningSlotDialogFragment.newInstance(slotItem.getStartDurations().get(0),
                        isAdded() ? getString(R.string.fragment_planning_simple_item_week_end) : "");
                dialog.setListener(new PlanningSlotDialogFragment.PlanningSlotDialogFragmentListener() {
                    @Override
                    public void onSlotValidated(StartDuration startDuration) {
                        // Set Saturday and friday/sunday slot, depending on weekend config
                        slots.getSlotsItems().get("J6").getStartDurations().clear();
                        slots.getSlotsItems().get("J6").getStartDurations().add(startDuration);
                        if (weekendToggle != null && weekendToggle.getSelectedItem() == 0) {
                            // friday saturday config
                            slots.getSlotsItems().get("J5").getStartDurations().clear();
                            // With toggle selection 0, "J5" joins "J6" as the weekend; otherwise
                            // "J7" does.
                            slots.getSlotsItems().get("J5").getStartDurations().add(startDuration);
                        } else {
                            // saturday sunday config
                            slots.getSlotsItems().get("J7").getStartDurations().clear();
                            slots.getSlotsItems().get("J7").getStartDurations().add(startDuration);
                        }
                        setPlanning(slots);
                        notifyPlanningChanged();
                    }
                });
                // Without an activity the dialog is built and given its listener but never shown.
                if (getActivity() != null)
                    dialog.show(getActivity().getFragmentManager(), PlanningSlotDialogFragment.TAG);
            }
        } else if (v.getId() == R.id.fragment_planning_simple_week_max) {
            // Display dialog for week max
            PlanningMaxWeekDialogFragment dialog = PlanningMaxWeekDialogFragment.newInstance(slots.getQuotaWeekSeconds(),
                    isAdded() ? getString(R.string.fragment_planning_simple_item_week_max) : "");
            // The dialog is shown only when the fragment has an activity; its listener is attached
            // right after.
            if (getActivity() != null)
                dialog.show(getActivity().getFragmentManager(), PlanningMaxWeekDialogFragment.TAG);
            dialog.setListener(new PlanningMaxWeekDialogFragment.PlanningMaxWeekDialogFragmentListener() {
                @Override
                public void onMaxTimeValidated(int quotaSeconds) {
                    if (slots != null) {
                        // The week quota is stored on the Slots itself, not on any day item.
                        slots.setQuotaWeekSeconds(quotaSeconds);
                        setPlanning(slots);
                        notifyPlanningChanged();
                    }
                }
            });
        } else if (v.getId() == R.id.fragment_planning_simple_day_max) {
            // Display dialog for day max
            PlanningMaxDayDialogFragment dialog = PlanningMaxDayDialogFragment.newInstance(slots.getSlotsItems().get("J1").getQuotaDaySeconds(),
                    isAdded() ? getString(R.string.fragment_planning_simple_item_day_max) : "");
            // The dialog starts from the daily quota of "J1", the value this fragment shows as the
            // daily max.
            if (getActivity() != null)
                dialog.show(getActivity().getFragmentManager(), PlanningMaxDayDialogFragment.TAG);
            dialog.setListener(new PlanningMaxDayDialogFragment.PlanningMaxDialogFragmentListener() {
                @Override
                public void onMaxTimeValidated(int quotaSeconds) {
                    // Set common max day value for all days
                    slots.getSlotsItems().get("J1").setQuotaDaySeconds(quotaSeconds);
                    slots.getSlotsItems().get("J2").setQuotaDaySeconds(quotaSeconds);
                    slots.getSlotsItems().get("J3").setQuotaDaySeconds(quotaSeconds);
                    slots.getSlotsItems().get("J4").setQuotaDaySeconds(quotaSeconds);
                    slots.getSlotsItems().get("J5").setQuotaDaySeconds(quotaSeconds);
                    slots.getSlotsItems().get("J6").setQuotaDaySeconds(quotaSeconds);
                    slots.getSlotsItems().get("J7").setQuotaDaySeconds(quotaSeconds);
                    // All seven items "J1" to "J7" now hold the same quota; setPlanning shows it
                    // by reading "J1".
                    setPlanning(slots);
                    notifyPlanningChanged();
                }
            });
        } else if (v.getId() == R.id.fragment_planning_simple_essentials) {
            // Notify parent activity that essential app button is clicked
            if (mPlanningListener != null)
                mPlanningListener.onEssentialAppsRequested();
        }
    }

    /**
     * On view layout created
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound only here, so every view field is null before, which is why setPlanning
        // checks each one.
        View result = inflater.inflate(R.layout.fragment_planning_simple, container, false);
        result.findViewById(R.id.fragment_planning_simple_week_day_slot).setOnClickListener(this);
        result.findViewById(R.id.fragment_planning_simple_week_end_slot).setOnClickListener(this);
        result.findViewById(R.id.fragment_planning_simple_week_max).setOnClickListener(this);
        result.findViewById(R.id.fragment_planning_simple_day_max).setOnClickListener(this);
        weekDayText = (TextView) result.findViewById(R.id.fragment_planning_simple_week_day_text);
        weekEndText = (TextView) result.findViewById(R.id.fragment_planning_simple_week_end_text);
        weekMaxText = (TextView) result.findViewById(R.id.fragment_planning_simple_week_max_text);
        dayMaxText = (TextView) result.findViewById(R.id.fragment_planning_simple_day_max_text);
        weekendToggle = (ToggleDayView) result.findViewById(R.id.fragment_planning_simple_weekend_toggle);
        weekendToggle.setToggleClickListener(this);
        // Toggle labels are TimeUtil short day names for days 5 and 6, then 6 and 7, each joined
        // by a hyphen. They label selections 0 and 1.
        weekendToggle.setText(TimeUtil.getSmallDayStringLocalizedFromInt(5) + "-" + TimeUtil.getSmallDayStringLocalizedFromInt(6),
                TimeUtil.getSmallDayStringLocalizedFromInt(6) + "-" + TimeUtil.getSmallDayStringLocalizedFromInt(7));
        result.findViewById(R.id.fragment_planning_simple_essentials).setOnClickListener(this);
        // Replays a planning that arrived before the view existed.
        if (slots != null)
            setPlanning(slots);

        return result;
    }

    /**
     * The planning changes if the user clicked on another weekend toggle button
     *
     * @param selected int referencing toggle selected
     */
    @Override
    public void onToggleClick(int selected) {
        StartDuration startDuration = null;
        StartDuration startDuration2 = null;
        // Selection 0 gives "J5" the first StartDuration of "J6" and "J7" that of "J1"; selection
        // 1 swaps them. Any other value leaves both null, so no item changes but the listener is
        // still notified.
        switch (selected) {
            case 0:
                // Friday saturday weekend: friday takes the weekend StartDuration
                startDuration = slots.getSlotsItems().get("J6").getStartDurations().get(0);
                // Sunday takes the week day StartDuration
                startDuration2 = slots.getSlotsItems().get("J1").getStartDurations().get(0);
                break;
            case 1:
                // Saturday sunday weekend: friday takes the week day StartDuration
                startDuration = slots.getSlotsItems().get("J1").getStartDurations().get(0);
                // Sunday takes the weekend StartDuration
                startDuration2 = slots.getSlotsItems().get("J6").getStartDurations().get(0);
                break;
        }

        // Set the List to contains saved startDuration values, depending on the weekend configuration
        if (startDuration != null && startDuration2 != null) {
            // "J5" and "J7" are each left with exactly one entry.
            slots.getSlotsItems().get("J5").getStartDurations().clear();
            slots.getSlotsItems().get("J5").getStartDurations().add(startDuration);
            slots.getSlotsItems().get("J7").getStartDurations().clear();
            slots.getSlotsItems().get("J7").getStartDurations().add(startDuration2);
        }
        // setPlanning is not rerun here: the toggle already shows the new selection, and the texts
        // come from "J1" and "J6", which this method does not change.
        notifyPlanningChanged();
    }

    @Override
    public void setPlanning(Slots slots) {
        this.slots = slots;
        if (this.slots != null) {
            if (weekendToggle != null) {
                // The toggle is set to 1 when SlotUtils.isSaturdaySundayConfig reports true for
                // these Slots, otherwise to 0.
                weekendToggle.setSelectedItem(SlotUtils.isSaturdaySundayConfig(this.slots) ? 1 : 0);
            }
            if (slots.getSlotsItems() != null) {
                // Only "J1" and "J6" are read for display; the preset edits keep the other days in
                // step with them.
                SlotItem dayItem = slots.getSlotsItems().get("J1");
                SlotItem weekendItem = slots.getSlotsItems().get("J6");
                if (dayItem != null) {
                    if (dayMaxText != null) {
                        String hourText = isAdded() ? getString(R.string.global_hour_short) : "";
                        String minuteText = isAdded() ? getString(R.string.global_minute_short) : "";
                        dayMaxText.setText(TimeUtil.getHumanReadableDurationFromSeconds(dayItem.getQuotaDaySeconds(), hourText, minuteText));
                    }
                    if (weekDayText != null && dayItem.getStartDurations() != null && !dayItem.getStartDurations().isEmpty()) {
                        StartDuration startDuration = dayItem.getStartDurations().get(0);
                        int startTime = startDuration.getStartSeconds();
                        // The end time is start plus duration, both in seconds. For example, a
                        // start of 28800 with a duration of 3600 gives 32400, and each value is
                        // then formatted by TimeUtil.
                        int stopTime = startDuration.getStartSeconds() + startDuration.getDuration();
                        weekDayText.setText(TimeUtil.getHumanReadableTimeFromSeconds(startTime) + " - " + TimeUtil.getHumanReadableTimeFromSeconds(stopTime));
                    }
                }
                // The weekend text is set only when "J6" has at least one StartDuration; otherwise
                // the previous text stays.
                if (weekendItem != null && weekEndText != null && weekendItem.getStartDurations() != null && !weekendItem.getStartDurations().isEmpty()) {
                    StartDuration startDuration = weekendItem.getStartDurations().get(0);
                    int startTime = startDuration.getStartSeconds();
                    int stopTime = startDuration.getStartSeconds() + startDuration.getDuration();
                    weekEndText.setText(TimeUtil.getHumanReadableTimeFromSeconds(startTime) + " - " + TimeUtil.getHumanReadableTimeFromSeconds(stopTime));
                }
            }
            // Shows the Slots-level week quota; the hour and minute unit strings are empty when
            // the fragment is not added.
            if (weekMaxText != null)
                weekMaxText.setText(TimeUtil.getHumanReadableDurationFromSeconds(this.slots.getQuotaWeekSeconds(), isAdded() ? getString(R.string.global_hour_short) : "", isAdded() ? getString(R.string.global_minute_short) : ""));
        }
    }

    /**
     * Notify planning changed
     */
    private void notifyPlanningChanged() {
        // With no listener attached, before onAttach or after onDetach, edits stay only in the
        // local Slots.
        if (mPlanningListener != null)
            mPlanningListener.onPlanningChanged(slots);
    }
}
