package com.android.arsnova.utils.security;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public final class AdminDeviceHelper {

    /**
     * True when one of the active device admins belongs to this app's package.
     */
    public static boolean isDeviceAdminEnabled(Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (dpm == null) {
            return false;
        }
        List<ComponentName> admins = dpm.getActiveAdmins();
        if (admins == null) {
            return false;
        }
        for (ComponentName admin : admins) {
            if (context.getPackageName().equals(admin.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the system screen that asks the user to activate the given admin receiver.
     */
    public static void launchSystemAdminActivity(Activity activity, Class<?> adminReceiver) {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(activity, adminReceiver));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
