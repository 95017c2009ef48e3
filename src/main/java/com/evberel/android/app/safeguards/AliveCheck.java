package com.evberel.android.app.safeguards;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.quavomex.android.lib.parentalcontrol.utils.Logger;
import com.evberel.android.app.core.Session;

/**
 * Alarm that wakes the app up regularly while a session is started. If the process was killed, the
 * alarm brings it back and the session is started again from its stored state.
 */
public class AliveCheck extends BroadcastReceiver {

    public static final String ALIVE_ACTION = "com.evberel.android.app.safeguards.AliveCheck.ALIVE_ACTION";

    /**
     * One minute, the shortest repeat the alarm manager keeps.
     */
    private static final long ALIVE_INTERVAL_MILLIS = 60 * 1000L;

    private static PendingIntent getAlivePendingIntent(Context context) {
        Intent intent = new Intent(context, AliveCheck.class);
        intent.setAction(ALIVE_ACTION);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Starting again replaces the alarm already set.
     */
    public static void startAliveReceiver(Context context) {
        if (context == null) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + ALIVE_INTERVAL_MILLIS, ALIVE_INTERVAL_MILLIS,
                getAlivePendingIntent(context));
    }

    public static void stopAliveReceiver(Context context) {
        if (context == null) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        alarmManager.cancel(getAlivePendingIntent(context));
    }

    /**
     * A session already started is left as it is; a session lost with its process starts again.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ALIVE_ACTION.equals(intent.getAction())) {
            return;
        }
        Logger.log("alive check");
        Session.getInstance(context).start();
    }
}
