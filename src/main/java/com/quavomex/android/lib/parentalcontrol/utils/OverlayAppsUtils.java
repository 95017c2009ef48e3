/*
 * Keeps a fixed table of apps known to draw over other apps. It currently holds one entry, pairing
 * a package and service class with a description string resource, and getOverlayApp finds an entry
 * by exact package name.
 */
package com.quavomex.android.lib.parentalcontrol.utils;

import com.android.arsnova.utils.model.OverlayApp;
import com.quavomex.android.lib.parentalcontrol.R;

import java.util.ArrayList;
import java.util.List;

public abstract class OverlayAppsUtils {
    private static final OverlayApp messengerApp = new OverlayApp(
            "com.facebook.orca",
            "com.facebook.orca.chatheads.service.ChatHeadService",
            R.string.foreground_app_desc_messenger);

    /**
     * Returns null for a null package name or when no entry matches.
     */
    public static OverlayApp getOverlayApp(final String packageName) {
        if (packageName == null) {
            return null;
        }
        final List<OverlayApp> apps = getOverlayApps();
        if (apps == null || apps.isEmpty()) {
            return null;
        }
        for (final OverlayApp app : apps) {
            if (packageName.equals(app.getPackageName())) {
                return app;
            }
        }
        return null;
    }

    public static List<OverlayApp> getOverlayApps() {
        // A new list is built on each call, so callers can change it without affecting the static
        // entry.
        final List<OverlayApp> apps = new ArrayList<OverlayApp>();
        apps.add(messengerApp);
        return apps;
    }

}
