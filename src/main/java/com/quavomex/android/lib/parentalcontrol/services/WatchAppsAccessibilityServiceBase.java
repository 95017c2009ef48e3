package com.quavomex.android.lib.parentalcontrol.services;

import android.accessibilityservice.AccessibilityService;
import android.graphics.Rect;

/**
 * Base of the app's accessibility service that watches the foreground windows. The state it
 * shares with the overlays is static, as the service and the overlays run apart.
 */
public abstract class WatchAppsAccessibilityServiceBase extends AccessibilityService {

    /**
     * Screen bounds of the session element last seen by the service; the session overlay covers
     * it.
     */
    public static Rect rectSession;

    /**
     * True while the loading cover is up: the service then keeps the protected screens covered.
     */
    protected static boolean shouldProtected;

    public static void setShouldProtected(boolean value) {
        shouldProtected = value;
    }
}
