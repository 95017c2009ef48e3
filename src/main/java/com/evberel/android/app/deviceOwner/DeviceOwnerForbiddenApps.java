/*
 * Supplies the shared forbidden-apps base with its two app-specific hooks: a fixed login id key
 * string and this app's admin receiver class.
 */
package com.evberel.android.app.deviceOwner;

import com.quavomex.android.lib.parentalcontrol.deviceOwner.DeviceOwnerForbiddenAppsBase;
import com.evberel.android.app.safeguards.AdminReceiver;

public class DeviceOwnerForbiddenApps extends DeviceOwnerForbiddenAppsBase {

    @Override
    protected String getUserLoginId() {
        return "USER_LOGIN_ID";
    }

    @Override
    protected Class<?> getAdminreceiver() {
        return AdminReceiver.class;
    }
}
