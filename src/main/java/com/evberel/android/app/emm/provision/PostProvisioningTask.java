package com.evberel.android.app.emm.provision;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.quavomex.android.lib.parentalcontrol.storage.Local;
import com.evberel.android.app.emm.SetupManagementActivity;

/**
 * Work done once the system has made this app the owner of the device or of a work profile.
 */
public class PostProvisioningTask {

    private static final String STORE_KEY = "com.evberel.android.app.emm.provision.PostProvisioningTask";
    private static final String DONE_KEY = "com.evberel.android.app.emm.provision.PostProvisioningTask.DONE";

    private final Context mContext;
    private final DevicePolicyManager mDevicePolicyManager;

    public PostProvisioningTask(Context context) {
        mContext = context;
        mDevicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    private boolean isDeviceOwner() {
        return mDevicePolicyManager != null && mDevicePolicyManager.isDeviceOwnerApp(mContext.getPackageName());
    }

    private boolean isProfileOwner() {
        return mDevicePolicyManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && mDevicePolicyManager.isProfileOwnerApp(mContext.getPackageName());
    }

    /**
     * Runs once; a second call (the receiver and the activity may both be told) returns false. A
     * work profile is named and enabled here.
     */
    public boolean performPostProvisioningOperations(Intent intent) {
        if (Local.loadBoolean(mContext, STORE_KEY, DONE_KEY, false)) {
            return false;
        }
        Local.saveBoolean(mContext, STORE_KEY, DONE_KEY, true);

        if (isProfileOwner() && !isDeviceOwner()) {
            ProvisioningUtil.enableProfile(mContext);
        }
        return true;
    }

    /**
     * The device owner setup screen, or null when this app owns neither the device nor a profile.
     */
    public Intent getPostProvisioningLaunchIntent(Intent intent) {
        if (!isDeviceOwner() && !isProfileOwner()) {
            return null;
        }
        Intent launchIntent = new Intent(mContext, SetupManagementActivity.class);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return launchIntent;
    }
}
