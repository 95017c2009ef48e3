/*
 * Controls whether this app acts as the device home screen. The static helpers read launcher-use
 * flags kept through PDLPApp: isDefaultLauncher compares the package of the resolved home activity
 * with this app's, and disableLauncher clears the flag and disables the launcher activity
 * component. launchHomeOrClearDefaultsDialog stores its activity in a field, sorts the current
 * default home into one of three states, and either starts the home intent or shows a dialog
 * pointing to home settings. showChangeDefaultHomeDialog reads that stored field, so it runs only
 * after launchHomeOrClearDefaultsDialog has set it. If settings can't be opened from the dialog,
 * the fallback enables AutoStartActivity, fires a home intent, then disables that component again.
 */
package com.evberel.android.app.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TtsSpan;

import com.evberel.android.app.R;
import com.evberel.android.app.core.PDLPApp;
import com.evberel.android.app.deviceOwner.DeviceOwnerUtils;
import com.evberel.android.app.ui.activities.AutoStartActivity;

import java.util.List;

public class LauncherUtils {
    /**
     * Fully qualified name of AutoStartActivity; the launcher component is built from it in
     * disableLauncher and compared with it in launchHomeOrClearDefaultsDialog, so it has to match
     * that class's real name.
     */
    public static final String LAUNCHER_CLASS = "com.evberel.android.app.ui.activities.AutoStartActivity";
    /**
     * Fallback package used when getPackageName throws.
     */
    public static final String LAUNCHER_PACKAGE = "com.evberel.android.app";

    /**
     * Set by launchHomeOrClearDefaultsDialog and read by the dialog code and its button listener.
     */
    private Activity activity;

    /**
     * GEL_IS_DEFAULT means this app's launcher class resolves home, OTHER_LAUNCHER_IS_DEFAULT
     * another listed home activity, NO_DEFAULT neither; the first and last both send the user
     * home.
     */
    private enum HomeState {GEL_IS_DEFAULT, OTHER_LAUNCHER_IS_DEFAULT, NO_DEFAULT}

