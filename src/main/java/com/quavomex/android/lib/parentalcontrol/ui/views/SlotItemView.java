/*
 * Shows one day's quota row. setData turns the slot's day into a localized title and formats its
 * daily quota seconds as a short hours-and-minutes text, keeping the raw seconds in quotaSeconds.
 * Tapping the max button passes a time value to the registered OnMaxTimeClickListener. That value
 * is the shown text when it parses as an integer, and quotaSeconds otherwise, so the fallback only
 * carries a real value once setData has received data.
 */
package com.quavomex.android.lib.parentalcontrol.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.arsnova.utils.info.TimeUtil;
import com.android.arsnova.utils.stats.SlotItem;
import com.quavomex.android.lib.parentalcontrol.R;
import com.quavomex.android.lib.parentalcontrol.utils.SlotItemUtils;

public class SlotItemView extends LinearLayout implements View.OnClickListener {
    private TextView titleView;
    private TextView maxTimeView;

    private OnMaxTimeClickListener listener;
    /**
     * Daily quota in seconds, narrowed from the SlotItem value by an int cast; it stays 0 until
     * setData gets non-null data.
     */
    private int quotaSeconds;

    public SlotItemView(Context context) {
        super(context);
        initView(context);
    }

    public SlotItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SlotItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context cntx) {
        LayoutInflater inflater = LayoutInflater.from(cntx);
        inflater.inflate(R.layout.view_slotitem, this, true);

        titleView = (TextView) findViewById(R.id.view_slotitem_title);
        maxTimeView = (TextView) findViewById(R.id.view_slotitem_max);
        // Only the button gets a click handler; both text views are display-only.
        findViewById(R.id.view_slotitem_max_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.view_slotitem_max_button) {
            // With no listener the click is ignored and no parsing is attempted.
            if(listener != null) {
                int maxTime = 0;
                try {
                    // Text that is not a plain integer falls back to the quota seconds from the
                    // last setData call.
                    maxTime = Integer.parseInt(maxTimeView.getText().toString());
                } catch (NumberFormatException e) {
                    maxTime = quotaSeconds;
                }
                listener.onMaxTimeClick(maxTime);
            }
        }
    }

    public void setData(SlotItem data) {
        // Null input leaves the previous title, time text and quotaSeconds unchanged.
        if(data == null) {
            return;
        }

        // set day name
        String dayName = TimeUtil.getDayStringLocalizedFromInt(SlotItemUtils.getDayFromSlot(data));
        titleView.setText(dayName);
        quotaSeconds = (int) data.getQuotaDaySeconds();

        // The hour and minute suffixes come from string resources, so the shown text follows the
        // app's locale.
        String timeText = TimeUtil.getHumanReadableDurationFromSeconds(data.getQuotaDaySeconds(),
                getResources().getString(R.string.global_hour_short),
                getResources().getString(R.string.global_minute_short));
        maxTimeView.setText(timeText);
    }

    public void setListener(OnMaxTimeClickListener listener) {
        this.listener = listener;
    }

    public interface OnMaxTimeClickListener {
        public void onMaxTimeClick(int currentTime);
    }

}
