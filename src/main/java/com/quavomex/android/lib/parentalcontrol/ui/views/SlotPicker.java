/*
 * Lets the user pick a time from 00:00 to 24:00 in quarter-hour steps with two NumberPickers,
 * mirroring the choice in the hour and minute fields. onValueChange turns picker indexes into an
 * hour and minutes and allows only 00 minutes with hour 24, by resetting and disabling the minute
 * picker. It then reports the pair to the SlotPickerListener after every change. setTime writes
 * both fields and moves the pickers directly, and setTitle shows or hides the heading.
 */
package com.quavomex.android.lib.parentalcontrol.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.GridLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.quavomex.android.lib.parentalcontrol.R;

import java.util.Locale;

public class SlotPicker extends GridLayout implements NumberPicker.OnValueChangeListener {
    private TextView titleView;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;

    private SlotPickerListener listener;

    /**
     * Chosen hour, 0 to 24, where 24 marks the end of the day.
     */
    private int hour;
    /**
     * Minutes as set through the picker: the picker index times 15, so always 0, 15, 30 or 45.
     */
    private int minute;

    public SlotPicker(Context context) {
        super(context);
        initView(context);
    }

    public SlotPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SlotPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context cntx) {
        LayoutInflater inflater = LayoutInflater.from(cntx);
        inflater.inflate(R.layout.view_slotpicker, this, true);

        // initialize starting values
        hour = 0;
        minute = 0;

        titleView = (TextView) findViewById(R.id.view_slot_picker_title);
        hourPicker = (NumberPicker) findViewById(R.id.view_slot_picker_hour);
        // 25 entries so the hour picker covers 0 through 24 inclusive, each shown as two digits in
        // the default locale.
        String[] hours = new String[25];
        for(int i=0; i<hours.length; i++) {
            hours[i] = String.format(Locale.getDefault(), "%02d", i);
        }
        hourPicker.setMinValue(0);
        // The label at each index equals the index, so the picker value is the hour itself and is
        // stored without conversion.
        hourPicker.setMaxValue(hours.length-1);
        hourPicker.setDisplayedValues(hours);
        hourPicker.setOnValueChangedListener(this);

        minutePicker = (NumberPicker) findViewById(R.id.view_slot_picker_minute);
        // A picker index becomes minutes when multiplied by 15, e.g. index 2 shows "30" and gives
        // minute 30.
        String[] minutes = new String[]{
                "00",
                "15",
                "30",
                "45"
        };
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(minutes.length-1);
        minutePicker.setDisplayedValues(minutes);
        minutePicker.setOnValueChangedListener(this);
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        if(picker.getId() == R.id.view_slot_picker_hour) {
            hour = newVal;
            // Choosing 24 forces minute to 0 and locks the minute picker, so 24:15 cannot be
            // picked; moving to any other hour unlocks it.
            if(hour == 24) {
                // sanity checks for 24 hours
                if(minute != 0) {
                    minutePicker.setValue(0);
                    minute = 0;
                }
                minutePicker.setEnabled(false);
            } else {
                minutePicker.setEnabled(true);
            }
        } else if(picker.getId() == R.id.view_slot_picker_minute) {
            // calculate minute value with sanity check for 24 hours
            if(hour == 24 && newVal != 0) {
                // Snaps the picker back to 00 without updating the minute field.
                minutePicker.setValue(0);
            } else {
                minute = newVal * 15;
            }
        }

        // notify listener if we have one
        if(listener != null) {
            // Fires after every change, including a minute change that was snapped back above,
            // with the current hour and minute pair.
            listener.onTimeChanged(hour, minute);
        }
    }

    public void setSlotPickerListener(SlotPickerListener listener) {
        this.listener = listener;
    }

    /**
     * The picker index is minute/15 by integer division, e.g. 45 selects index 3. Unlike
     * onValueChange, this method applies no 24:00 rule and does not enable or disable the minute
     * picker.
     */
    public void setTime(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
        hourPicker.setValue(this.hour);
        minutePicker.setValue(this.minute/15);
    }

    /**
     *
     * @param title   Pass null to hide the title completely
     */
    public void setTitle(String title) {
        if(title == null) {
            titleView.setVisibility(GONE);
        } else {
            titleView.setVisibility(VISIBLE);
            titleView.setText(title);
        }
    }

    public interface SlotPickerListener {
        public void onTimeChanged(int hour, int minute);
    }
}
