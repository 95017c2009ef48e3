package com.evberel.android.app.safeguards;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quavomex.android.lib.parentalcontrol.utils.LoggerToBack;
import com.evberel.android.app.core.Session;
import com.evberel.android.app.ui.activities.SecurityActivity;

/**
 * Told by the VPN service that the filter went down while a child session runs: the security
 * screen then asks to switch it on again.
 */
public class VpnReceiver extends BroadcastReceiver {

    public static final String VPN_IS_DOWN_ACTION = "VPN_IS_DOWN_KEY";

    private static final String TAG = VpnReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !VPN_IS_DOWN_ACTION.equals(intent.getAction())) {
            return;
        }
        Session session = Session.getInstance(context);
        // The filter only runs for a started child session.
        if (session == null || !session.isStarted() || !session.shouldRun() || session.getUserId() == null) {
            return;
        }
        LoggerToBack.warning(context, TAG, "vpn is down");
        SecurityActivity.start(context, SecurityActivity.REQUEST_TYPE_VPN_DISABLED);
    }
}
