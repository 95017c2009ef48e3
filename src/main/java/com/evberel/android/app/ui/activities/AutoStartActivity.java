/*
 * Decides, each time this screen resumes, where the device goes next: the setup wizard, the home
 * screen, a security prompt, the secure space, or the home-category activity of the package saved
 * under "launcher_package_name". If launching that package keeps failing, a stored try counter
 * decides whether to turn launcher mode off and disable this activity's component. After a launch
 * on the main path, a Runnable relaunches the same package every 2 seconds. The pause, stop and
 * destroy callbacks clear the shared Handler, which ends that loop. start and startForced set the
 * Session's shouldRun to false before opening this screen.
 */
package com.evberel.android.app.ui.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.arsnova.utils.compatibility.LollipopUtils;
import com.android.arsnova.utils.security.AdminDeviceHelper;
import com.quavomex.android.lib.parentalcontrol.storage.Local;
import com.quavomex.android.lib.parentalcontrol.utils.Logger;
import com.quavomex.android.lib.parentalcontrol.utils.LoggerToBack;
import com.evberel.android.app.R;
import com.evberel.android.app.core.PDLPApp;
import com.evberel.android.app.core.Session;
import com.evberel.android.app.deviceOwner.DeviceOwnerUtils;
import com.evberel.android.app.ui.services.SecureSpaceOverlayService;

import java.util.Calendar;

/**
 * This Activity allow users to start the secure desktop or setup the app
 */
public class AutoStartActivity extends AppCompatActivity {
    /**
     * Tag used for the LoggerToBack entries written by this class.
     */
    private static final String logTag = com.evberel.android.app.ui.activities.AutoStartActivity.class.getSimpleName();
    /**
     * Created with the activity on the main thread, so posts run there. It holds only the relaunch
     * loop, and onPause, onStop and onDestroy remove everything it has queued.
     */
    private final Handler handler = new Handler();
    /**
     * Relaunch loop: it retries the stored home package and then reposts itself after 2000 ms. It
     * keeps going until a lifecycle callback clears the Handler.
     */
    private final Runnable launcherRunnable = new Runnable() {
        @Override
        public void run() {
            // First attempt: the home activity starts in a new, cleared task with no history and
            // no recents entry.
            try {
                String packageName = Local.loadString(AutoStartActivity.this, "launcher_package_name");
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.addCategory("android.intent.category.HOME");
                intent.setPackage(packageName);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                AutoStartActivity.this.startActivity(intent);
            } catch (Exception e) {
                // Fallback with no flags at all. Only if this also throws is the failure counted
                // toward disabling the launcher.
                try {
                    String packageName = Local.loadString(AutoStartActivity.this, "launcher_package_name");
                    Intent intent = new Intent("android.intent.action.MAIN");
                    intent.addCategory("android.intent.category.HOME");
                    intent.setPackage(packageName);
                    AutoStartActivity.this.startActivity(intent);
                } catch (Exception e2) {
                    if (AutoStartActivity.this.shouldDisableLauncher(AutoStartActivity.this)) {
                        AutoStartActivity.this.disableLauncher();
                    }
                    Logger.log("error launcher activity");
                }

            }
            // Reposts on every path, including after a failure. If disableLauncher ran, finish()
            // leads to onPause, which removes this post.
            AutoStartActivity.this.handler.postDelayed(this, 2000L);
        }
    };

    /**
     * Gives up on launcher mode. The app flag is cleared, the device-owner launcher setting is
     * refreshed when device owner is in use, and this activity's component is disabled. Then both
     * try counters are reset so a later re-enable counts from zero.
     */
    private void disableLauncher() {
        //its an error disable the launcher
        PDLPApp.setAppUseLauncher(this, false);
        if (PDLPApp.isAppUseDeviceOwner(this)) {
            new DeviceOwnerUtils().updateLauncher(this);
        }
        // Per PackageManager, 2 is COMPONENT_ENABLED_STATE_DISABLED and 1 is DONT_KILL_APP, so the
        // app process keeps running.
        getPackageManager().setComponentEnabledSetting(new ComponentName(getPackageName(), "com.evberel.android.app.ui.activities.AutoStartActivity"), 2, 1);
        Local.saveLong(this, "LAST_TRY_DATE_SECONDS", 0L);
        Local.saveLong(this, "NUMBER_TRY_KEY", 0L);

        this.finish();
    }

