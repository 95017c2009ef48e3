/*
 * Reacts to the Knox broadcast sent when a blocked application is about to start, and turns it
 * into one of the overridable hooks. onReceive asks getRUId for an id. With a non-empty id it logs
 * the blocked package, has LoadIO load the filtering flag for that id, and calls
 * startForbiddenService from the listener. With a null or empty id it calls startHome. The hooks
 * do nothing here, so subclasses supply the behaviour.
 */
package com.quavomex.android.lib.parentalcontrol.knox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quavomex.android.lib.parentalcontrol.io.contracts.LoadContract;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.LoadIO;
import com.quavomex.android.lib.parentalcontrol.utils.LoggerToBack;

/**
 * Broadcast Receiver, which called by Knox while user tries to start an application blocked by the application policy.
 */
public class PreventStartReceiverBase extends BroadcastReceiver {
    private static final String logTag = PreventStartReceiverBase.class.getSimpleName();

    protected void startBrowser(Context context) {
    }

    protected void startForbiddenService(Context context, String blockedPackage, Boolean isSubApp) {
    }

    protected void startHome(Context context) {
    }

    @SuppressWarnings({"unused", "SameParameterValue"})
    protected String getRUId(Context context) {
        // The default empty id sends every broadcast to startHome, so a subclass must override
        // this for the blocking path to run.
        return "";
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        if ((intent != null) && "com.samsung.android.knox.intent.action.PREVENT_APPLICATION_START".equals(intent.getAction())) {
            String rUId = getRUId(context);
            if ((rUId !=  null) && !rUId.isEmpty()) {
                final String packageName = intent.getStringExtra("com.samsung.android.knox.intent.extra.APPLICATION_PACKAGE_NAME");
                LoggerToBack.debug(context, logTag, "block app: " + packageName + " for " + rUId);

                final LoadIO loadIO = LoadIO.getInstance(context);
                loadIO.loadFilteringEnabled(rUId, false, new LoadContract.FilteringEnabledLoadedListener() {
                    @Override
                    public void onFilteringEnabledLoaded(boolean isFilteringEnabled) {
                        // The loaded flag is not consulted here; the package is always passed on
                        // with isSubApp false.
                        startForbiddenService(context, packageName, false);
                    }
                });
            } else {
                startHome(context);
            }
        }
    }
}
