package com.evberel.android.app.utils;

import android.content.Context;
import android.widget.Toast;

import com.android.arsnova.utils.network.NetworkInfoUtil;
import com.evberel.android.app.R;

/**
 * Reports failed saves to the backend.
 */
public abstract class WSErrorUtils {

    /**
     * Tells the user the change was not saved, and why when the network is down.
     */
    public static void onSaveError(Context context) {
        if (context == null) {
            return;
        }
        int message = isInternetAvailable(context) ? R.string.ws_error_save : R.string.ws_error_save_no_network;
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static boolean isInternetAvailable(Context context) {
        return context != null && NetworkInfoUtil.checkNetworkState(context);
    }
}
