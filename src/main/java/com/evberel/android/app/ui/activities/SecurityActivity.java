/*
 * Shows a screen that asks the user to restore one lost protection (device admin, usage stats,
 * overlay, accessibility, notification access, battery-optimization exemption, VPN, default
 * launcher, Knox, or a correct clock) and sends them to the matching system setting. Callers start
 * it with a request type and an optional shortcut. onCreate maps the request type to a
 * SecurityFragment type, then runs the shortcut at once, while the fragment calls back through the
 * SecurityEvenListener methods. onStart and onResume re-check the condition for the current
 * request type and finish when it holds, so returning from settings closes the screen once the
 * problem is fixed. A time-check broadcast, registered only while resumed, and two PIN dialogs
 * guard clearing the time lock and opening uninstall.
 */
package com.evberel.android.app.ui.activities;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.arsnova.utils.compatibility.LollipopUtils;
import com.android.arsnova.utils.compatibility.MarshmallowUtils;
import com.android.arsnova.utils.network.NetworkInfoUtil;
import com.android.arsnova.utils.security.AdminDeviceHelper;
import com.quavomex.android.filtervpn.vpn.Command;
import com.quavomex.android.filtervpn.vpn.MyVpnService;
import com.quavomex.android.lib.parentalcontrol.apps.AppUtils;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.UserIO;
import com.quavomex.android.lib.parentalcontrol.storage.Local;
import com.quavomex.android.lib.parentalcontrol.ui.dialogs.EnterPinDialogFragment;
import com.quavomex.android.lib.parentalcontrol.utils.AccessibilityUtils;
import com.quavomex.android.lib.parentalcontrol.utils.Logger;
import com.quavomex.android.lib.parentalcontrol.utils.TimeChangedUtils;
import com.evberel.android.app.R;
import com.evberel.android.app.core.PDLPApp;
import com.evberel.android.app.core.Session;
import com.evberel.android.app.recovery.Pdlp2DataRecovery;
import com.evberel.android.app.safeguards.AdminReceiver;
import com.evberel.android.app.services.NotificationService;
import com.evberel.android.app.thread.GetServerUTCTimeThread;
import com.evberel.android.app.ui.fragments.SecurityFragment;
import com.evberel.android.app.utils.LauncherUtils;
import com.evberel.android.app.utils.PDLPUtils;
import com.samsung.android.knox.license.KnoxEnterpriseLicenseManager;

import java.util.Calendar;
import java.util.List;

/**
 * Reusable Activity, which provides an UI for re-enabling the admin mode, stats access,
 * overlay access, time-zone settings and PIN protected uninstalling.
 */
