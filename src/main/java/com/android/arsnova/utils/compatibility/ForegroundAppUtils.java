package com.android.arsnova.utils.compatibility;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;

/**
 * Tells which activity is in the foreground, from the usage events of the last hour. It needs
 * usage access (see LollipopUtils); without it, or with no event in that hour, both methods
 * return null.
 */
public final class ForegroundAppUtils {

    private static final long LOOK_BACK_MILLIS = 60L * 60L * 1000L;

    /**
     * The last activity moved to the foreground, as {package name, class name}, or null.
     */
    private static String[] getLastForeground(Context context) {
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        if (usageStatsManager == null) {
            return null;
        }
        long end = System.currentTimeMillis();
        UsageEvents events = usageStatsManager.queryEvents(end - LOOK_BACK_MILLIS, end);
        if (events == null) {
            return null;
        }
        String[] last = null;
        UsageEvents.Event event = new UsageEvents.Event();
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                last = new String[]{event.getPackageName(), event.getClassName()};
            }
        }
        return last;
    }

    public static String getClassName(Context context) {
        String[] last = getLastForeground(context);
        return last != null ? last[1] : null;
    }

    public static String getPackageName(Context context) {
        String[] last = getLastForeground(context);
        return last != null ? last[0] : null;
    }
}
