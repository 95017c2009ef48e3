package com.evberel.android.app.thread;

import android.content.Context;

import com.android.arsnova.utils.network.NetworkResult;
import com.quavomex.android.lib.parentalcontrol.utils.Logger;
import com.quavomex.android.lib.parentalcontrol.utils.TimeChangedUtils;
import com.evberel.android.app.model.UTCTime;
import com.evberel.android.app.ui.activities.SecurityActivity;
import com.evberel.backend.client.android.StoreObjectImpl;
import com.evberel.backend.client.android.http.RequestUser;

/**
 * Asks the backend for its UTC time (seconds) and compares it with the device clock. When they
 * agree within 15 minutes, the time lock modes are cleared. The security screen is told the result
 * either way.
 */
public class GetServerUTCTimeThread extends Thread {

    private final Context context;

    private GetServerUTCTimeThread(Context context) {
        super("GetServerUTCTimeThread");
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void start(Context context) {
        if (context == null) {
            return;
        }
        new GetServerUTCTimeThread(context).start();
    }

    @Override
    public void run() {
        boolean ok = false;
        try {
            NetworkResult result = RequestUser.getUtcTime(new StoreObjectImpl(), null);
            if (result != null && result.getResultCode() == 1 && result.getResultData() != null) {
                UTCTime utcTime = UTCTime.decodeUserFromJsonString(result.getResultData());
                if (utcTime != null && utcTime.getUTCTime() > 0) {
                    ok = !TimeChangedUtils.areTimesVeryDifferent(utcTime.getUTCTime() * 1000L, System.currentTimeMillis());
                }
            }
        } catch (Exception e) {
            Logger.log("can't get server time");
        }

        if (ok) {
            TimeChangedUtils.notifyTimeIsRightAgain(context);
        }
        SecurityActivity.timeCheck(context, ok);
    }
}
