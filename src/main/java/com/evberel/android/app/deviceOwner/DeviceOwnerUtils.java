/*
 * Fills in the shared device-owner utilities with this app's admin receiver and auto-start
 * activity. It also decides whether a separate launcher should be used, based on an app setting
 * and a launcher package name kept in local storage.
 */
package com.evberel.android.app.deviceOwner;

import android.content.Context;

import com.quavomex.android.lib.parentalcontrol.deviceOwner.DeviceOwnerUtilsBase;
import com.quavomex.android.lib.parentalcontrol.storage.Local;
import com.evberel.android.app.core.PDLPApp;
import com.evberel.android.app.safeguards.AdminReceiver;
import com.evberel.android.app.ui.activities.AutoStartActivity;

public class DeviceOwnerUtils extends DeviceOwnerUtilsBase {

    @Override
    protected Class<?> getAdminreceiver() {
        return AdminReceiver.class;
    }

    @Override
    protected Class<?> getAutoStartActivity() {
        return AutoStartActivity.class;
    }

    @Override
    protected boolean shouldUseLauncher(Context context) {
        String pack;
        // If getPackageName throws, the fixed package string is used instead, so the
        // self-comparison below still has a value.
        try {
            pack = context.getPackageName();
        } catch (Exception e) {
            pack = "com.evberel.android.app";
        }
        String launcherPackageName = Local.loadString(context, "launcher_package_name");
        // True only when the app setting allows a launcher and a stored name exists that is
        // neither this package nor contains "kidshome"; a null stored name gives false.
        return PDLPApp.isAppUseLauncher(context) && launcherPackageName != null && !launcherPackageName.equals(pack) && !launcherPackageName.contains("kidshome");
    }
}
