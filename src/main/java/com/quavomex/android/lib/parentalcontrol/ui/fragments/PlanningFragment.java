/*
 * Shows a weekly planning as one list row per day plus a week total, and lets the user edit each
 * day's maximum and the week maximum through dialogs. setPlanning stores the Slots, fills the week
 * text and the SlotItemAdapter, and resizes the ListView. It can run before onCreateView, which
 * then replays it once the views exist. Dialog edits go into the adapter or the Slots, then
 * commitSlotItems rebuilds the Slots item map from the adapter's items and reports it through the
 * listener attached by the base class. Day clicks and the essentials button are only forwarded to
 * that listener.
 */
package com.quavomex.android.lib.parentalcontrol.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.arsnova.utils.info.TimeUtil;
import com.android.arsnova.utils.stats.SlotItem;
import com.android.arsnova.utils.stats.Slots;
import com.quavomex.android.lib.parentalcontrol.R;
import com.quavomex.android.lib.parentalcontrol.ui.adapters.SlotItemAdapter;
import com.quavomex.android.lib.parentalcontrol.ui.dialogs.PlanningMaxDayDialogFragment;
import com.quavomex.android.lib.parentalcontrol.ui.dialogs.PlanningMaxWeekDialogFragment;
import com.quavomex.android.lib.parentalcontrol.ui.dialogs.PlanningSlotDialogFragment;
import com.quavomex.android.lib.parentalcontrol.utils.SlotItemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Fragment to display and edit a planning.
 */
public class PlanningFragment extends PlanningFragmentBase implements AdapterView.OnItemClickListener, SlotItemAdapter.OnItemMaxClickListener, View.OnClickListener {

    /**
     * Planning last passed to setPlanning. It is null until then, and the click handlers and
     * commitSlotItems all read this same object.
     */
    private Slots slots;


    /**
     * Created in onCreateView, so it is null before the view exists; each handler checks it before
     * use.
     */
    private SlotItemAdapter slotAdapter;
    private TextView        weekMaxText;
    private ListView        daysList;

    public static PlanningFragment newInstance() {
        return new PlanningFragment();
    }

    /**
     * OnClick in a day max display button<br>
     * Will display a time control dialog so the user may set the desired max
     *
     * @param slotItem Related slotItem
     */
    @Override
    public void onItemMaxClickListener(SlotItem slotItem) {
        if (slotItem == null)
            return;
        // The localized day name is formatted into a string resource to make the title. When the
        // fragment is not added, the format string is empty and so is the title.
        String dayLocalized = TimeUtil.getDayStringLocalizedFromInt(SlotItemUtils.getDayFromSlot(slotItem));
        String dialogTitle = String.format(isAdded() ? getString(R.string.fragment_planning_max_day_dialog_title) : "", dayLocalized);
        PlanningMaxDayDialogFragment dialog = PlanningMaxDayDialogFragment.newInstance(slotItem.getQuotaDaySeconds(), dialogTitle);
        dialog.setListener(new PlanningMaxDayDialogFragment.PlanningMaxDialogFragmentListener() {
            @Override
            public void onMaxTimeValidated(int quotaSeconds) {
                // The SlotItem is changed and pushed into the adapter first, so commitSlotItems,
                // which reads the adapter's items, picks up the new quota.
                if (slotAdapter != null) {
                    slotItem.setQuotaDaySeconds(quotaSeconds);
                    slotAdapter.updateSlotItem(slotItem);
                    commitSlotItems();
                }
            }
        });
        dialog.show(getActivity().getFragmentManager(), PlanningMaxDayDialogFragment.TAG);
    }

