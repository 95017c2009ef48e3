package com.android.arsnova.utils.compatibility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Helpers for what changed with Android 6.0 (API 23): the "draw over other apps" permission.
 */
public final class MarshmallowUtils {

    public static boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Below API 23 overlays need no user grant, so this is true there.
     */
    public static boolean isOverlayEnabled(Context context) {
        if (!isMarshmallow()) {
            return true;
        }
        return Settings.canDrawOverlays(context);
    }

    /**
     * Opens the system screen where the user grants this app the overlay permission. Nothing
     * happens below API 23 or when no such screen exists.
     */
    public static void launchOverlayAuth(Activity activity) {
        if (!isMarshmallow()) {
            return;
        }
        try {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName()));
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
