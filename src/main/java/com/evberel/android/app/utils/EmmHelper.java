/*
 * Applies device-management settings from AppPermission and DevicePolicy objects through
 * DevicePolicyManager, always naming DeviceAdminReceiver as the admin component.
 * changeEmmAppPermission sets the grant state of one runtime permission for one package, expanding
 * a recognized permission group name into its member permissions. changeEmmPolicy stores the lock
 * task mode, starts or refreshes EmmSecureSpaceActivity, then applies the permission policy, the
 * system update policy and the password rules, and finally switches a lock state on or off
 * depending on whether the device password meets those rules. When locking, the app list is saved
 * through PDLPApp.setLockApps before apps are hidden, so that a later call, once the password
 * complies, unhides exactly that saved list. changeLockTaskPackage sets the lock task package
 * list.
 */
package com.evberel.android.app.utils;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.app.admin.SystemUpdatePolicy;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.quavomex.android.lib.parentalcontrol.apps.GetApps;
import com.quavomex.android.lib.parentalcontrol.model.App;
import com.evberel.android.app.R;
import com.evberel.android.app.core.InnerAppHelper;
import com.evberel.android.app.core.PDLPApp;
import com.evberel.android.app.emm.DeviceAdminReceiver;
import com.evberel.android.app.emm.EmmSecureSpaceActivity;
import com.evberel.android.app.emm.common.NotificationUtil;
import com.evberel.android.app.model.AppPermission;
import com.evberel.android.app.model.DevicePolicy;

import java.util.ArrayList;
import java.util.List;

public class EmmHelper {

    /**
     * Codes compared with DevicePolicy.getRuntimePermission() in changeEmmPolicy; each selects the
     * DevicePolicyManager permission policy constant with the same suffix.
     */
    public static final String PERMISSION_POLICY_PROMPT = "0";
    public static final String PERMISSION_POLICY_AUTO_GRANT = "1";
    public static final String PERMISSION_POLICY_AUTO_DENY = "2";
    /**
     * Codes compared with DevicePolicy.getOsUpdatePolicy() in changeEmmPolicy to choose a
     * SystemUpdatePolicy; a value matching none of them leaves the update policy as it was.
     */
    public static final String TYPE_INSTALL_AUTOMATIC = "1";
    public static final String TYPE_INSTALL_WINDOWED = "2";
    public static final String TYPE_POSTPONE = "3";


