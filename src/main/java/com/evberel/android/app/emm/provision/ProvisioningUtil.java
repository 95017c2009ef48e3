package com.evberel.android.app.emm.provision;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.evberel.android.app.R;
import com.evberel.android.app.emm.DeviceAdminReceiver;

public class ProvisioningUtil {

    /**
     * Both calls act on this app's device admin component. The profile name is set before the
     * profile is enabled.
     */
    public static void enableProfile(Context context) {
        DevicePolicyManager dpm =
                (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = DeviceAdminReceiver.getComponentName(context);
        // Set a name for the managed profile. This name will be shown to the user.
        dpm.setProfileName(admin, context.getString(R.string.profile_name));
        // Enable the profile.
        dpm.setProfileEnabled(admin);
    }
}
