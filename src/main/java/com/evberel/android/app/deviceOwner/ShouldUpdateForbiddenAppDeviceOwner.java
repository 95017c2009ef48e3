/*
 * Handles update notifications from the shared base by rebuilding the device-owner forbidden-app
 * list for the current session user. It passes along whether that session is restricted, and each
 * run is logged to the backend logger with the user id.
 */
package com.evberel.android.app.deviceOwner;

import android.content.Context;

import com.quavomex.android.lib.parentalcontrol.deviceOwner.ShouldUpdateForbiddenAppDeviceOwnerBase;
import com.quavomex.android.lib.parentalcontrol.utils.LoggerToBack;
import com.evberel.android.app.core.PDLPApp;
import com.evberel.android.app.core.Session;

public class ShouldUpdateForbiddenAppDeviceOwner extends ShouldUpdateForbiddenAppDeviceOwnerBase {
    private static final String TAG = ShouldUpdateForbiddenAppDeviceOwner.class.getSimpleName();

    @Override
    protected void update(Context context, String type) {
        // Only "applist" updates are acted on, and only when the app is set to use device-owner
        // mode; any other type or mode does nothing.
        if ("applist".equals(type) && PDLPApp.isAppUseDeviceOwner(context)) {
            Session session = Session.getInstance(context);
            LoggerToBack.info(context, TAG, "update forbidden app for: " + session.getUserId());
            DeviceOwnerForbiddenApps forbiddenApps = new DeviceOwnerForbiddenApps();
            forbiddenApps.updateForbiddenApps(context, session.getUserId(), session.isRestricted());
        }
    }
}
