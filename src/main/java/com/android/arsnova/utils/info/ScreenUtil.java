package com.android.arsnova.utils.info;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;
import android.util.DisplayMetrics;

public final class ScreenUtil {

    /**
     * The orientation of the current configuration, one of Configuration.ORIENTATION_*.
     */
    public static int getCurrentOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    private static DisplayMetrics getMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    /**
     * Height of the display in pixels, in the current orientation.
     */
    public static int getHeight(Activity activity) {
        return getMetrics(activity).heightPixels;
    }

    public static int getWidth(Activity activity) {
        return getMetrics(activity).widthPixels;
    }

    /**
     * True while the device is interactive (screen on).
     */
    public static boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager != null && powerManager.isInteractive();
    }
}
