package com.evberel.android.app.services;

import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import com.quavomex.android.lib.parentalcontrol.services.WatchAppsAccessibilityServiceBase;
import com.evberel.android.app.core.Session;
import com.evberel.android.app.receivers.ForegroundAppReceiver;

/**
 * The app's accessibility service. Once the user enables it, each new window is reported to
 * ForegroundAppReceiver as soon as it opens, as WatchAppsService does by polling.
 */
public class WatchAppsAccessibilityService extends WatchAppsAccessibilityServiceBase {

    private String lastPackageName;

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event == null || event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
                || event.getPackageName() == null) {
            return;
        }
        String packageName = event.getPackageName().toString();
        // While the loading cover is up, nothing else is started over it.
        if (shouldProtected || packageName.equals(lastPackageName)) {
            return;
        }
        lastPackageName = packageName;

        if (!Session.getInstance(this).isStarted()) {
            return;
        }
        Intent intent = new Intent(ForegroundAppReceiver.FOREGROUND_APP_ACTION);
        intent.setPackage(getPackageName());
        intent.putExtra(ForegroundAppReceiver.EXTRA_PACKAGE_NAME, packageName);
        sendBroadcast(intent);
    }

    @Override
    public void onInterrupt() {
    }
}
