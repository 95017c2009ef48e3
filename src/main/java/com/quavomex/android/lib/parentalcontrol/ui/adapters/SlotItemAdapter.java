/*
 * Backs a list view of slot items kept in case-insensitive order of their day id, with one
 * SlotItemView per row. setSlotItems supplies the list, and updateSlotItem then replaces or adds
 * entries by day id. Each change re-sorts the list and calls notifyDataSetChanged so the view
 * redraws. A press on a row's max-time control is forwarded to the registered
 * OnItemMaxClickListener with that row's item.
 */
package com.quavomex.android.lib.parentalcontrol.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.arsnova.utils.stats.SlotItem;
import com.quavomex.android.lib.parentalcontrol.ui.views.SlotItemView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SlotItemAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Null until setSlotItems is called, and every method treats null as an empty list.
     * setSlotItems keeps the caller's list itself, so sorting reorders the caller's list too.
     */
    private List<SlotItem> slotItems;
    private OnItemMaxClickListener maxClickListener;

    public SlotItemAdapter(final Context context) {
        this.context = context;
    }

    private void sortSlotItems() {
        if (slotItems == null) {
            return;
        }
        // Collections.sort is stable, so day ids that differ only in case, such as "a" and "A",
        // compare equal and keep their relative order.
        Collections.sort(slotItems, new Comparator<SlotItem>() {
            @Override
            public int compare(SlotItem item, SlotItem item2) {
                return item.getDayId().compareToIgnoreCase(item2.getDayId());
            }
        });
    }

    @Override
    public int getCount() {
        if (slotItems == null) {
            return 0;
        }
        return slotItems.size();
    }

    @Override
    public Object getItem(final int position) {
        if (slotItems == null) {
            return null;
        }
        return slotItems.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    /**
     * Returns the live list, not a copy, so changing it skips both sorting and notification.
     */
    public List<SlotItem> getSlotItems() {
        return slotItems;
    }

    @Override
    public View getView(final int position, final View object, final ViewGroup viewGroup) {
        SlotItemView view;
        if (object == null) {
            view = new SlotItemView(context);
        } else {
            view = (SlotItemView) object;
        }

        if (slotItems != null) {
            view.setData(slotItems.get(position));
            // The listener is replaced on every bind, so a recycled view reports the row it shows
            // now. The item is looked up again at click time, and the time passed by the view is
            // not used.
            view.setListener(new SlotItemView.OnMaxTimeClickListener() {
                @Override
                public void onMaxTimeClick(int time) {
                    if (maxClickListener != null) {
                        maxClickListener.onItemMaxClickListener(slotItems.get(position));
                    }
                }
            });
        }

        return view;
    }

    public void setOnItemMaxClickListener(final OnItemMaxClickListener listener) {
        this.maxClickListener = listener;
    }

    public void setSlotItems(List<SlotItem> startDurations) {
        this.slotItems = startDurations;
        sortSlotItems();
        notifyDataSetChanged();
    }

    /**
     * Update or insert a slot in the adapter.
     * @param slotItem : SlotItem
     */
    public void updateSlotItem(SlotItem slotItem) {
        if (slotItem == null) {
            return;
        }

        // Nothing is inserted until setSlotItems has supplied a list.
        if (slotItems == null) {
            return;
        }

        // Builds a new list holding the given item plus every existing item whose day id differs.
        // An item with the same day id is thereby replaced, and otherwise the new one is added.
        // Null items and items with a null day id are dropped. Example: [A, B] updated with a new
        // B gives [B(new), A], which sorting turns into [A, B(new)].
        List<SlotItem> items = new ArrayList<SlotItem>();
        items.add(slotItem);
        for (SlotItem item : slotItems) {
            if (item != null && item.getDayId() != null && !item.getDayId().equals(slotItem.getDayId())) {
                items.add(item);
            }
        }
        slotItems = items;
        sortSlotItems();
        notifyDataSetChanged();
    }

    public interface OnItemMaxClickListener {
        void onItemMaxClickListener(SlotItem item);
    }

}
