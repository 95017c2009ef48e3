package com.android.arsnova.utils.compatibility;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;

/**
 * Helpers for the usage-access permission that Android 5.0 (API 21) added.
 */
public final class LollipopUtils {

    /**
     * True when the user has granted this app usage access (the GET_USAGE_STATS app op).
     */
    public static boolean amIRegisteredForStats(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOps == null) {
            return false;
        }
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Opens the usage-access settings screen. False when the device has no such screen.
     */
    public static boolean launchUsageStatsPermission(Activity activity) {
        try {
            activity.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
}
