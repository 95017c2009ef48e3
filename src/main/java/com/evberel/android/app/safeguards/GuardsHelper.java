package com.evberel.android.app.safeguards;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.quavomex.android.lib.parentalcontrol.receivers.DayDreamReceiver;
import com.quavomex.android.lib.parentalcontrol.utils.Logger;
import com.quavomex.android.lib.parentalcontrol.utils.TimeChangedUtils;
import com.evberel.android.app.core.Session;

/**
 * Starts the guards of the child session: the session itself, the daydream watcher and the
 * watch on clock and time-zone changes that SecurityService reports.
 */
public abstract class GuardsHelper {

    /**
     * The receivers are registered once per process.
     */
    private static boolean receiversRegistered = false;

    /**
     * Clock reading (System.currentTimeMillis) and uptime (SystemClock.elapsedRealtime) taken
     * together, so a later clock reading can be compared with the time that really went by.
     */
    private static long referenceTime;
    private static long referenceElapsed;

    public static void start(Context context) {
        if (context == null) {
            return;
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;

        synchronized (GuardsHelper.class) {
            if (!receiversRegistered) {
                receiversRegistered = true;

                DayDreamReceiver.startDayDreamReceiver(appContext);

                // References are taken only while the lock modes are off, so a clock change made
                // before a restart is still reported.
                TimeChangedUtils.resetWhatsPossible(appContext);
                resetReference();

                IntentFilter timeFilter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
                timeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
                appContext.registerReceiver(new TimeChangedReceiver(), timeFilter);
            }
        }

        Logger.log("start guards");
        Session.getInstance(appContext).start();
    }

    private static void resetReference() {
        referenceTime = System.currentTimeMillis();
        referenceElapsed = SystemClock.elapsedRealtime();
    }

    /**
     * A clock set more than 15 minutes away from the time that really went by turns the time lock
     * mode on; a new time zone with other rules than the recorded one turns the zone lock mode on.
     * Small corrections only move the references.
     */
    static class TimeChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }

            if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())) {
                long expected = referenceTime + (SystemClock.elapsedRealtime() - referenceElapsed);
                if (TimeChangedUtils.areTimesVeryDifferent(System.currentTimeMillis(), expected)) {
                    Logger.log("time changed");
                    TimeChangedUtils.setLockModeEnabled(context, true);
                } else {
                    TimeChangedUtils.resetWhatsPossible(context);
                    resetReference();
                }
            } else if (Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
                String lastZone = TimeChangedUtils.getLastTimeZone(context).getID();
                if (!TimeChangedUtils.checkIfWeShouldGetOutOfThisTimezoneMode(context, lastZone)) {
                    Logger.log("time zone changed");
                    TimeChangedUtils.setTimeZoneLockModeEnabled(context, true);
                }
            }
        }
    }
}
