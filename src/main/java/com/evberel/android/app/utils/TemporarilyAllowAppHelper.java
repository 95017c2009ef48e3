/*
 * Keeps per-app temporary permissions as an absolute end time in milliseconds, stored through
 * Local under one store name and keyed by package name. The WithoutLogin methods read and write
 * the same entry as their plain counterparts, so either pair sees the other's saves.
 */
package com.evberel.android.app.utils;

import android.content.Context;

import com.quavomex.android.lib.parentalcontrol.storage.Local;

public class TemporarilyAllowAppHelper {

    public static boolean isTemporarilyAllow(final Context context, final String appPackage) {
        long lastTemporarilyAllowApp = Local.loadLong(context, "STORE_TEMPORARILY_ALLOW_APP_HELPER", appPackage);

        long currentTime = System.currentTimeMillis();

        // Allowed up to and including the stored end; a later save for the same package overwrites
        // the earlier end.
        return currentTime <= lastTemporarilyAllowApp;
    }

    public static boolean isTemporarilyAllowAppWithoutLogin(final Context context, final String appPackage) {
        long lastTemporarilyAllowApp = Local.loadLong(context, "STORE_TEMPORARILY_ALLOW_APP_HELPER", appPackage);

        long currentTime = System.currentTimeMillis();

        return currentTime <= lastTemporarilyAllowApp;
    }

    public static long lastTemporarilyAllowAppWithoutLoginEnd(final Context context, final String appPackage) {
        return Local.loadLong(context, "STORE_TEMPORARILY_ALLOW_APP_HELPER", appPackage);
    }

    public static long lastTemporarilyAllowEnd(final Context context, final String appPackage) {
        return Local.loadLong(context, "STORE_TEMPORARILY_ALLOW_APP_HELPER", appPackage);
    }

    /**
     * Stores now plus the given duration, e.g. 60000 saved at time T gives an end of T+60000.
     */
    public static void saveTemporarilyAllowApp(final Context context, final String appPackage, final long limitTimeEnd) {
        Local.saveLong(context, "STORE_TEMPORARILY_ALLOW_APP_HELPER", appPackage, System.currentTimeMillis() + limitTimeEnd);
    }

    public static void saveTemporarilyAllowAppWithoutLogin(final Context context, final String appPackage, final long limitTimeEnd) {
        Local.saveLong(context, "STORE_TEMPORARILY_ALLOW_APP_HELPER", appPackage, System.currentTimeMillis() + limitTimeEnd);
    }
}
