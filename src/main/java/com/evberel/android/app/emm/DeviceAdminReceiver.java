package com.evberel.android.app.emm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.evberel.android.app.emm.provision.PostProvisioningTask;

/**
 * Device admin component of the managed (EMM) mode. Below Android 8 the end of provisioning comes
 * here; from Android 8 it goes to ProvisioningSuccessActivity.
 */
public class DeviceAdminReceiver extends android.app.admin.DeviceAdminReceiver {

    public static ComponentName getComponentName(Context context) {
        return new ComponentName(context.getApplicationContext(), DeviceAdminReceiver.class);
    }

    @Override
    public void onProfileProvisioningComplete(Context context, Intent intent) {
        PostProvisioningTask task = new PostProvisioningTask(context);
        if (!task.performPostProvisioningOperations(intent)) {
            return;
        }
        Intent launchIntent = task.getPostProvisioningLaunchIntent(intent);
        if (launchIntent != null) {
            context.startActivity(launchIntent);
        }
    }
}
