/*
 * Two-button segmented toggle that tracks whether BUTTON_1 or BUTTON_2 is selected. It paints the
 * selected button black on the accent colour and the other dark gray on transparent. initView
 * inflates the layout, wires both buttons to onClick and selects BUTTON_1 before any listener can
 * be set. A click on the unselected button switches the selection and then tells the
 * ToggleClickListener the new value; a click on the already selected button does nothing. setText
 * relabels either button on its own.
 */
package com.quavomex.android.lib.parentalcontrol.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quavomex.android.lib.parentalcontrol.R;

public class ToggleDayView extends LinearLayout implements View.OnClickListener {

    /**
     * Selection values kept in selectedItem and passed to the listener; these are indexes, not
     * view ids.
     */
    public final static int BUTTON_1 = 0;

    public final static int BUTTON_2 = 1;

    private Button button1;

    private Button button2;

    /**
     * Holds BUTTON_1 or BUTTON_2 after any click; setSelectedItem stores whatever int it receives.
     */
    private int selectedItem;

    private ToggleClickListener listener;

    public ToggleDayView(Context context) {
        super(context);
        initView(context);
    }

    public ToggleDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ToggleDayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_toggle_day, this, true);

        button1 = (Button) findViewById(R.id.view_toggle_day_button_1);
        button1.setOnClickListener(this);

        button2 = (Button) findViewById(R.id.view_toggle_day_button_2);
        button2.setOnClickListener(this);

        // Runs after both buttons are looked up, so the initial colours apply; no listener exists
        // yet, so nothing is notified.
        setSelectedItem(BUTTON_1);
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.view_toggle_day_button_1) {
            // The listener is told only on an actual change, after the colours are updated, so it
            // receives the new selection.
            if(selectedItem == BUTTON_2) {
                setSelectedItem(BUTTON_1);
                if(listener != null)
                    listener.onToggleClick(selectedItem);
            }
        } else if(v.getId() == R.id.view_toggle_day_button_2) {
            if(selectedItem == BUTTON_1) {
                setSelectedItem(BUTTON_2);
                if(listener != null)
                    listener.onToggleClick(selectedItem);
            }
        }
    }

    /**
     * Any value other than the two constants is stored but leaves both buttons' colours unchanged.
     */
    public void setSelectedItem(int button) {
        selectedItem = button;
        if(selectedItem == BUTTON_1) {
            if(button1 != null) {
                button1.setTextColor(getResources().getColor(android.R.color.black));
                button1.setBackgroundColor(getResources().getColor(R.color.accent_light));
            }
            // If button2 was not found, the method stops here after styling button1.
            if(button2 == null) {
                return;
            }
            button2.setTextColor(getResources().getColor(R.color.dark_gray));
            button2.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        } else if(selectedItem == BUTTON_2) {
            if(button2 != null) {
                button2.setTextColor(getResources().getColor(android.R.color.black));
                button2.setBackgroundColor(getResources().getColor(R.color.accent_light));
            }
            if(button1 == null) {
                return;
            }
            button1.setTextColor(getResources().getColor(R.color.dark_gray));
            button1.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }
    }

    public void setText(String text1, String text2) {
        // A null text keeps that button's current label, so each button can be relabelled alone.
        if(button1 != null && text1 != null) {
            button1.setText(text1);
        }

        if(button2 != null && text2 != null) {
            button2.setText(text2);
        }
    }

    public void setToggleClickListener(ToggleClickListener listener) {
        this.listener = listener;
    }

    public interface ToggleClickListener {
        public void onToggleClick(int selectedItem);
    }
}