public class SecurityActivity extends AppCompatActivity
        implements SecurityFragment.SecurityEvenListener {
    /**
     * Intent extra keys read by readIntentExtras; their values are the REQUEST_TYPE_* and
     * SHORTCUT_OPEN_* constants below.
     */
    public static final String EXTRA_REQUEST_TYPE = "com.belmevel.android.child.ui.activities.ForbiddenActivity.EXTRA_REQUEST_TYPE";
    public static final String EXTRA_SHORTCUT = "com.belmevel.android.child.ui.activities.ForbiddenActivity.EXTRA_SHORTCUT";

    /**
     * Default when the launching intent has no request type; onCreate maps it, and any unknown
     * value, to the fragment's none type.
     */
    public static final int REQUEST_TYPE_NONE = -1;

    /**
     * Value for {@link #EXTRA_REQUEST_TYPE} intent extra. Indicates, that the admin mode was
     * disabled and should be requested again.
     */
    public static final int REQUEST_TYPE_ADMIN_MODE_DISABLED = 0;

    /**
     * Value for {@link #EXTRA_REQUEST_TYPE} intent extra. Indicates, that the device's date should
     * be verified.
     */
    public static final int REQUEST_TYPE_TIME_CHANGED = 1;

    /**
     * Value for {@link #EXTRA_REQUEST_TYPE} intent extra. Indicates, that the Android Usage Stats
     * access was disabled.
     */
    public static final int REQUEST_TYPE_STATS_DISABLED = 2;

    /**
     * Value for {@link #EXTRA_REQUEST_TYPE} intent extra. Indicates, that the overlay access was
     * disabled.
     */
    public static final int REQUEST_TYPE_OVERLAY_DISABLED = 3;

    /**
     * onCreate maps these to SecurityFragment types of the same name. ASK_KNOX and VPN_DISABLED
     * are not re-checked in onStart or onResume, so only a callback that calls finish closes those
     * screens.
     */
    public static final int REQUEST_TYPE_ACCESS_DISABLED = 4;
    public static final int REQUEST_TYPE_LAUNCHER_DISABLED = 5;
    public static final int REQUEST_TYPE_ASK_KNOX = 6;
    public static final int REQUEST_TYPE_ACCESS_NOTIF_DISABLED = 7;
    public static final int REQUEST_TYPE_IGNORE_OPTI_DISABLED = 8;
    public static final int REQUEST_TYPE_VPN_DISABLED = 9;

    /**
     * Request code for the VPN consent screen; onActivityResult compares against it, and startVPN
     * also passes it directly when no consent is needed.
     */
    int vpnRequestCode = 163;

    /**
     * handleShortcut runs the matching action right after onCreate, without waiting for a button
     * tap. SHORTCUT_OPEN_ASK_KNOX has no case there, so it behaves like SHORTCUT_OPEN_NONE.
     */
    public static final int SHORTCUT_OPEN_NONE = -1;
    public static final int SHORTCUT_OPEN_ADMIN = 0;
    public static final int SHORTCUT_OPEN_TIME = 1;
    public static final int SHORTCUT_OPEN_STATS = 2;
    public static final int SHORTCUT_OPEN_OVERLAY = 3;
    public static final int SHORTCUT_OPEN_ACCESS = 4;
    public static final int SHORTCUT_OPEN_UNINSTALL = 5;
    public static final int SHORTCUT_OPEN_PIN = 6;
    public static final int SHORTCUT_OPEN_CHECK_TIME = 7;
    public static final int SHORTCUT_OPEN_LAUNCHER = 8;
    public static final int SHORTCUT_OPEN_ASK_KNOX = 9;

    /**
     * Static flag that other code can read. It is set true in onCreate and onResume and false in
     * onPause and onDestroy, so a paused but still living instance reports false.
     */
    public static boolean sIsRunning = false;

    /**
     * Both are read from the launching intent in onCreate; the re-checks in onStart and onResume
     * switch on requestType.
     */
    private int requestType;
    private int shortcut;

    /**
     * Receives the broadcast sent by timeCheck while this screen is resumed. It ignores the
     * broadcast unless the screen was opened for a time change. A good result shows a toast and
     * closes the screen; a bad result only shows a toast, so the user can retry.
     */
    private final BroadcastReceiver timeCheckReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (requestType != REQUEST_TYPE_TIME_CHANGED)
                return;
            Bundle extras = intent.getExtras();
            if (extras.getBoolean("TIME_CHECK_EXTRA_IS_OK", false)) {
                Toast.makeText(SecurityActivity.this, R.string.fragment_security_recheck_ok, Toast.LENGTH_LONG).show();
                SecurityActivity.this.finish();
            } else {
                Toast.makeText(SecurityActivity.this, R.string.fragment_security_recheck_nok, Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Shown when LollipopUtils cannot open the usage-stats settings; the OK button only dismisses
     * the dialog, and the activity stays open.
     */
    private void showNoStatsAccessDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.fragment_wizard_app_detect_stats_no_access_title)
                .setMessage(getString(R.string.fragment_wizard_app_detect_stats_no_access_text))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();

    }

    /**
     * Runs at the end of every onCreate, also after a configuration change, because the shortcut
     * is read again from the same intent.
     */
    private void handleShortcut() {


        switch (shortcut) {
            case SHORTCUT_OPEN_ADMIN:
                onAdminModeSettingsRequested();
                break;

            case SHORTCUT_OPEN_TIME:
                Logger.log("------> Opening time");
                onTimeSettingsRequested();
                break;

            case SHORTCUT_OPEN_STATS:
                onStatsSettingsRequested();
                break;

            case SHORTCUT_OPEN_OVERLAY:
                onOverlaySettingsRequested();
                break;

            case SHORTCUT_OPEN_ACCESS:
                onAccessSettingsRequested();
                break;

            case SHORTCUT_OPEN_UNINSTALL:
                onUninstallRequested();
                break;

            case SHORTCUT_OPEN_PIN:
                onPinRequested();
                break;

            case SHORTCUT_OPEN_CHECK_TIME:
                onRecheckTime();
                break;
            case SHORTCUT_OPEN_LAUNCHER:
                onLauncher();
                break;
            default:
                break;
        }
    }

    /**
     * The extras default to the NONE values, so an intent without them shows the plain fragment
     * and runs no shortcut.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            requestType = intent.getIntExtra(EXTRA_REQUEST_TYPE, REQUEST_TYPE_NONE);
            shortcut = intent.getIntExtra(EXTRA_SHORTCUT, SHORTCUT_OPEN_NONE);
        }
    }

    /**
     * Starts the Activity with the provided request type.
     *
     * @param context     - reference to an instance of {@link Context}
     * @param requestType - type of security issue (one of {@link #REQUEST_TYPE_TIME_CHANGED},
     *                    {@link #REQUEST_TYPE_ADMIN_MODE_DISABLED}, {@link #REQUEST_TYPE_STATS_DISABLED},
     *                    {@link #REQUEST_TYPE_OVERLAY_DISABLED}, {@link #REQUEST_TYPE_NONE}
     */
    public static void simpleStart(Context context, int requestType) {
        // A null context is ignored silently.
        if (context == null)
            return;

        // Unlike the three-argument start, this adds no intent flags and always passes
        // SHORTCUT_OPEN_NONE, so no action runs automatically.
        Intent intent = new Intent(context, SecurityActivity.class);
        intent.putExtra(SecurityActivity.EXTRA_REQUEST_TYPE, requestType);
        intent.putExtra(SecurityActivity.EXTRA_SHORTCUT, SHORTCUT_OPEN_NONE);
        context.startActivity(intent);
    }

    /**
     * Convenience overload that uses the same task flags as the three-argument start, with no
     * shortcut.
     */
    public static void start(Context context, int requestType) {
        start(context, requestType, SHORTCUT_OPEN_NONE);
    }

    /**
     * Starts the Activity with the provided request type.
     *
     * @param context     - reference to an instance of {@link Context}
     * @param requestType - type of security issue (one of {@link #REQUEST_TYPE_TIME_CHANGED},
     *                    {@link #REQUEST_TYPE_ADMIN_MODE_DISABLED}, {@link #REQUEST_TYPE_STATS_DISABLED},
     *                    {@link #REQUEST_TYPE_OVERLAY_DISABLED}, {@link #REQUEST_TYPE_NONE}
     */
    public static void start(Context context, int requestType, int shortcut) {
        if (context == null)
            return;

        Intent intent = new Intent(context, SecurityActivity.class);
        // NEW_TASK allows starting from a non-activity context. Combined with CLEAR_TASK, the
        // target task is cleared first, so an earlier instance is replaced and onCreate reads the
        // new extras.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(SecurityActivity.EXTRA_REQUEST_TYPE, requestType);
        intent.putExtra(SecurityActivity.EXTRA_SHORTCUT, shortcut);

        context.startActivity(intent);


    }

    /**
     * VpnService.prepare returns an intent only when the user must still grant VPN consent. Null
     * means consent already exists, so onActivityResult is called directly with RESULT_OK and the
     * service starts through the same path.
     */
    private void startVPN() {


        Intent intent = VpnService.prepare(SecurityActivity.this);
        if (intent != null) {
            startActivityForResult(intent, vpnRequestCode);
        } else {
            onActivityResult(vpnRequestCode, RESULT_OK, null);
        }

    }

    /**
     * Causes a broadcast with the TIME_CHECK_EXTRA_IS_OK extra set to passed value.
     *
     * @param context - reference to an instance of {@link Context}
     * @param ok      - true, if checking was successful, false otherwise
     */
    public static void timeCheck(Context context, boolean ok) {
        // setPackage limits delivery to this app, which matches the not-exported registration of
        // timeCheckReceiver in onResume.
        Intent broadcast = new Intent("TIME_CHECK_BROADCAST");
        broadcast.setPackage(context.getPackageName());
        broadcast.putExtra("TIME_CHECK_EXTRA_IS_OK", ok);
        context.sendBroadcast(broadcast);
    }

    /**
     * True means the app is exempt from battery optimization. Below Marshmallow, or without a
     * PowerManager, it reports true because there is nothing to request.
     */
    public boolean checkIfIgnoreOptimization() {


        boolean isIgnoringOptimization = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            String packageName = getApplicationContext().getPackageName();
            if (pm != null) {
                isIgnoringOptimization = pm.isIgnoringBatteryOptimizations(packageName);
            }
        }
        return isIgnoringOptimization;

    }

    /**
     * Reports whether NotificationService appears among the enabled notification listeners. It
     * returns true without checking when PDLPApp.notUseNotif is set or no activity handles the
     * listener-settings action; below API 22 accessIntent stays null, so the result there is
     * always true.
     */
    public boolean checkIfNotificationAccess() {

        boolean notification_access = true;


        ResolveInfo accessIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            final Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            accessIntent = getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

        }

        if (!PDLPApp.notUseNotif(this) && accessIntent != null) {

            final ComponentName componentName = new ComponentName(this, NotificationService.class);
            final String listeners = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
            // The secure setting lists flattened component names, so a substring match on
            // "package/class" finds this listener; a null setting counts as no access.
            notification_access = listeners != null && listeners.contains(componentName.flattenToString());


        } else {

            notification_access = true;
        }

        return notification_access;

    }

    /**
     * Opens the notification-listener settings only while the stored "notifAskNumber" is at most
     * 2. For example, a stored 2 is saved as 3 and settings open; the next call reads 3, marks
     * notifications as unused and finishes, after which checkIfNotificationAccess returns true.
     * Below API 22 nothing happens.
     */
    @Override
    public void onAccessNotifRequest() {

        ResolveInfo accessIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            final Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            accessIntent = getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

            Long ask_number = Local.loadLong(this, "notifAskNumber");
            if (accessIntent != null && ask_number <= 2) {
                Local.saveLong(this, "notifAskNumber", ask_number + 1);
                startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
            } else {
                PDLPApp.setNotUseNotif(this, true);
                finish();
            }

        }
    }

    /**
     * Clears the after-recovery accessibility flag, so a later onCreate shows the plain
     * ACCESS_DISABLED fragment. Then it opens accessibility settings and finishes; onStart
     * re-checks on the next launch.
     */
    @Override
    public void onAccessSettingsRequested() {
        Pdlp2DataRecovery.setAfterRecoveryAccess(this, false);
        AccessibilityUtils.openAccessibility(this);
        finish();

    }

    /**
     * Handles only the VPN consent result. On cancel it shows a toast and stays open. On OK it
     * starts MyVpnService with the START command and a PendingIntent that opens LoginActivity,
     * then finishes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == vpnRequestCode && resultCode == RESULT_CANCELED) {
            Toast.makeText(SecurityActivity.this, R.string.could_not_configure_vpn_service, Toast.LENGTH_LONG).show();
        }

        if (requestCode == vpnRequestCode && resultCode == RESULT_OK) {
            Intent intent = new Intent(SecurityActivity.this, MyVpnService.class);
            intent.putExtra("COMMAND", Command.START.ordinal());
            // The PendingIntent is immutable, so the service can fire it but cannot change the
            // LoginActivity intent inside it.
            intent.putExtra("NOTIFICATION_INTENT", PendingIntent.getActivity(this, 0, new Intent(this, LoginActivity.class), PendingIntent.FLAG_IMMUTABLE));
            startService(intent);
            finish();

        }
    }

    /**
     * Clears the after-recovery admin flag, then opens the system device-admin activation for
     * AdminReceiver. It does not finish here; onStart and onResume close the screen once admin is
     * enabled.
     */
    @Override
    public void onAdminModeSettingsRequested() {
        Pdlp2DataRecovery.setAfterRecoveryAdmin(this, false);
        AdminDeviceHelper.launchSystemAdminActivity(this, AdminReceiver.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security);
        sIsRunning = true;

        readIntentExtras();
        // The fragment is added only on first creation; after a configuration change the fragment
        // manager restores the existing one, so adding again would stack a duplicate.
        if (savedInstanceState == null) {

            int fragmentType;
            // Admin and accessibility choose an after-recovery fragment variant when
            // Pdlp2DataRecovery still holds the matching flag; the other types map one to one.
            switch (requestType) {
                case REQUEST_TYPE_OVERLAY_DISABLED:
                    fragmentType = SecurityFragment.REQUEST_TYPE_OVERLAY_DISABLED;
                    break;
                case REQUEST_TYPE_VPN_DISABLED:
                    fragmentType = SecurityFragment.REQUEST_TYPE_VPN_DISABLED;
                    break;
                case REQUEST_TYPE_ADMIN_MODE_DISABLED:
                    fragmentType = SecurityFragment.REQUEST_TYPE_ADMIN_MODE_DISABLED;
                    if (Pdlp2DataRecovery.isAfterRecoveryAdmin(SecurityActivity.this)) {
                        fragmentType = SecurityFragment.REQUEST_TYPE_ADMIN_MODE_DISABLED_AFTER_RECOVERY;
                    }
                    break;


                case REQUEST_TYPE_STATS_DISABLED:
                    fragmentType = SecurityFragment.REQUEST_TYPE_STATS_DISABLED;
                    break;
                case REQUEST_TYPE_TIME_CHANGED:
                    fragmentType = SecurityFragment.REQUEST_TYPE_TIME_CHANGED;
                    break;

                case REQUEST_TYPE_ACCESS_DISABLED:
                    fragmentType = SecurityFragment.REQUEST_TYPE_ACCESS_DISABLED;
                    if (Pdlp2DataRecovery.isAfterRecoveryAccess(this)) {
                        fragmentType = SecurityFragment.REQUEST_TYPE_ACCESS_DISABLED_AFTER_RECOVERY;
                    }
                    break;

                // Finds the current home app and may store its package under
                // "launcher_package_name". The first lookup uses MATCH_DEFAULT_ONLY. If that gives
                // null, "android" (returned when no default home is set) or the excluded package,
                // it retries with flags 0.
                case REQUEST_TYPE_LAUNCHER_DISABLED:
                    PackageManager pm = getPackageManager();
                    Intent intent_launcher = new Intent(Intent.ACTION_MAIN);
                    intent_launcher.addCategory(Intent.CATEGORY_HOME);
                    ResolveInfo resolveInfo = pm.resolveActivity(intent_launcher, PackageManager.MATCH_DEFAULT_ONLY);
                    String currentLauncherPackageName = resolveInfo.activityInfo.packageName;
                    if (currentLauncherPackageName == null || currentLauncherPackageName.equals("android") || currentLauncherPackageName.equals("com.miui.home")) {
                        intent_launcher = new Intent(Intent.ACTION_MAIN);
                        intent_launcher.addCategory(Intent.CATEGORY_HOME);
                        ResolveInfo resolveInfoTmp = pm.resolveActivity(intent_launcher, 0);
                        currentLauncherPackageName = resolveInfoTmp.activityInfo.packageName;
                    }

                    // The last fallback scans all home activities and keeps the first package that
                    // is not "android". For example, for the list [android, X, Y] the loop takes
                    // android, then X, and then keeps X.
                    if (currentLauncherPackageName == null || currentLauncherPackageName.equals("android") || currentLauncherPackageName.equals("com.miui.home")) {

                        intent_launcher = new Intent(Intent.ACTION_MAIN);
                        intent_launcher.addCategory(Intent.CATEGORY_HOME);
                        List<ResolveInfo> resolveInfos = getPackageManager().queryIntentActivities(intent_launcher, 0);
                        if (!resolveInfos.isEmpty()) {
                            for (ResolveInfo info : resolveInfos) {
                                if (currentLauncherPackageName == null || currentLauncherPackageName.equals("android")) {
                                    currentLauncherPackageName = info.activityInfo.packageName;
                                }
                            }
                        }
                    }

                    // Saves the package only when it is not this app's own package and not one of
                    // the excluded names, so the stored value points to another launcher.
                    if (!currentLauncherPackageName.equals(PDLPUtils.getPackageName(this)) && !currentLauncherPackageName.contains("kidshome") && !currentLauncherPackageName.equals("com.miui.home")) {
                        Local.saveString(this, "launcher_package_name", currentLauncherPackageName);
                    }


                    fragmentType = SecurityFragment.REQUEST_TYPE_LAUNCHER_DISABLED;
                    break;

                case REQUEST_TYPE_ASK_KNOX:
                    fragmentType = SecurityFragment.REQUEST_TYPE_ASK_KNOX;
                    break;
                case REQUEST_TYPE_ACCESS_NOTIF_DISABLED:
                    fragmentType = SecurityFragment.REQUEST_TYPE_ACCESS_NOTIF_DISABLED;
                    break;
                case REQUEST_TYPE_IGNORE_OPTI_DISABLED:
                    fragmentType = SecurityFragment.REQUEST_TYPE_IGNORE_OPTI_DISABLED;
                    break;


                case REQUEST_TYPE_NONE:
                default:
                    fragmentType = SecurityFragment.REQUEST_TYPE_NONE;
            }
            // create new fragment only for first start not for configuration changes
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.activity_security_container, SecurityFragment.getInstance(fragmentType))
                    .commit();
        }

        // Runs even when savedInstanceState is present, so a rotation repeats the shortcut action.
        handleShortcut();


    }


    @Override
    public void onDestroy() {
        sIsRunning = false;
        super.onDestroy();

    }

    /**
     * Activates a Knox license with the fixed key and finishes immediately, without waiting for an
     * activation result.
     */
    @Override
    public void onEnableKnox() {


        KnoxEnterpriseLicenseManager mLicenseManager = KnoxEnterpriseLicenseManager.getInstance(this);
        mLicenseManager.activateLicense("YOUR_KNOX_LICENSE_KEY");
        finish();
    }

    /**
     * Opens the system request to exempt this package from battery optimization. It returns early
     * below M, when there is no PowerManager, or when the exemption already exists. It does not
     * finish; onResume re-checks with checkIfIgnoreOptimization when the user returns.
     */
    @Override
    public void onIgnoreOptimizationRequest() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager pwrm = (PowerManager) getSystemService(POWER_SERVICE);
            if (pwrm == null) {
                return;
            }

            String name = getApplicationContext().getPackageName();

            if (pwrm.isIgnoringBatteryOptimizations(name)) {
                return;
            }

            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + name));
            startActivity(intent);
        }
    }

    @Override
    public void onLauncher() {
        // Hands off to LauncherUtils to go home or to offer clearing the default launcher; the
        // activity is not finished here.
        new LauncherUtils().launchHomeOrClearDefaultsDialog(this);

    }

    @Override
    public void onOverlaySettingsRequested() {
        // Finishes right after opening the overlay permission screen; onStart re-checks
        // MarshmallowUtils.isOverlayEnabled if the screen is shown again.
        MarshmallowUtils.launchOverlayAuth(this);
        finish();
    }

    /**
     * Pairs with the registration in onResume. unregisterReceiver throws IllegalArgumentException
     * for a receiver that is not registered, so that case is only logged.
     */
    @Override
    public void onPause() {
        sIsRunning = false;
        super.onPause();
        try {
            unregisterReceiver(timeCheckReceiver);
        } catch (IllegalArgumentException iae) {
            Logger.log("receiver already unregister");
        }
    }

    /**
     * Compares the entered PIN with the PIN loaded for the session user. A match resets the
     * time-change lock and finishes; a mismatch or a null value only shows a toast. Unlike
     * onUninstallRequested, it sets no lockout.
     */
    @Override
    public void onPinRequested() {
        final EnterPinDialogFragment pinFragment = EnterPinDialogFragment.newInstance();
        pinFragment.setListener(new EnterPinDialogFragment.EnterPinFragmentListener() {
            @Override
            public void onPinEntered(final String pin) {
                final Session session = Session.getInstance(SecurityActivity.this);
                UserIO.getInstance(SecurityActivity.this).loadPin(session.getUserId(),
                        false, new UserIO.PinLoadedListener() {
                            @Override
                            public void onPinLoaded(String userPin) {
                                if (userPin == null || pin == null || !userPin.equals(pin)) {
                                    Toast.makeText(SecurityActivity.this,
                                            R.string.activity_security_pin_error, Toast.LENGTH_LONG).show();
                                } else {
                                    TimeChangedUtils.reset(SecurityActivity.this);
                                    finish();
                                }
                            }
                        });
            }
        });
        // Uses the framework fragment manager for the dialog, separate from the support manager
        // that holds SecurityFragment.
        pinFragment.show(getFragmentManager(), EnterPinDialogFragment.TAG);
    }

    @Override
    public void onRecheckTime() {

        // The result comes back through the time-check broadcast handled by timeCheckReceiver.
        GetServerUTCTimeThread.start(this);
    }

    /**
     * Re-checks the conditions the user fixes in screens that return here: admin, battery
     * exemption and notification access. finish is called before super.onResume, and the receiver
     * is still registered; onPause then unregisters it.
     */
    @Override
    public void onResume() {
        sIsRunning = true;

        boolean pass = false;

        switch (requestType) {
            case REQUEST_TYPE_ADMIN_MODE_DISABLED:
                if (AdminDeviceHelper.isDeviceAdminEnabled(SecurityActivity.this)) {
                    pass = true;
                }
                break;
            case REQUEST_TYPE_IGNORE_OPTI_DISABLED:
                if (checkIfIgnoreOptimization()) {
                    pass = true;
                }
                break;
            case REQUEST_TYPE_ACCESS_NOTIF_DISABLED:
                if (checkIfNotificationAccess()) {
                    pass = true;
                }
                break;


        }
        if (pass) {
            finish();
        }

        super.onResume();
        // With RECEIVER_NOT_EXPORTED, only broadcasts from this app are delivered, such as the
        // package-limited one from timeCheck.
        ContextCompat.registerReceiver(this, timeCheckReceiver,
                new IntentFilter("TIME_CHECK_BROADCAST"), ContextCompat.RECEIVER_NOT_EXPORTED);

    }

    /**
     * Closes the screen as soon as it becomes visible if the condition for its request type
     * already holds. Types without a case here leave pass false.
     */
    @Override
    protected void onStart() {
        super.onStart();
        boolean pass = false;

        switch (requestType) {

            case REQUEST_TYPE_ADMIN_MODE_DISABLED:
                if (AdminDeviceHelper.isDeviceAdminEnabled(SecurityActivity.this)) {
                    pass = true;
                }
                break;

            case REQUEST_TYPE_STATS_DISABLED:
                if (LollipopUtils.amIRegisteredForStats(SecurityActivity.this)) {
                    pass = true;
                }
                break;
            case REQUEST_TYPE_ACCESS_DISABLED:
                if (AccessibilityUtils.isAccessibilityEnabled(SecurityActivity.this)) {
                    pass = true;
                }
                break;
            // Passes only when the default home activity, resolved with MATCH_DEFAULT_ONLY,
            // belongs to the package returned by PDLPUtils.getPackageName.
            case REQUEST_TYPE_LAUNCHER_DISABLED:
                PackageManager pm = getPackageManager();
                Intent intentLauncher = new Intent(Intent.ACTION_MAIN);
                intentLauncher.addCategory(Intent.CATEGORY_HOME);
                ResolveInfo resolveInfo = pm.resolveActivity(intentLauncher, PackageManager.MATCH_DEFAULT_ONLY);
                String currentLauncherPackageName = resolveInfo.activityInfo.packageName;
                String devicePackageName = PDLPUtils.getPackageName(SecurityActivity.this);
                if (currentLauncherPackageName != null && currentLauncherPackageName.equals(devicePackageName)) {
                    pass = true;
                }
                break;
            case REQUEST_TYPE_OVERLAY_DISABLED:
                if (MarshmallowUtils.isOverlayEnabled(SecurityActivity.this)) {
                    pass = true;
                }
                break;
            case REQUEST_TYPE_TIME_CHANGED:
                // Both the time lock and the time-zone lock must be cleared; either one alone
                // keeps the screen open.
                if (TimeChangedUtils.isInTimeLockMode(SecurityActivity.this) == false && TimeChangedUtils.isInTimeZoneLockMode(SecurityActivity.this) == false) {
                    pass = true;
                }
                break;

        }
        if (pass) {
            finish();
        }
    }

    @Override
    public void onStatsSettingsRequested() {
        // A false return means the usage-stats settings could not be opened, so the screen stays
        // and explains why; otherwise it finishes and onStart re-checks later.
        if (LollipopUtils.launchUsageStatsPermission(this) == false) {
            showNoStatsAccessDialog();
        } else {
            finish();
        }
    }

    @Override
    public void onTimeSettingsRequested() {
        // Opening date settings requires a network connection. Without one, a dialog explains this
        // and the screen stays open.
        if (NetworkInfoUtil.checkNetworkState(SecurityActivity.this)) {
            Logger.log("Opening time settings?");
            AppUtils.openDateSettings(SecurityActivity.this);
            finish();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(SecurityActivity.this);
            builder.setTitle(R.string.activity_security_no_network_title);
            builder.setMessage(getString(R.string.activity_security_no_network_message));
            builder.setPositiveButton(android.R.string.ok, null);
            builder.show();
        }
    }

    @Override
    public void onUninstallRequested() {
        // Reads the time of the last wrong uninstall PIN. For example, a failure at 1,000,000 ms
        // blocks until 1,300,000 ms, so a retry at 1,200,000 shows the lockout dialog, while a
        // retry at 1,300,001 asks for the PIN.
        final long lastTime = Local.loadLong(this,
                "com.belmevel.android.child.ui.activities.SecurityActivity.STORE_TIMESTAMP_LAST_PIN_CODE",
                "com.belmevel.android.child.ui.activities.SecurityActivity.KEY_TIMESTAMP_LAST_PIN_CODE");
        // 5 minutes lockout after a wrong PIN
        if (lastTime + 300000L > Calendar.getInstance().getTimeInMillis()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(SecurityActivity.this);
            builder.setTitle(R.string.activity_security_uninstall_failure_title);
            // The 5 minutes shown in the message must match the 300000 ms window above if either
            // one changes.
            builder.setMessage(String.format(getString(R.string.activity_security_uninstall_failure_message), String.valueOf(5)));
            builder.setPositiveButton(android.R.string.ok, null);
            builder.show();
        } else {
            final EnterPinDialogFragment pinFragment = EnterPinDialogFragment.newInstance();
            pinFragment.setListener(new EnterPinDialogFragment.EnterPinFragmentListener() {
                @Override
                public void onPinEntered(final String pin) {
                    final Session session = Session.getInstance(SecurityActivity.this);
                    UserIO.getInstance(SecurityActivity.this).loadPin(session.getUserId(),
                            false, new UserIO.PinLoadedListener() {
                                @Override
                                public void onPinLoaded(String userPin) {
                                    if (userPin == null || pin == null || !userPin.equals(pin)) {
                                        // Only a wrong PIN stores a timestamp, which starts the
                                        // 5-minute lockout. A correct PIN opens the uninstall
                                        // dialog without clearing the timestamp and without
                                        // finishing this screen.
                                        Local.saveLong(SecurityActivity.this,
                                                "com.belmevel.android.child.ui.activities.SecurityActivity.STORE_TIMESTAMP_LAST_PIN_CODE",
                                                "com.belmevel.android.child.ui.activities.SecurityActivity.KEY_TIMESTAMP_LAST_PIN_CODE",
                                                Calendar.getInstance().getTimeInMillis());
                                        Toast.makeText(SecurityActivity.this, R.string.activity_security_pin_error, Toast.LENGTH_LONG).show();
                                    } else {
                                        PDLPUtils.openUninstallDialog(SecurityActivity.this);
                                    }
                                }
                            });
                }
            });
            pinFragment.show(getFragmentManager(), EnterPinDialogFragment.TAG);
        }
    }

    @Override
    public void onVPN() {
        // The VPN callback goes through startVPN so that the consent and the already-consented
        // cases share one path.
        startVPN();
    }
}
