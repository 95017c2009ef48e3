/*
 * Reads connectivity and telephony details from Android system services and keeps no state of its
 * own. Telephony reads that need READ_PHONE_STATE check it first and return false or null when it
 * is missing. The MCC and MNC methods split the operator string from getSimOperator, and
 * is3GOrWifi reports one of the three constants declared here.
 */
package com.android.arsnova.utils.network;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

@SuppressWarnings({"unused", "WeakerAccess"})
public final class NetworkInfoUtil {
    // These are the results of is3GOrWifi.
    public static final int NO_NETWORK = 0;
    public static final int WIFI = 1;
    public static final int NETWORK = 2;

    public static boolean checkNetworkState(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
        // No active network gives null and so false.
        return (ni != null && ni.isConnected());
    }

    public static boolean deviceCanMakeCalls(@NonNull Context ctx) {
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        // SecurityException is still caught, so any refusal of the device ID read also counts as
        // no calling ability; a non-null ID counts as able.
        try {
            return tm.getDeviceId() != null;
        } catch (SecurityException e) {
            return false;
        }
    }

    public static @Nullable
    String getFullIMSICode(@NonNull Context ctx) {
        String imsi;
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        // Returns the whole subscriber ID, which may be null.
        imsi = tm.getSubscriberId();
        Log.e("NetworkInfoUtil", "IMSI read");
        return imsi;
    }

    public static @Nullable
    String getIMSICode(@NonNull Context ctx) {
        String imsi;
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        imsi = tm.getSubscriberId();
        if (imsi == null) {
            return null;
        }
        Log.e("NetworkInfoUtil", "IMSI read");
        // Keeps only the first five characters of the subscriber ID.
        return imsi.substring(0, 5);
    }

    public static @Nullable
    String getMSISDN(@NonNull Context ctx) {
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        Log.e("NetworkInfoUtil", "MSISDN (Phone Number) read");
        return tm.getLine1Number();
    }

    public static @Nullable
    String getOperatorMCCCode(@NonNull Context ctx) {

        String operator = getSimOperator(ctx);
        if (operator == null || operator.equals("")) {
            return null;
        } else {
            try {
                // The first three characters form the MCC, so "12345" gives "123"; strings shorter
                // than three characters throw and yield null below.
                String mbileCountryCode = operator.substring(0, 3);
                Log.e("NetworkInfoUtil", "MCC CODE : " + mbileCountryCode);
                return mbileCountryCode;
            } catch (StringIndexOutOfBoundsException e) {
                return null;
            }
        }
    }

    public static @Nullable
    String getOperatorMNCCode(@NonNull Context ctx) {

        String operator = getSimOperator(ctx);
        if (operator == null) {
            return null;
        }
        try {
            // Everything after the third character is the MNC: "12345" gives "45", exactly three
            // characters give "", and an empty or shorter string throws and yields null.
            String mobileNetworkCode = operator.substring(3);
            Log.e("NetworkInfoUtil", "MNC CODE : " + mobileNetworkCode);
            return mobileNetworkCode;
        } catch (StringIndexOutOfBoundsException e) {
            return null;
        }
    }

    public static @Nullable
    String getOperatorName(@NonNull Context ctx) {

        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // The log shows the SIM operator name, but the value returned is the name of the
        // registered network operator.
        Log.e("NetworkInfoUtil", "Network Operator Name : " + tm.getSimOperatorName());
        return tm.getNetworkOperatorName();
    }

    public static @Nullable
    String getSimOperator(@NonNull Context ctx) {

        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // Likewise, the SIM operator is logged while the registered network's operator code is
        // returned, and this value feeds the MCC and MNC methods.
        Log.e("NetworkInfoUtil", "Network Operator : " + tm.getSimOperator());
        return tm.getNetworkOperator();
    }

    public static int is3GOrWifi(@NonNull Context ctx) {

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Types 0 and 1 are ConnectivityManager.TYPE_MOBILE and TYPE_WIFI; a missing mobile
            // entry leaves mobile null.
            NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(0);
            NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
            // The Wi-Fi entry has no null check, so a missing one throws and the catch turns it
            // into NO_NETWORK.
            NetworkInfo.State wifi = connectivityManager.getNetworkInfo(1).getState();

            // Mobile is tested first, so when both are up the result is NETWORK; CONNECTING
            // already counts as up.
            if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
                return NETWORK;
            } else if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
                return WIFI;
            }

        } catch (Exception e) {
        }

        return NO_NETWORK;
    }
}
