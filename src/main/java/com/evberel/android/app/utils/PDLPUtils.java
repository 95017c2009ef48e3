package com.evberel.android.app.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import com.quavomex.android.lib.parentalcontrol.apps.AppUtils;
import com.evberel.android.app.R;
import com.evberel.android.app.core.PDLPApp;
import com.evberel.android.app.core.Session;
import com.evberel.android.app.deviceOwner.DeviceOwnerUtils;
import com.evberel.android.app.safeguards.AdminReceiver;
import com.evberel.android.app.ui.activities.WizardActivity;

/**
 * Dialogs and small device checks shared by the parent screens.
 */
public abstract class PDLPUtils {

    /**
     * The dialog explaining that the app is removed from the parent settings. It is returned
     * unshown so a service can give it a system window type first.
     */
    public static AlertDialog createHowToUninstallDialog(Context context) {
        return new AlertDialog.Builder(context)
                .setTitle(R.string.how_to_uninstall_title)
                .setMessage(R.string.how_to_uninstall_message)
                .setPositiveButton(R.string.ok, null)
                .create();
    }

    public static void openHowToUninstallDialog(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        createHowToUninstallDialog(activity).show();
    }

    public static void showCodePin(Activity activity, String pin) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.code_pin_title)
                .setMessage(activity.getString(R.string.code_pin_message, pin))
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    public static void openErrorMessage(Activity activity, String title, String message) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * After confirmation the protection stops, the children are forgotten and the setup wizard
     * starts again.
     */
    public static void openResetDialog(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.reset_dialog_title)
                .setMessage(R.string.reset_dialog_message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Session session = Session.getInstance(activity);
                        session.setShouldHome(false);
                        session.setShouldRun(false);
                        session.forceStop();
                        session.setDisconnected();
                        session.cleanRemoteUsers();
                        PDLPApp.setAppSetup(activity, false);

                        WizardActivity.startNew(activity);
                        activity.finish();
                    }
                })
                .setNegativeButton(R.string.later, null)
                .show();
    }

    /**
     * After confirmation the device owner is released, the protection stops and the system is asked
     * to uninstall the app.
     */
    public static void openUninstallDialog(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.uninstall_dialog_title)
                .setMessage(R.string.uninstall_dialog_message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (PDLPApp.isAppUseDeviceOwner(activity)) {
                            new DeviceOwnerUtils().removeDeviceOwner(activity);
                        }
                        Session session = Session.getInstance(activity);
                        session.setShouldHome(false);
                        session.setShouldRun(false);
                        session.forceStop();

                        AppUtils.uninstall(activity, AdminReceiver.class);
                    }
                })
                .setNegativeButton(R.string.later, null)
                .show();
    }

    /**
     * Wiko devices get an extra wizard step for their own battery manager.
     */
    public static boolean isWiko() {
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains("wiko");
    }

    /**
     * The package of this app, or its fixed name if the context cannot tell.
     */
    public static String getPackageName(Context context) {
        String packageName = "com.evberel.android.app";
        try {
            packageName = context.getPackageName();
        } catch (Exception e) {
            /**/
        }
        return packageName;
    }
}
