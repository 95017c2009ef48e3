package com.quavomex.android.lib.parentalcontrol.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * The app's accessibility service, which watches the foreground windows.
 */
public abstract class AccessibilityUtils {

    public static void openAccessibility(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            activity.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
        } catch (ActivityNotFoundException e) {
            Logger.log("no accessibility settings screen");
        }
    }

    /**
     * True when accessibility is on and one of the enabled services belongs to this app.
     */
    public static boolean isAccessibilityEnabled(Context context) {
        if (context == null) {
            return false;
        }
        int enabled = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
        if (enabled != 1) {
            return false;
        }
        String services = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (services == null) {
            return false;
        }
        // Entries are "package/service" separated by ':'.
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
        splitter.setString(services);
        while (splitter.hasNext()) {
            if (splitter.next().startsWith(context.getPackageName() + "/")) {
                return true;
            }
        }
        return false;
    }
}
