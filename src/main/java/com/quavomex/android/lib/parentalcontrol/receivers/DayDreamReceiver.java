/*
 * Keeps a stored boolean that says whether the device's screen saver (dream) is running, and
 * TimeServiceBase reads it through isDayDreamOn. startDayDreamReceiver registers an instance at
 * runtime for the dreaming started and stopped broadcasts. Each broadcast overwrites the stored
 * flag, which reads as false until the first one arrives.
 */
package com.quavomex.android.lib.parentalcontrol.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.quavomex.android.lib.parentalcontrol.storage.Local;

public class DayDreamReceiver extends BroadcastReceiver {

    public static final String TAG = DayDreamReceiver.class.getSimpleName();

    private static final String DAYDREAM_KEY = "com.belmevel.android.child.receivers.DayDreamReceiver.DAYDREAM_KEY";

    public static boolean isDayDreamOn(Context context) {
        return Local.loadBoolean(context, TAG, DAYDREAM_KEY, false);
    }

    public static void setDayDream(Context context, boolean dayDream) {
        Local.saveBoolean(context, TAG, DAYDREAM_KEY, dayDream);
    }

    /**
     * Registration is dynamic, so the receiver lives only as long as the registering context. A
     * null context returns without registering anything.
     */
    public static void startDayDreamReceiver(Context context) {

        if (context == null) {
            return;
        }

        IntentFilter filter = new IntentFilter(Intent.ACTION_DREAMING_STARTED);
        filter.addAction(Intent.ACTION_DREAMING_STOPPED);

        context.registerReceiver(new DayDreamReceiver(), filter);
    }


    @Override
    public void onReceive(Context context, Intent intent) {

        boolean dayDream = false;

        // Any other action returns before setDayDream, so an unrelated broadcast cannot clear the
        // stored flag.
        if (intent.getAction().equals(Intent.ACTION_DREAMING_STARTED)) {
            dayDream = true;
        } else if (intent.getAction().equals(Intent.ACTION_DREAMING_STOPPED)) {
            dayDream = false;
        } else {
            return;
        }

        setDayDream(context, dayDream);

    }

}
