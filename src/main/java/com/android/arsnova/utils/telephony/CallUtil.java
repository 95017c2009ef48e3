package com.android.arsnova.utils.telephony;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

/**
 * Basis to execute a call
 */
public final class CallUtil {

    /**
     * Cached for the life of the process once the first context supplies it; later contexts are
     * not used to look it up again.
     */
    private static TelephonyManager telephonyManager;


    /**
     * remove '.', ' ', '-' to the {@link String} number
     *
     * @param phoneNumber the number to "clean"
     * @return the {@link String} cleaned
     */
    public static String cleanNumber(String phoneNumber) {
        // clean the number by removing '.', ' ', '-'
        phoneNumber = phoneNumber.replace(".", "");
        // Each removal is independent of order, e.g. "06.12-34 56" becomes "06123456"; other
        // characters such as '+' or '(' are kept, and a null number throws.
        phoneNumber = phoneNumber.replace(" ", "");
        phoneNumber = phoneNumber.replace("-", "");
        return phoneNumber;
    }

    /**
     * Check if the device can make a call or not
     *
     * @param context the context of the activity
     * @return true if the phone state permission is granted and the device has a device id (from Android 10, a phone radio), false otherwise
     */
    public static boolean deviceCanMakeCalls(Context context) {
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        // Without READ_PHONE_STATE the answer is false and the device id is never read; a null
        // device id also counts as unable to call.
        int permissionRess = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        if (permissionRess == PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
            }
            return telephonyManager.getDeviceId() != null; // if device can make call or not
        }
        return false;
    }

    /**
     * Launch a call, just the call, the user will have to press one more time on a button to make the acctual call
     *
     * @param context     context of the app
     * @param phoneNumber the number to call
     */
    public static void launchCall(Context context, String phoneNumber) {
        // action calling intent
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        // The number goes after "tel:" as given, so dots, spaces or dashes stay in unless
        // cleanNumber was applied first.
        callIntent.setData(Uri.parse("tel:" + phoneNumber));
        // show the screen with the number but you dial it yourself
        context.startActivity(callIntent);
    }

    /**
     * Launch the dial keypad of your device and let you make the call yourself
     *
     * @param context context of the activity
     */
    public static void launchCallWithoutNumber(Context context) {
        // Any Exception or Error from startActivity, such as no activity handling ACTION_DIAL, is
        // printed and swallowed, so the caller gets no failure signal.
        try {
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            context.startActivity(callIntent);
        } catch (Exception | Error exception) {
            exception.printStackTrace();
        }
    }
}