    /**
     * Records one failed launch and reports whether failures have piled up. A failure belongs to
     * the same burst when the last one was under 10 seconds ago, despite the variable name;
     * otherwise the count restarts at 1. Example: failures at 0, 2, 4 and 6 s store counts 1, 2, 3
     * and 4, and only the fourth call returns true.
     */
    private boolean shouldDisableLauncher(Context context) {
        Long lastDate = Local.loadLong(context, "LAST_TRY_DATE_SECONDS");
        Long numberTry = Local.loadLong(context, "NUMBER_TRY_KEY");
        // lastDate is stored in seconds, so it is scaled to milliseconds before comparing with the
        // current time.
        boolean sameDay = Calendar.getInstance().getTimeInMillis() - lastDate * 1000 < 10 * 1000;
        if (sameDay) {
            Local.saveLong(context, "NUMBER_TRY_KEY", numberTry + 1);
        } else {
            Local.saveLong(context, "NUMBER_TRY_KEY", 1L);
        }
        Local.saveLong(context, "LAST_TRY_DATE_SECONDS", Calendar.getInstance().getTimeInMillis() / 1000);
        // Returns true only inside a burst once numberTry + 1 reaches 4. For example, numberTry =
        // 3 gives 4, which is not below 4, so the launcher is disabled.
        return !sameDay || (numberTry + 1 < 4) ? false : true;
    }

    /**
     * Routing order: setup first, then launcher mode with the app OK, then shouldHome, admin
     * rights, usage-stats access, the child's secure space, and finally the stored launcher. Only
     * the full launcher path schedules the relaunch loop and starts the Session.
     */
    private void startDesktop() {
        LoggerToBack.info(this, logTag, "start Desktop");

        if (PDLPApp.mustSetupApp(this)) {//we first need to setup the app
            WizardActivity.start(this);
        } else {
            PDLPApp.setAppUseDeviceOwner(this, false);
            // Both conditions are needed for the guarded path. Otherwise the stored package is
            // just launched once, with no loop and no Session start.
            if (PDLPApp.isAppUseLauncher(this) && PDLPApp.isAppOK(this)) { //the app is a launcher and the app is complete and OK
                Session session = Session.getInstance(this);
                if (session.shouldHome()) {//we need to go by the home activity
                    HomeActivity.start(this);
                } else {
                    // Admin rights are checked before usage-stats access. Each missing one opens
                    // SecurityActivity with its request type, and simpleStart is used when start
                    // throws.
                    if (!AdminDeviceHelper.isDeviceAdminEnabled(this)) {
                        try {
                            SecurityActivity.start(this, SecurityActivity.REQUEST_TYPE_ADMIN_MODE_DISABLED);
                        } catch (Exception e) {
                            SecurityActivity.simpleStart(this, SecurityActivity.REQUEST_TYPE_ADMIN_MODE_DISABLED);
                        }
                    } else if (!LollipopUtils.amIRegisteredForStats(this)) {

                        try {
                            SecurityActivity.start(this, SecurityActivity.REQUEST_TYPE_STATS_DISABLED);
                        } catch (Exception e) {
                            SecurityActivity.simpleStart(this, SecurityActivity.REQUEST_TYPE_STATS_DISABLED);
                        }
                    } else {
                        // When a child user is set and secure_space is true for that id, the
                        // method returns early. That skips the launcher launch, the relaunch loop
                        // and the Session start.
                        if (session.getUserId() != null) {//there is a child
                            if (PDLPApp.isAppUseDeviceOwner(this) && new DeviceOwnerUtils().isDeviceOwner(this)) {
                                new DeviceOwnerUtils().protectDevice(this);
                            }
                            if (Local.loadBoolean(this, session.getUserId(), "secure_space")) {//is secure space enable for the user
                                // start reports whether the overlay could be shown; when it could
                                // not, SecureSpaceActivity is opened instead.
                                boolean canShow = SecureSpaceOverlayService.start(this);
                                if (!canShow) {
                                    SecureSpaceActivity.startMe(this);
                                }
                                return;
                            }
                        }


                        // Same two-step launch as the Runnable, but failures are also logged to
                        // the backend with the exception message.
                        try {
                            String packageName = Local.loadString(this, "launcher_package_name");
                            Intent intent = new Intent("android.intent.action.MAIN");
                            intent.addCategory("android.intent.category.HOME");
                            intent.setPackage(packageName);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            this.startActivity(intent);
                        } catch (Exception e) {
                            try {
                                String packageName = Local.loadString(this, "launcher_package_name");
                                Intent intent = new Intent("android.intent.action.MAIN");
                                intent.addCategory("android.intent.category.HOME");
                                intent.setPackage(packageName);
                                this.startActivity(intent);
                            } catch (Exception e2) {
                                LoggerToBack.warning(this, logTag, "fail to launch the launcher activity:" + e2.getMessage());
                                if (shouldDisableLauncher(this)) {
                                    LoggerToBack.warning(this, logTag, "disable launcher because of:" + e2.getMessage());
                                    disableLauncher();
                                }
                                Logger.log("Error on launcher activity");
                            }
                        }

                        // The first relaunch runs 2 s after this launch. The Session is started
                        // only if it is not already running, so repeated resumes do not restart
                        // it.
                        this.handler.postDelayed(this.launcherRunnable, 2000L);
                        if (!Session.getInstance(this).isStarted()) {
                            Session.getInstance(this).start(true);
                        }
                    }
                }
            } else { // if not, we launch the launcher app
                // Plain launch for when the app is not in launcher mode or not OK. A failure here
                // is still counted and can disable the component.
                try {
                    String packageName = Local.loadString(this, "launcher_package_name");
                    Intent intent = new Intent("android.intent.action.MAIN");
                    intent.addCategory("android.intent.category.HOME");
                    intent.setPackage(packageName);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    this.startActivity(intent);
                } catch (Exception e) {
                    try {
                        String packageName = Local.loadString(this, "launcher_package_name");
                        Intent intent = new Intent("android.intent.action.MAIN");
                        intent.addCategory("android.intent.category.HOME");
                        intent.setPackage(packageName);
                        this.startActivity(intent);
                    } catch (Exception e2) {
                        if (shouldDisableLauncher(this)) {
                            disableLauncher();
                        }
                        Logger.log("error on launcher activity");
                    }

                }
            }
        }
    }

