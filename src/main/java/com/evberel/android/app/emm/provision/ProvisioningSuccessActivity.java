/*
 * Completes provisioning: a PostProvisioningTask runs its operations on the launching intent and
 * then supplies an intent to launch next, or the user sees a failure toast. The activity closes
 * itself on every path.
 */
package com.evberel.android.app.emm.provision;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.evberel.android.app.R;

/**
 * Runs the post-provisioning operations and launches the post-provisioning intent, if any.
 */
public class ProvisioningSuccessActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PostProvisioningTask task = new PostProvisioningTask(this);
        // A false result ends the activity at once, so neither the launch intent nor the failure
        // toast is reached.
        if (!task.performPostProvisioningOperations(getIntent())) {
            finish();
            return;
        }
        Intent managedProvisioningIntent = task.getPostProvisioningLaunchIntent(getIntent());

        // A null launch intent counts as ownership not being assigned, so only a log line and a
        // toast follow.
        if (managedProvisioningIntent != null) {
            startActivity(managedProvisioningIntent);
        } else {
            Log.e("ProvisioningSuccess", "ProvisioningSuccessActivity.onCreate() invoked, but ownership not assigned");
            Toast.makeText(this, R.string.device_admin_receiver_failure, Toast.LENGTH_LONG).show();
        }

        // No content view is ever set, so the activity finishes after either branch.
        finish();
    }
}
