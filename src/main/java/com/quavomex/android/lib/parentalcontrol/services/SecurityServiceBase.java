/*
 * Runs a self-rescheduling check on a handler. The check looks for the first missing permission or
 * setting the app depends on and, when one is missing, asks the subclass to show its security
 * screen with a code naming the problem. onCreate posts the first run, each compute posts the next
 * one after RECURRING_TIME_IN_MILLIS, and onDestroy removes the pending run. The bit mask from
 * getTAG chooses which checks apply, and subclasses supply app-specific checks, the security
 * activity and the screens that must not be covered. Static fields carry the overlay counter and
 * the previous foreground class between runs.
 */
package com.quavomex.android.lib.parentalcontrol.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.android.arsnova.utils.compatibility.ForegroundAppUtils;
import com.android.arsnova.utils.compatibility.LollipopUtils;
import com.android.arsnova.utils.compatibility.MarshmallowUtils;
import com.android.arsnova.utils.security.AdminDeviceHelper;
import com.quavomex.android.lib.parentalcontrol.utils.Logger;
import com.quavomex.android.lib.parentalcontrol.utils.LoggerToBack;
import com.quavomex.android.lib.parentalcontrol.utils.TimeChangedUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class SecurityServiceBase extends Service {
    /**
     * Problem codes passed to launchSecurityActivity; CODE_NONE means every enabled check passed
     * on this run.
     */
    protected static final int CODE_NONE = -1;
    protected static final int ADMIN_MODE_DISABLED = 0;
    protected static final int STATS_DISABLED = 2;
    protected static final int OVERLAY_DISABLED = 3;
    protected static final int DEFAULT_LAUNCHER_DISABLED = 6;
    protected static final int TIME_CHANGED = 1;
    protected static final int ACCESS_DISABLED = 4;
    protected static final int ACCESS_NOTIF_DISABLED = 7;
    protected static final int IGNORE_OPTI_DISABLED = 8;

    /**
     * Bit flags combined by getTAG; each one switches on a check in compute.
     */
    protected static final int TAG_ADMIN = 0x01;
    protected static final int TAG_STATS = 0x01000;
    protected static final int TAG_DATE = 0x010000;
    protected static final int TAG_OVERLAY = 0x0100;
    protected static final int TAG_ACCESS = 0x010;

    private static final String TAG = SecurityServiceBase.class.getSimpleName();
    /**
     * Static and read again at every rescheduling, so a later start call changes the delay of a
     * service that is already running.
     */
    protected static int RECURRING_TIME_IN_MILLIS = 1000;
    protected final Handler handler = new Handler();

    /**
     * Counts consecutive runs that found the overlay permission off. It is static, so it spans
     * service instances, and onCreate resets it.
     */
    private static int overlayDisabledCount = 0;
    /**
     * Foreground activity class seen on the previous run, used to recognise a SubSettings page
     * opened from the date settings.
     */
    private static String lastClassName;

    private final Runnable computeTask = new Runnable() {
        @Override
        public void run() {
            compute();
        }
    };

    /**
     * Falls back to a fixed package name if getPackageName throws; compute compares the result
     * with the default launcher's package.
     */
    private String resolvePackageName(Context context) {
        String pkgName = "com.evberel.android.app";
        try {
            pkgName = context.getPackageName();
        } catch (Exception e) {
            /**/
        }

        return pkgName;
    }

    /**
     * Stores the interval before starting, so the next rescheduling in compute uses it. A null
     * context or class does nothing.
     */
    protected static void start(Context context, int recurrigInterval, Class<? extends SecurityServiceBase> serviceClass) {
        if (context == null || serviceClass == null) {
            return;
        }
        RECURRING_TIME_IN_MILLIS = recurrigInterval;
        Intent timeService = new Intent(context, serviceClass);
        context.startService(timeService);
    }

    protected static void stop(Context context, Class<? extends SecurityServiceBase> serviceClass) {
        if (context == null || serviceClass == null) {
            return;
        }
        context.stopService(new Intent(context, serviceClass));
    }

    protected void compute() {
        //every compute, we check what we want to do && which activity we want to launch (or none if stats is ok)
        performAppDependentSecurityCheck();
        // The app's own security and home activities are always allowed on top, so the check never
        // covers its own screens.
        List<String> allowedCoverUpActivities = new ArrayList<>();
        allowedCoverUpActivities.add(getSecurityActivityName());
        allowedCoverUpActivities.add(getHomeActivityName());

        boolean overlayEnabled = MarshmallowUtils.isOverlayEnabled(this);

        // check if default launcher is set
        String defaultLauncher = null;
        // defaultLauncher stays null when no home activity resolves, and the launcher check treats
        // null as not ours.
        final PackageManager pm = getPackageManager();
        if (pm != null) {
            final Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            final ResolveInfo resolveInfo = pm.resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfo != null && resolveInfo.activityInfo != null) {
                defaultLauncher = resolveInfo.activityInfo.packageName;
            }
        }

        int code = CODE_NONE;
        String pdlpPkgName = resolvePackageName(this);

        // Checks run in priority order and only the first failure sets code: launcher, admin, time
        // lock, usage stats, overlay, notification access, battery optimisation. For example,
        // admin off plus stats missing gives ADMIN_MODE_DISABLED only. For the launcher case the
        // chooser and settings screens are allowed so the user can pick this app.
        if (useLauncher() && (defaultLauncher == null || !defaultLauncher.equals(pdlpPkgName))) {
            code = DEFAULT_LAUNCHER_DISABLED;
            allowedCoverUpActivities.add("com.android.internal.app.ResolverActivity");
            allowedCoverUpActivities.add("com.android.settings.Settings");
        } else {
            if ((getTAG() & TAG_ADMIN) > 0 && !AdminDeviceHelper.isDeviceAdminEnabled(this)) {
                Logger.log("Admin Mode Disabled");
                code = ADMIN_MODE_DISABLED;
                allowedCoverUpActivities.add("com.android.settings.DeviceAdminAdd");
            } else if (((getTAG() & TAG_DATE) > 0 && TimeChangedUtils.isInTimeLockMode(this)) || TimeChangedUtils.isInTimeZoneLockMode(this)) {
                Logger.log("Time Changed");
                code = TIME_CHANGED;
                allowedCoverUpActivities.add("com.android.settings.Settings$DateTimeSettingsActivity");
            } else if ((getTAG() & TAG_STATS) > 0 && !LollipopUtils.amIRegisteredForStats(this)) {
                code = STATS_DISABLED;
                allowedCoverUpActivities.add("com.android.settings.Settings$UsageAccessSettingsActivity");
                allowedCoverUpActivities.add("com.android.settings.SubSettings");
            } else {
                getTAG();
                // An overlay that is off only produces a code on every fifth consecutive run: with
                // a 1000 ms interval that is about every five seconds. While it stays off, the
                // notification and optimisation checks below are never reached.
                if ((getTAG() & TAG_OVERLAY) > 0 && !overlayEnabled) {
                    ++overlayDisabledCount;
                    if (overlayDisabledCount >= 5) { /* only act on every fifth check */
                        overlayDisabledCount = 0;
                        Logger.log("Overlay disabled");
                        code = OVERLAY_DISABLED;
                        allowedCoverUpActivities.add("com.android.settings.Settings$AppDrawOverlaySettingsActivity");
                    }
                } else if (!checkIfNotificationAccess()) {
                    code = ACCESS_NOTIF_DISABLED;
                } else if (!checkIfIgnoreOptimization()) {
                    code = IGNORE_OPTI_DISABLED;
                }
            }
        }

        //reset the overlay count once the overlay is enabled
        if (overlayEnabled) {
            // Resetting here means a later loss of the permission starts a fresh count of five.
            overlayDisabledCount = 0;
        }

        // If this is null, isClassical stays true, so the security activity is launched whatever
        // the allowed list holds.
        String currentClassName = ForegroundAppUtils.getClassName(this);

        if (code != CODE_NONE) {
            boolean isClassical = true;
            boolean isDate = false;

            if (currentClassName != null) {
                //classical case: don't cover the allowed activities
                for (String allowedClassName : allowedCoverUpActivities) {
                    if (currentClassName.equals(allowedClassName)) {
                        isClassical = false;
                    }
                }

                //Date case: the date settings, or a SubSettings opened right after them, is allowed too
                if (code == TIME_CHANGED) {
                    if (currentClassName.equals("com.android.settings.SubSettings") && lastClassName != null && lastClassName.equals("com.android.settings.Settings$DateTimeSettingsActivity")) {
                        isDate = true;
                    } else if (currentClassName.equals("com.android.settings.Settings$DateTimeSettingsActivity")) {
                        isDate = true;
                    }
                }
            }

            // Launches only when the foreground screen is neither allowed nor a date screen.
            // Because this repeats every run, the activity is relaunched for as long as the
            // problem lasts.
            if (isClassical && !isDate) {
                LoggerToBack.debug(this, TAG, "launch security activity");
                launchSecurityActivity(code);
            }
        }

        //keep the date settings as last class while its SubSettings stays in front
        if (!("com.android.settings.SubSettings".equals(currentClassName) && "com.android.settings.Settings$DateTimeSettingsActivity".equals(lastClassName))) {
            // Example: date settings, then SubSettings, then SubSettings again keeps lastClassName
            // at the date settings, so the nested page stays allowed on every run.
            lastClassName = currentClassName;
        }

        // The next run is queued even after a launch; only onDestroy stops the loop.
        handler.postDelayed(computeTask, RECURRING_TIME_IN_MILLIS);
    }

    /**
     * The default mask enables every check, and subclasses override it to switch checks off.
     * Returning TAG_ADMIN alone skips the date, stats and overlay checks, but the time-zone lock
     * test still runs.
     */
    protected int getTAG() {
        return TAG_ADMIN | TAG_STATS | TAG_DATE | TAG_ACCESS
                | TAG_OVERLAY;
    }

    public abstract void performAppDependentSecurityCheck();

    public abstract boolean checkIfNotificationAccess();

    public abstract boolean checkIfIgnoreOptimization();

    public abstract void launchSecurityActivity(int code);

    public abstract String getSecurityActivityName();

    public abstract String getHomeActivityName();

    /**
     * Off by default, so the launcher check is skipped unless a subclass returns true.
     */
    public boolean useLauncher() {
        return false;
    }

    public class MyBinder extends Binder {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The binder class has an empty body, so a bound client gets nothing to call on it.
        return new MyBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Resets the shared counter and posts the first run with no delay.
        overlayDisabledCount = 0;
        handler.post(computeTask);
    }

    @Override
    public void onDestroy() {
        LoggerToBack.info(this, TAG, "destroy SecurityService");
        handler.removeCallbacks(computeTask);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The checks are driven by the handler, not by start commands, so repeated start calls add
        // no extra runs.
        LoggerToBack.info(this, TAG, "stats SecurityService");
        return super.onStartCommand(intent, flags, startId);
    }
}
