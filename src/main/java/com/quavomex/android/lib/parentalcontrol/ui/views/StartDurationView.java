/*
 * Shows one start-to-end time range as a line of text, with a checkbox visible only in edit mode
 * and a delete button routed to an OnDeleteClickListener. setData formats the start as HH:mm and
 * gets the end by adding the duration seconds to the start seconds. It fills the
 * view_start_duration_text template with both times and resets the view to unchecked display mode.
 * The checked state is held in a field next to the checkbox, so the Checkable methods work from
 * that field and push changes to the widget.
 */
package com.quavomex.android.lib.parentalcontrol.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.arsnova.utils.stats.StartDuration;
import com.quavomex.android.lib.parentalcontrol.R;

import java.util.Locale;

/**
 * Checkable view displaying the start and end time of a StartDuration
 */
public class StartDurationView extends LinearLayout implements Checkable, View.OnClickListener {
    private TextView titleView;
    private CheckBox checkBox;

    /**
     * Mirrors the checkbox; setChecked updates both together, so isChecked answers without reading
     * the widget.
     */
    private boolean checked;

    private OnDeleteClickListener listener;

    public StartDurationView(Context context) {
        super(context);
        initView(context);
    }

    public StartDurationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public StartDurationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context cntx) {
        LayoutInflater inflater = LayoutInflater.from(cntx);
        inflater.inflate(R.layout.view_startduration, this, true);

        titleView = (TextView) findViewById(R.id.view_startduration_title);
        checkBox = (CheckBox) findViewById(R.id.view_startduration_checked);
        findViewById(R.id.view_startduration_delete).setOnClickListener(this);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.view_startduration_delete) {
            if(listener != null) {
                listener.onDeleteClick();
            }
        }
    }

    /**
     * Sets the item selected and the checkbox checked.
     * @param checked   The checked status
     */
    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        checkBox.setChecked(checked);
    }

    public void setData(StartDuration data) {
        if(data == null) {
            return;
        }

        String start  = String.format(Locale.getDefault(), "%02d", data.getStartHour()) +
                ":" +
                String.format(Locale.getDefault(), "%02d", data.getStartMinute());

        // End time in seconds from midnight. For example, start 22:30 (81000 s) plus 5400 s gives
        // 86400, shown as "24:00"; larger sums give hours above 24 because nothing wraps.
        int totalseconds = data.getStartSeconds() + data.getDuration();
        int endHour = totalseconds / 3600;
        // Remainder after whole hours, converted to minutes; leftover seconds are dropped, e.g.
        // 3690 s gives 01:01.
        int endMinute = totalseconds % 3600 / 60;

        String end = String.format(Locale.getDefault(), "%02d", endHour) +
                ":" +
                String.format(Locale.getDefault(), "%02d", endMinute);
        // The template receives start and then end as its two format arguments.
        titleView.setText(String.format(getResources().getString(R.string.view_start_duration_text), start, end));
        // New data always starts unchecked with the checkbox hidden, so setEditMode(true) must be
        // called again afterwards to show it.
        setChecked(false);
        checkBox.setVisibility(GONE);
    }

    /**
     * Sets the appropriate mode view
     * @param mode  True = Edit mode, False = Display mode
     */
    public void setEditMode(boolean mode) {
        // Only visibility changes here; the checked state is kept when leaving edit mode.
        checkBox.setVisibility(mode ? VISIBLE : GONE);
    }

    public void setListener(OnDeleteClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    public interface OnDeleteClickListener {
        public void onDeleteClick();
    }
}
