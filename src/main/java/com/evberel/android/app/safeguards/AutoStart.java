package com.evberel.android.app.safeguards;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evberel.android.app.core.PDLPApp;

/**
 * Starts the guards again after the device boots.
 */
public class AutoStart extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (!Intent.ACTION_BOOT_COMPLETED.equals(action)
                && !"android.intent.action.QUICKBOOT_POWERON".equals(action)) {
            return;
        }
        // While the legacy data is being recovered, the recovery screen starts the guards itself.
        if (PDLPApp.isAppRecovering(context)) {
            return;
        }
        GuardsHelper.start(context);
    }
}
