/*
 * Turns the integer code carried by the time-over broadcast into one of two callbacks that
 * subclasses implement, onTimeOK or onTimeOver. The codes are the ones TimeServiceBase puts in the
 * extra on each counting tick.
 */
package com.quavomex.android.lib.parentalcontrol.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class TimeOverReceiverBase extends BroadcastReceiver {

    /**
     * Unlike the other codes, 5 is handled as allowed time: the one-hour case ends in onTimeOK
     * even though the sender only uses it when some limit is exceeded.
     */
    public static final int TIME_OK_ONE_HOUR = 5;
    public static final String TIME_OVER_ACTION = "com.belmevel.android.child.receivers.TIME_OVER_ACTION";
    public static final String TIME_OVER_CODE_EXTRA = "com.belmevel.android.child.receivers.TIME_OVER_CODE_EXTRA";
    public static final int TIME_OVER_DAY = 1;
    public static final int TIME_OVER_DISCONNECTED = 4;
    public static final int TIME_OVER_NONE = 0;
    public static final int TIME_OVER_SLOTS = 3;
    public static final int TIME_OVER_WEEK = 2;

    public abstract void onTimeOK(Context context);

    public abstract void onTimeOver(Context context);

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent == null) {
            return;
        }

        String action = intent.getAction();

        if (!TIME_OVER_ACTION.equals(action)) {
            return;
        }

        // A missing extra reads as 0, which equals TIME_OVER_NONE and so counts as time OK.
        int code = intent.getIntExtra(TIME_OVER_CODE_EXTRA, 0);

        if (code == TIME_OVER_NONE) {
            onTimeOK(context);
        } else if (code == TIME_OVER_DAY || code == TIME_OVER_WEEK || code == TIME_OVER_SLOTS || code == TIME_OVER_DISCONNECTED) {
            onTimeOver(context);
        } else if (code == TIME_OK_ONE_HOUR) {
            onTimeOK(context);
        }

    }

}
