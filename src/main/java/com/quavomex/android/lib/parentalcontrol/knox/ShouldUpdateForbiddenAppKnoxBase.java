package com.quavomex.android.lib.parentalcontrol.knox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast Receiver, which is notified when a configuration is loaded and passes the loaded key to update().
 */
public class ShouldUpdateForbiddenAppKnoxBase extends BroadcastReceiver {
    protected void update(Context context, String key) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the configuration-load broadcast triggers an update; other actions are ignored.
        if ((intent != null) && "com.quavomex.android.lib.parentalcontrol.io.pdlpTv.LoadIO.BROADCAST_CONFIGURATION_LOAD".equals(intent.getAction())) {
            // Null when the extra is absent; update() must accept a null key.
            String key = intent.getStringExtra("com.quavomex.android.lib.parentalcontrol.io.pdlpTv.LoadIO.BROADCAST_CONFIGURATION_LOAD_KEY");

            update(context, key);
        }
    }

}