    /**
     * A recognized group name (SMS, LOCATION, STORAGE, MICROPHONE, PHONE, SENSORS) is expanded
     * into fixed individual permissions, all set to the same grant state; any other name is passed
     * on unchanged as a single permission. The method returns without doing anything below API 23
     * or when the service is unavailable.
     */
    public static void changeEmmAppPermission(Context context, AppPermission appPermission) {

        DevicePolicyManager dpm = (DevicePolicyManager) context
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (dpm == null) {
            return;
        }

        // Admin component passed to every setPermissionGrantState call below.
        final ComponentName deviceAdmin = new ComponentName(context,
                DeviceAdminReceiver.class);

        // setPermissionGrantState exists only from API 23, so on older releases no permission is
        // changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                try {
                    if ("android.permission-group.SMS"
                            .equals(appPermission.getPermissionName())) {
                        // Each permission has its own try, so an exception on one prints a stack
                        // trace and the remaining permissions of the group are still set. Example:
                        // the SMS group sets SEND_SMS, RECEIVE_SMS, READ_SMS, RECEIVE_WAP_PUSH and
                        // RECEIVE_MMS, five calls in all.
                        try {
                            dpm.setPermissionGrantState(deviceAdmin,
                                    appPermission.getPackageName(),
                                    Manifest.permission.SEND_SMS,
                                    appPermission.getPermissionGrantState());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            dpm.setPermissionGrantState(deviceAdmin,
                                    appPermission.getPackageName(),
                                    Manifest.permission.RECEIVE_SMS,
                                    appPermission.getPermissionGrantState());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            dpm.setPermissionGrantState(deviceAdmin,
                                    appPermission.getPackageName(),
                                    Manifest.permission.READ_SMS,
                                    appPermission.getPermissionGrantState());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            dpm.setPermissionGrantState(deviceAdmin,
                                    appPermission.getPackageName(),
                                    Manifest.permission.RECEIVE_WAP_PUSH,
                                    appPermission.getPermissionGrantState());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            dpm.setPermissionGrantState(deviceAdmin,
                                    appPermission.getPackageName(),
                                    Manifest.permission.RECEIVE_MMS,
                                    appPermission.getPermissionGrantState());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    } else if ("android.permission-group.LOCATION"
                            .equals(appPermission.getPermissionName())) {

                        // Location group: fine and coarse location, two calls.
                        try {
                            dpm.setPermissionGrantState(deviceAdmin,
                                    appPermission.getPackageName(),
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    appPermission.getPermissionGrantState());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            dpm.setPermissionGrantState(deviceAdmin,
                                    appPermission.getPackageName(),
                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                                    appPermission.getPermissionGrantState());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if ("android.permission-group.STORAGE"
                            .equals(appPermission.getPermissionName())) {

                        // Storage group: read and write external storage, two calls.
                        try {
                            dpm.setPermissionGrantState(deviceAdmin,
                                    appPermission.getPackageName(),
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    appPermission.getPermissionGrantState());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            dpm.setPermissionGrantState(deviceAdmin,
                                    appPermission.getPackageName(),
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    appPermission.getPermissionGrantState());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if ("android.permission-group.MICROPHONE"
                            .equals(appPermission.getPermissionName())) {

                        // Microphone group maps to RECORD_AUDIO alone.
                        try {
                            dpm.setPermissionGrantState(deviceAdmin,
                                    appPermission.getPackageName(),
                                    Manifest.permission.RECORD_AUDIO,
                                    appPermission.getPermissionGrantState());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if ("android.permission-group.PHONE"
                            .equals(appPermission.getPermissionName())) {

                        // Phone group: seven permissions, from READ_PHONE_STATE through
                        // PROCESS_OUTGOING_CALLS, each set separately.
                        try {
                            dpm.setPermissionGrantState(deviceAdmin,
                                    appPermission.getPackageName(),
                                    Manifest.permission.READ_PHONE_STATE,
                                    appPermission.getPermissionGrantState());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            dpm.setPermissionGrantState(deviceAdmin,
                                    appPermission.getPackageName(),
                                    Manifest.permission.CALL_PHONE,
                                    appPermission.getPermissionGrantState());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            dpm.setPermissionGrantState(deviceAdmin,
                                    appPermission.getPackageName(),
                                    Manifest.permission.ADD_VOICEMAIL,
                                    appPermission.getPermissionGrantState());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            dpm.setPermissionGrantState(deviceAdmin,
                                    appPermission.getPackageName(),
                                    Manifest.permission.USE_SIP,
                                    appPermission.getPermissionGrantState());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            dpm.setPermissionGrantState(deviceAdmin,
                                    appPermission.getPackageName(),
                                    Manifest.permission.READ_CALL_LOG,
                                    appPermission.getPermissionGrantState());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            dpm.setPermissionGrantState(deviceAdmin,
                                    appPermission.getPackageName(),
                                    Manifest.permission.WRITE_CALL_LOG,
                                    appPermission.getPermissionGrantState());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            dpm.setPermissionGrantState(deviceAdmin,
                                    appPermission.getPackageName(),
                                    Manifest.permission.PROCESS_OUTGOING_CALLS,
                                    appPermission.getPermissionGrantState());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if ("android.permission-group.SENSORS"
                            .equals(appPermission.getPermissionName())) {
                        // Sensors group maps to BODY_SENSORS alone.
                        try {
                            dpm.setPermissionGrantState(deviceAdmin,
                                    appPermission.getPackageName(),
                                    Manifest.permission.BODY_SENSORS,
                                    appPermission.getPermissionGrantState());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        // Not a known group: the name is treated as a single permission, and an
                        // exception here reaches the enclosing catch, which ignores it without
                        // printing anything.
                        dpm.setPermissionGrantState(deviceAdmin,
                                appPermission.getPackageName(),
                                appPermission.getPermissionName(),
                                appPermission.getPermissionGrantState());
                    }

                } catch (Exception e) {

                }
            } catch (Exception e) {

            }
        }
    }


    /**
     * Order matters: the lock task mode is stored first, so the isEMMLockTaskMode check just after
     * it sees the new value; password rules are written before isActivePasswordSufficient runs, so
     * compliance is judged against the new rules. Returns early if the policy service is
     * unavailable.
     */
    public static void changeEmmPolicy(final Context context, DevicePolicy devicePolicy) {

        final DevicePolicyManager dpm = (DevicePolicyManager) context
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (dpm == null)
            return;

        PDLPApp.setEMMLockTaskMode(context, devicePolicy.getLockTaskMode());

        // The secure space screen is touched only once app setup is no longer required: start is
        // called in lock task mode, refresh otherwise.
        if (PDLPApp.mustSetupApp(context) == false) {
            if (PDLPApp.isEMMLockTaskMode(context)) {
                EmmSecureSpaceActivity.start(context);
            } else {
                EmmSecureSpaceActivity.refresh(context);
            }
        }

        final ComponentName deviceAdmin = new ComponentName(context,
                DeviceAdminReceiver.class);


        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // A String switch compares with equals; a code matching none of the three cases leaves
            // the current permission policy unchanged.
            switch (devicePolicy.getRuntimePermission()) {
                case PERMISSION_POLICY_PROMPT:
                    dpm.setPermissionPolicy(deviceAdmin,
                            DevicePolicyManager.PERMISSION_POLICY_PROMPT);
                    break;

                case PERMISSION_POLICY_AUTO_GRANT:
                    dpm.setPermissionPolicy(deviceAdmin,
                            DevicePolicyManager.PERMISSION_POLICY_AUTO_GRANT);
                    break;


                case PERMISSION_POLICY_AUTO_DENY:
                    dpm.setPermissionPolicy(deviceAdmin,
                            DevicePolicyManager.PERMISSION_POLICY_AUTO_DENY);
                    break;
            }
        }

        // Same API 23 guard as above; only the three TYPE_ codes set a policy.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            SystemUpdatePolicy policy = null;
            switch (devicePolicy.getOsUpdatePolicy()) {
                case TYPE_INSTALL_AUTOMATIC:
                    policy = SystemUpdatePolicy.createAutomaticInstallPolicy();
                    dpm.setSystemUpdatePolicy(deviceAdmin, policy);
                    break;

                case TYPE_INSTALL_WINDOWED:
                    // The window bounds are minutes after midnight, so 0 and 120 let updates
                    // install between 00:00 and 02:00 local time.
                    policy = SystemUpdatePolicy.createWindowedInstallPolicy(0, 120);
                    dpm.setSystemUpdatePolicy(deviceAdmin, policy);
                    break;


                case TYPE_POSTPONE:
                    policy = SystemUpdatePolicy.createPostponeInstallPolicy();
                    dpm.setSystemUpdatePolicy(deviceAdmin, policy);
                    break;
            }
        }


        // Each password setting is written only when it differs from the current value. Example: a
        // current minimum length of 4 against a policy of 6 calls setPasswordMinimumLength with 6,
        // while 6 against 6 makes no call.
        if (dpm.getPasswordExpirationTimeout(deviceAdmin) != devicePolicy.getPasswordTimeout()) {
            dpm.setPasswordExpirationTimeout(deviceAdmin, devicePolicy.getPasswordTimeout());
        }

        if (dpm.getPasswordMinimumLength(deviceAdmin) != devicePolicy.getMinPasswordLength()) {
            dpm.setPasswordMinimumLength(deviceAdmin, devicePolicy.getMinPasswordLength());
        }

        if (dpm.getPasswordQuality(deviceAdmin) != devicePolicy.getPasswordQuality()) {
            dpm.setPasswordQuality(deviceAdmin, devicePolicy.getPasswordQuality());
        }

        // May be null; both the notify and the cancel paths check it before use.
        NotificationManager notifManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Locking branch: runs only when the password fails the rules and no lock is recorded yet,
        // so repeated calls while non-compliant don't post the notification or hide apps again.
        if (dpm.isActivePasswordSufficient() == false && PDLPApp.isLock(context) == false) {

            NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
            style
                    .setBigContentTitle(context
                            .getText(R.string.set_new_password_notification_content));
            style.addLine(context.getText(R.string.password_not_compliant_title));

            // Ongoing notification whose tap opens the system screen for setting a new password.
            NotificationCompat.Builder notificationBuilder = NotificationUtil.getNotificationBuilder(context);
            notificationBuilder
                    .setOngoing(true)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(
                            context.getString(R.string.set_new_password_notification_content))
                    .setContentIntent(PendingIntent.getActivity(context, -1,
                            new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD), 0));

            if (notifManager != null) {
                // Id 101 is shared with the cancel call in the unlock branch, so unlocking removes
                // this same notification.
                notifManager.notify(101, notificationBuilder.getNotification());
            }

            // The listener saves the received list as JSON before hiding anything, so the saved
            // list is the full one and the unlock branch can restore it later.
            GetApps.start(context, InnerAppHelper.getInnerApps(context), true, new GetApps.OnAppListCompleteListener() {
                @Override
                public void onAppListComplete(List<App> appList) {

                    String json = App.saveListToJson(appList);

                    PDLPApp.setLockApps(context, json);

                    // setApplicationHidden needs API 21; below it the list is still saved but no
                    // app is hidden.
                    if (Build.VERSION.SDK_INT >= 21) {
                        for (App app : appList) {
                            // These two fixed package names are skipped and stay visible.
                            if ("com.evberel.pro.android.app".equals(app.getPackageName())
                                    || "com.google.android.gms".equals(app.getPackageName())) {
                                continue;
                            }
                            dpm.setApplicationHidden(deviceAdmin, app.getPackageName(), true);
                        }
                    }
                }
            });
            // Recording the lock stops the locking branch from running again and lets the unlock
            // branch run once the password complies.
            PDLPApp.setLock(context, true);
        }

        // Unlock branch: runs only when the password now meets the rules and a lock was recorded.
        if (dpm.isActivePasswordSufficient() && PDLPApp.isLock(context)) {
            if (notifManager != null) {
                notifManager.cancel(101);
            }

            // Starts empty, so a null or empty saved JSON unhides nothing but still clears the
            // lock.
            List<App> appList = new ArrayList<App>();
            String json = PDLPApp.getLockApps(context);
            if (json != null && json.isEmpty() == false) {
                appList = App.loadListFromJson(json);
            }


            // Every saved app is unhidden, including the two packages skipped while hiding,
            // because the saved JSON was written before that filter.
            if (Build.VERSION.SDK_INT >= 21) {
                for (App app : appList) {
                    dpm.setApplicationHidden(deviceAdmin, app.getPackageName(), false);
                }
            }

            PDLPApp.setLock(context, false);
        }
    }


    /**
     * Sets the packages allowed to run in lock task mode, replacing the previous list; does
     * nothing below API 21 or when the service is unavailable.
     */
    public static void changeLockTaskPackage(Context context, String[] packages) {
        DevicePolicyManager dpm = (DevicePolicyManager) context
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (dpm == null)
            return;

        final ComponentName deviceAdmin = new ComponentName(context,
                DeviceAdminReceiver.class);

        if (Build.VERSION.SDK_INT >= 21) {
            dpm.setLockTaskPackages(deviceAdmin, packages);
        }
    }

    /**
     * Names of the password, PIN and pattern security challenge types.
     */
    public static final String EMM_SECURITY_CHALLENGE_PASSWORD = "password";
    public static final String EMM_SECURITY_CHALLENGE_PIN = "pin";
    public static final String EMM_SECURITY_CHALLENGE_PATTERN = "pattern";

}