    /**
     * No task flag is added, so callers are expected to pass an Activity context. Use startForced
     * from a non-activity context, since it adds FLAG_ACTIVITY_NEW_TASK. A null context is
     * ignored.
     */
    public static void start(Context context) {
        if (context == null) return;

        Session.getInstance(context).setShouldRun(false);
        Intent intent = new Intent(context, com.evberel.android.app.ui.activities.AutoStartActivity.class);
        context.startActivity(intent);
    }

    public static void startForced(Context context) {
        if (context == null) return;

        Session.getInstance(context).setShouldRun(false);
        Intent intent = new Intent(context, com.evberel.android.app.ui.activities.AutoStartActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Request code 1 is treated as a provisioning result and only shows a toast; other codes go to
     * the superclass.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {//manage the provisioning result
            Toast.makeText(this, resultCode == Activity.RESULT_OK ? "Provisioning done." : "Provisioning failed.", Toast.LENGTH_SHORT).show();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Shows only a loading layout; all routing happens in onResume.
        this.setContentView(R.layout.fragment_loading_opaque);
    }


    protected void onDestroy() {
        // Drops any pending relaunch so nothing posts to a destroyed activity.
        this.handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    protected void onPause() {
        // Ends the relaunch loop once another activity covers this one. The loop therefore runs
        // only while this screen stays in front, for example when the launched home activity did
        // not appear.
        this.handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    protected void onResume() {
        super.onResume();

        // Runs the whole routing on every resume, so coming back to this screen decides again from
        // the current state.
        this.startDesktop();
    }

    protected void onStart() {
        super.onStart();
        LoggerToBack.info(this, logTag, "start AutoStartActivity");
    }

    protected void onStop() {
        // Also cleared on stop in case a post was queued between pause and stop.
        this.handler.removeCallbacksAndMessages(null);
        super.onStop();
    }
}