    /**
     * OnClick on a day value display button<br>
     * Will notify onDayClick
     *
     * @param position Position of the clicked day in the adapter
     * @see PlanningFragmentBase.PlanningFragmentListener
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (slotAdapter != null) {
            // The position indexes the adapter list, which holds the Slots map values in the order
            // the map returned them.
            SlotItem slotItem = (SlotItem) slotAdapter.getItem(position);
            if (mPlanningListener != null)
                mPlanningListener.onDayClick(slotItem, slots);
        }
    }

    /**
     * On view layout created
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_planning, container, false);
        result.findViewById(R.id.fragment_planning_week_max).setOnClickListener(this);
        weekMaxText = (TextView) result.findViewById(R.id.fragment_planning_week_max_text);
        slotAdapter = new SlotItemAdapter(getActivity());
        slotAdapter.setOnItemMaxClickListener(this);
        daysList = (ListView) result.findViewById(R.id.fragment_planning_days);
        daysList.setAdapter(slotAdapter);
        daysList.setOnItemClickListener(this);
        result.findViewById(R.id.fragment_planning_essentials).setOnClickListener(this);
        // setPlanning may have been called before the view existed, when it could only store
        // slots, so it is replayed here to fill the new views.
        if (slots != null)
            setPlanning(slots);

        return result;
    }

    /**
     * OnClick listener
     *
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fragment_planning_week_max) {
            // Nothing to edit until setPlanning has received a non-null Slots.
            if (slots == null)
                return;
            // The dialog opens on the current Slots-level week quota.
            PlanningMaxWeekDialogFragment dialog = PlanningMaxWeekDialogFragment.newInstance(slots.getQuotaWeekSeconds(),
                    isAdded() ? getString(R.string.fragment_planning_item_week_max) : "");
            dialog.show(getActivity().getFragmentManager(), PlanningMaxWeekDialogFragment.TAG);
            dialog.setListener(new PlanningMaxWeekDialogFragment.PlanningMaxWeekDialogFragmentListener() {
                @Override
                public void onMaxTimeValidated(int quotaSeconds) {
                    if (slots != null) {
                        slots.setQuotaWeekSeconds(quotaSeconds);
                        // Re-running setPlanning refreshes the week text before the listener hears
                        // of the change.
                        setPlanning(slots);
                        commitSlotItems();
                    }
                }
            });
        } else if (v.getId() == R.id.fragment_planning_essentials) {
            if (mPlanningListener != null)
                mPlanningListener.onEssentialAppsRequested();
        }
    }

    @Override
    public void setPlanning(Slots slots) {
        this.slots = slots;
        if (this.slots != null && weekMaxText != null) {
            String hourText = isAdded() ? getString(R.string.global_hour_short) : "";
            String minuteText = isAdded() ? getString(R.string.global_minute_short) : "";
            weekMaxText.setText(TimeUtil.getHumanReadableDurationFromSeconds(this.slots.getQuotaWeekSeconds(), hourText, minuteText));
        }
        if (slotAdapter != null && slots != null && slots.getSlotsItems() != null) {
            // Rows follow whatever order the map yields its values in.
            ArrayList<SlotItem> itemsList = new ArrayList<>(slots.getSlotsItems().values());
            slotAdapter.setSlotItems(itemsList);
            // Makes the ListView as tall as all its rows; see setListViewHeightBasedOnChildren.
            if (daysList != null)
                setListViewHeightBasedOnChildren(daysList);
        }
    }

    /**
     * Workaround for Expand ListView height to the items height
     *
     * @param listView ListView to Expand
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // Sums the measured heights of all rows plus the dividers and sets that as the ListView's
        // layout height, so every row is laid out at once instead of scrolling inside the list.
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null)
            return;

        View parent = (View) listView.getParent();
        // Before the first layout the list width is 0, so the parent's width minus its left and
        // right padding is used instead. If that is still 0 or less, the spec becomes UNSPECIFIED.
        int width = listView.getWidth() > 0 ? listView.getWidth() : parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width,
                width > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
        View listItem = null;
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // A single row view is passed back into getView for every position, so at most one
            // view is inflated for measuring.
            listItem = adapter.getView(i, listItem, listView);
            if (i == 0)
                listItem.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

            // A height spec of 0 is UNSPECIFIED with size 0, so each row takes its natural height.
            listItem.measure(widthMeasureSpec, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows. For example, 7 rows of 48 px with a 1 px divider give
        // 336 + 6 = 342.
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }


    /**
     * Notify planning changed
     */
    private void commitSlotItems() {
        // Does nothing when no listener is attached or the adapter holds no items.
        if (mPlanningListener != null && slotAdapter != null && slotAdapter.getSlotItems() != null) {
            Map<String, SlotItem> slotsMap = new HashMap<>();
            for (SlotItem slotItem : slotAdapter.getSlotItems())
                slotsMap.put(slotItem.getDayId(), slotItem);
            // The rebuilt map replaces the Slots items, so the Slots handed to the listener
            // matches what the list shows.
            slots.setSlotsItems(slotsMap);
            mPlanningListener.onPlanningChanged(slots);
        }
    }
}