    /**
     * Enables AutoStartActivity so it can answer the home intent, fires that intent, then disables
     * the component again; DONT_KILL_APP keeps the app process running through both state changes.
     */
    private void launchHomeWithAutoStart(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        ComponentName launcherData = new ComponentName(context, AutoStartActivity.class);
        packageManager.setComponentEnabledSetting(launcherData, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        context.startActivity(intent);

        packageManager.setComponentEnabledSetting(launcherData, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * From API 21, if a home settings screen resolves, the dialog opens it and its message carries
     * a TtsSpan that speaks the same text; otherwise it opens general settings with a different
     * message. The cancel button and cancelling the dialog do nothing.
     */
    private void showChangeDefaultHomeDialog(ResolveInfo defaultHomeData) {
        final CharSequence defaultHomeName = defaultHomeData.loadLabel(activity.getPackageManager());
        final Intent settingsIntent;
        CharSequence dialogBody;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && activity.getPackageManager().resolveActivity(new Intent(Settings.ACTION_HOME_SETTINGS), 0) != null) {
            settingsIntent = new Intent(Settings.ACTION_HOME_SETTINGS);
            dialogBody = new SpannableString(activity.getString(R.string.change_default_home_dialog_body_settings));
            ((SpannableString) dialogBody).setSpan(new TtsSpan.TextBuilder(activity.getString(R.string.change_default_home_dialog_body_settings)).build(), 0, dialogBody.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        } else {
            dialogBody = activity.getString(R.string.change_default_home_dialog_body);
            settingsIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);
        }
        new AlertDialog.Builder(activity)
                .setIcon(R.mipmap.ic_launcher)
                .setMessage(dialogBody)
                .setNegativeButton(activity.getString(R.string.change_default_home_dialog_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                    }
                })
                .setPositiveButton(activity.getString(R.string.change_default_home_dialog_proceed), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            // NEW_TASK and CLEAR_TASK start settings in a fresh task, and
                            // EXCLUDE_FROM_RECENTS keeps it off the recents list; if starting it
                            // throws, the home intent is fired with the launcher briefly enabled
                            // instead.
                            settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            activity.startActivity(settingsIntent);
                        } catch (Exception e) {
                            launchHomeWithAutoStart(activity);
                        }
                    }
                })
                .create()
                .show();
    }

    /**
     * Matches on both activity class name and package, so a same-named activity in another package
     * doesn't count.
     */
    private boolean containsActivity(ResolveInfo resolveInfo, List<ResolveInfo> activities) {
        for (ResolveInfo activ : activities) {
            if (activ.activityInfo.name.equals(resolveInfo.activityInfo.name) && activ.activityInfo.packageName.equals(resolveInfo.activityInfo.packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the launcher-use flag, lets DeviceOwnerUtils update the launcher when device owner
     * use is recorded, then disables the launcher component without killing the process.
     */
    public static void disableLauncher(Context context) {
        PDLPApp.setAppUseLauncher(context, false);

        if (PDLPApp.isAppUseDeviceOwner(context)) {
            new DeviceOwnerUtils().updateLauncher(context);
        }

        PackageManager pm = context.getPackageManager();
        ComponentName launcherData = new ComponentName(context.getPackageName(), LauncherUtils.LAUNCHER_CLASS);
        pm.setComponentEnabledSetting(launcherData, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * The package of the activity resolving the home intent is compared with this app's package,
     * but that comparison decides the result only while launcher use is recorded.
     */
    public static boolean isDefaultLauncher(Context context) {
        try {
            PackageManager localPackageManager = context.getPackageManager();
            Intent localIntent = new Intent("android.intent.action.MAIN");
            localIntent.addCategory("android.intent.category.HOME");
            ResolveInfo localResolveInfo = localPackageManager.resolveActivity(localIntent, PackageManager.MATCH_DEFAULT_ONLY);
            String str = localResolveInfo.activityInfo.packageName;

            String appPackageName = LauncherUtils.LAUNCHER_PACKAGE;

            try {
                appPackageName = context.getPackageName();
            } catch (Exception e) {

            }

            if (PDLPApp.isAppUseLauncher(context)) {
                return str != null && str.equals(appPackageName);
            }
        } catch (Exception e) {

        }
        // Not using the launcher, or the check failed: treated as default
        return true;
    }

    /**
     * Returns true when the home intent was started and false when the dialog was shown instead.
     * Example: if home resolves to this package with AutoStartActivity as its class, the state is
     * GEL_IS_DEFAULT and the home intent starts; if it resolves to another launcher that also
     * appears among all home activities, the dialog is shown.
     */
    public boolean launchHomeOrClearDefaultsDialog(Activity activity) {
        this.activity = activity;

        final Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);

        final ResolveInfo defaultHomeData = activity.getPackageManager().resolveActivity(homeIntent, 0);
        String appPackageName = LauncherUtils.LAUNCHER_PACKAGE;

        try {
            appPackageName = activity.getApplicationContext().getPackageName();
        } catch (Exception e) {

        }

        HomeState state = HomeState.NO_DEFAULT;

        // Both package and class must match, so another activity of this app resolving home is not
        // counted as this launcher.
        if (appPackageName.equals(defaultHomeData.activityInfo.applicationInfo.packageName) &&
                LAUNCHER_CLASS.equals(defaultHomeData.activityInfo.name)) {
            state = HomeState.GEL_IS_DEFAULT;
        } else if (defaultHomeData != null && defaultHomeData.activityInfo != null) {
            // The resolved activity counts as another launcher only if it is also in the full list
            // of home activities; otherwise the state stays NO_DEFAULT.
            List<ResolveInfo> resolveInfos = activity.getPackageManager().queryIntentActivities(homeIntent, 0);
            if (containsActivity(defaultHomeData, resolveInfos)) {
                state = HomeState.OTHER_LAUNCHER_IS_DEFAULT;
            }
        }

        switch (state) {
            case GEL_IS_DEFAULT:
            case NO_DEFAULT:

                final Intent doneIntent = new Intent(Intent.ACTION_MAIN);
                doneIntent.addCategory(Intent.CATEGORY_HOME);
                doneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(doneIntent);
                return true;

            default:
                showChangeDefaultHomeDialog(defaultHomeData);
                return false;
        }
    }

}
