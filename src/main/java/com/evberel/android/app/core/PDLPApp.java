/*
 * Sets up the app's process when it starts and keeps its persistent state flags. The static
 * getters and setters read and write named boolean and string flags in one `Local` store.
 * `formatStateLog` turns those flags, plus each remote user's cached app list and planning, into
 * JSON-shaped text for remote logging. `onCreate` runs in a fixed order: it initialises `InitIO`
 * with the server URL, logs state, syncs Knox and device-owner support, then either starts the
 * guards or opens recovery. After that it detects the home launcher once, handles the Knox prompt
 * and VPN update, loads the app list and registers every broadcast receiver. Many getters return
 * true when the context is null, so callers without a context get the permissive answer for those
 * flags.
 */
package com.evberel.android.app.core;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.android.arsnova.utils.storage.Preferences;
import com.quavomex.android.filtervpn.utils.SmallSiteHelper;
import com.quavomex.android.lib.parentalcontrol.apps.GetApps;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.InitIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.LoadIO;
import com.quavomex.android.lib.parentalcontrol.model.App;
import com.quavomex.android.lib.parentalcontrol.storage.Local;
import com.quavomex.android.lib.parentalcontrol.utils.Logger;
import com.quavomex.android.lib.parentalcontrol.utils.LoggerToBack;
import com.evberel.android.app.browser.BrowserAct;
import com.evberel.android.app.deviceOwner.DeviceOwnerUtils;
import com.evberel.android.app.deviceOwner.ShouldUpdateForbiddenAppDeviceOwner;
import com.evberel.android.app.knox.FocusAppReceiver;
import com.evberel.android.app.knox.KnoxLicenseReceiver;
import com.evberel.android.app.knox.KnoxUtils;
import com.evberel.android.app.knox.PreventStartReceiver;
import com.evberel.android.app.knox.ShouldUpdateForbiddenAppKnox;
import com.evberel.android.app.model.RemoteUser;
import com.evberel.android.app.receivers.AppInstalledReceiver;
import com.evberel.android.app.receivers.AppUninstalledReceiver;
import com.evberel.android.app.receivers.ForegroundAppReceiver;
import com.evberel.android.app.receivers.PhoneStateReceiver;
import com.evberel.android.app.receivers.TimeOverReceiver;
import com.evberel.android.app.safeguards.AutoStart;
import com.evberel.android.app.safeguards.GuardsHelper;
import com.evberel.android.app.safeguards.VpnReceiver;
import com.evberel.android.app.ui.activities.RecoverActivity;
import com.evberel.android.app.ui.activities.SecurityActivity;

import java.util.List;

/**
 * Application subclass built on `MultiDexApplication`, so the multidex setup done by that base
 * class runs before this class's `onCreate` body.
 */
public class PDLPApp extends MultiDexApplication {

    /**
     * Simple class name, passed as the tag to every `LoggerToBack` call in `onCreate`.
     */
    private static final String logTag = PDLPApp.class.getSimpleName();

    /**
     * Builds the text by plain string concatenation, with no JSON library. Every value, booleans
     * included, is written as a quoted string, for example "isOK": "true". Each field is appended
     * with a trailing comma, and the final comma is stripped just before the closing brace. Every
     * exception is swallowed, so the method always returns some text, possibly with groups left
     * out.
     */
    public static String formatStateLog(Context contex) {

        String log = "{";
        try {
            // This read sits in an outer try and the remaining flags in an inner one. A failure
            // here skips every flag below, while a failure further down keeps the fields already
            // appended.
            log += "\"isOK\": \"" + String.valueOf(isAppOK(contex)) + "\",";

            // the remaining flags are only logged when the first one could be read
            try {
                log += "\"isActive\": \"" + String.valueOf(isActive(contex)) + "\",";

                log += "\"isAppRecovered\": \"" + String.valueOf(isAppRecovered(contex)) + "\",";

                log += "\"isAppRecovering\": \"" + String.valueOf(isAppRecovering(contex)) + "\",";

                log += "\"isAppUpdateLauncher\": \"" + String.valueOf(isAppUpdateLauncher(contex)) + "\",";

                log += "\"isAppUseDeviceOwner\": \"" + String.valueOf(isAppUseDeviceOwner(contex)) + "\",";

                log += "\"isAppUseKnox\": \"" + String.valueOf(isAppUseKnox(contex)) + "\",";

                log += "\"isAppUseLauncher\": \"" + String.valueOf(isAppUseLauncher(contex)) + "\",";

                log += "\"isKnoxActivated\": \"" + String.valueOf(isKnoxActivated(contex)) + "\",";

                log += "\"hasAskForKnoxAfterUpdate\": \"" + String.valueOf(hasAskForKnoxAfterUpdate(contex)) + "\",";

                log += "\"mustSetupApp\": \"" + String.valueOf(mustSetupApp(contex)) + "\",";

                log += "\"getUserEnableKnox\": \"" + String.valueOf(getUserEnableKnox(contex)) + "\",";
            } catch (Exception ex) {

            }
        } catch (Exception ex) {

        }

        try {
            // Read through the `loadBoolean` overload that takes no store name, unlike the flag
            // getters. It has its own try, so a failure here still lets the remote users be
            // written.
            log += "\"preventKnoxBugBlink\": \"" + String.valueOf(Local.loadBoolean(contex, "PREVENT_BUG", false).booleanValue()) + "\",";
        } catch (Exception ex) {

        }
        // Shared session object, also changed by `setAppIsActive`; its remote-user list drives the
        // per-user section.
        Session session = Session.getInstance(contex);
        // separaster remoteUser
        String remoteUsers = "\"remoteUsers\": [";
        // One try covers the whole loop, so an exception while loading one user stops the loop.
        // `remoteUsers` then keeps whatever had been appended up to that point.
        try {
            for (RemoteUser remoteUser : session.getRemoteUsers()) {
                remoteUsers += "{";
                // The remote user id is both written out and used as the key for the offline app
                // list and planning lookups below.
                String ruid = remoteUser.getId();

                remoteUsers += "\"ruid\": \"" + ruid + "\",";

                remoteUsers += "\"name\": \"" + remoteUser.getName() + "\",";

                // pour chaque ruid, on met la liste des app
                List<App> apps = LoadIO.getInstance(contex).loadAppListOffline(ruid);
                // Apps for this user come from `LoadIO`'s offline cache, not from the server.
                String listApps = "\"apps\": [";

                for (App app : apps) {
                    listApps += "{";
                    listApps += "\"name\": \"" + app.getName() + "\",";
                    listApps += "\"package\": \"" + app.getPackageName() + "\",";
                    listApps += "\"allowed\": \"" + String.valueOf(app.isAllowed()) + "\",";
                    listApps += "\"critical\": \"" + String.valueOf(app.isCritical()) + "\",";
                    listApps += "\"browser\": \"" + String.valueOf(app.isBrowser()) + "\",";
                    // Last field of an app object, so no trailing comma here; the comma after the
                    // closing brace separates objects and is trimmed below.
                    listApps += "\"subapp\": \"" + String.valueOf(app.isSubApp()) + "\"";
                    listApps += "},";
                }

                // supprime la virgule de fin si elle existe
                if (listApps != null && listApps.length() > 0 && listApps.charAt(listApps.length() - 1) == ',') {
                    // With two apps the text ends "...},{...}," and loses its last comma. With no
                    // apps it ends with "[", so nothing is trimmed and the result is an empty
                    // array "[]".
                    listApps = listApps.substring(0, listApps.length() - 1);
                }
                // The comma after the array is kept because the planning field follows within the
                // same user object.
                listApps += "],";
                remoteUsers += listApps;
                // pour chaque ruid on affiche le planning
                remoteUsers += "\"planning\": \"" + LoadIO.getInstance(contex).loadStringOffline(ruid, "planning") + "\"";

                // Each user object ends with a separating comma, removed for the last user below.
                remoteUsers += "},";
            }

            // supprime la virgule de fin si elle existe
            if (remoteUsers != null && remoteUsers.length() > 0 && remoteUsers.charAt(remoteUsers.length() - 1) == ',') {
                // Same trim as for apps: zero users leaves "\"remoteUsers\": [" untouched, giving
                // an empty array after the bracket is added.
                remoteUsers = remoteUsers.substring(0, remoteUsers.length() - 1);
            }
        } catch (Exception e) {

        }

        // This string always ends with "],", so the trim below always removes that comma. A state
        // log with no users ends like ..."getUserEnableKnox": "true","preventKnoxBugBlink":
        // "false","remoteUsers": []}.
        log += remoteUsers + "],";
        // supprime la virgule de fin si elle existe
        if (log != null && log.length() > 0 && log.charAt(log.length() - 1) == ',') {
            log = log.substring(0, log.length() - 1);
        }

        log += "}";
        return log;
    }

    /**
     * Returns null for a null context. Otherwise it returns whatever `Local.loadString` gives for
     * the user-type key, written by `setAppUserType`.
     */
    public static String getAppUserType(Context contex) {
        if (null == contex) {
            return null;
        }
        return Local.loadString(contex, "com.belmevel.android.child.core.BelmeVelApp.APP_STORE_KEY", "com.evberel.android.app.core.APP_USER_TYPE");
    }

    /**
     * Unlike `getAppUserType`, this has no null-context check; the value is written by
     * `setLockApps`.
     */
    public static String getLockApps(Context contex) {
        return Local.loadString(contex, "com.belmevel.android.child.core.BelmeVelApp.APP_STORE_KEY", "com.evberel.android.app.core.APP_EMM_LOCK_APPS");
    }

    /**
     * The stored default is true, so Knox counts as user-enabled until `setUserEnableKnox(false)`
     * is saved; a null context also yields true.
     */
    public static boolean getUserEnableKnox(Context contex) {
        return null == contex || Local.loadBoolean(contex, "com.belmevel.android.child.core.BelmeVelApp.APP_STORE_KEY", "com.evberel.android.app.core.APP_USER_ENABLE_KNOX", true);
    }

    /**
     * A null context reports that the prompt was already asked, which stops `onCreate`-style logic
     * from prompting without a context.
     */
    public static boolean hasAskForKnoxAfterUpdate(Context context) {
        if (null == context) {
            return true;
        }
        return Local.loadBoolean(context, "com.belmevel.android.child.core.BelmeVelApp.APP_STORE_KEY", "com.evberel.android.app.core.KNOX_ASK_AFTER_UPDATE", false);
    }

    /**
     * Defaults to true, so the app counts as active until `setAppIsActive` saves false.
     */
    public static boolean isActive(Context contex) {
        return null == contex || Local.loadBoolean(contex, "com.belmevel.android.child.core.BelmeVelApp.APP_STORE_KEY", "com.belmevel.android.child.core.BelmeVelApp.APP_IS_ACTIVE", true);
    }

    /**
     * Default false with a saved value; only a null context short-circuits to true.
     */
    public static boolean isAppOK(Context contex) {
        return null == contex || Local.loadBoolean(contex, "com.belmevel.android.child.core.BelmeVelApp.APP_STORE_KEY", "com.belmevel.android.child.core.BelmeVelApp.APP_OK", false);
    }

    /**
     * `onCreate` reads this flag after the first launch to choose between starting the guards and
     * opening recovery.
     */
    public static boolean isAppRecovered(Context contex) {
        return null == contex || Local.loadBoolean(contex, "com.belmevel.android.child.core.BelmeVelApp.APP_STORE_KEY", "com.belmevel.android.child.core.BelmeVelApp.APP_RECOVERD", false);
    }

    public static boolean isAppRecovering(Context contex) {
        return null == contex || Local.loadBoolean(contex, "com.belmevel.android.child.core.BelmeVelApp.APP_STORE_KEY", "com.belmevel.android.child.core.BelmeVelApp.APP_IS_RECOVERING", false);
    }

    /**
     * Paired with `setAppUpdateLauncher`; `onCreate` runs launcher detection only while both this
     * flag and the use-launcher flag are false.
     */
    public static boolean isAppUpdateLauncher(Context contex) {
        return null == contex || Local.loadBoolean(contex, "com.belmevel.android.child.core.BelmeVelApp.APP_STORE_KEY", "com.evberel.android.app.core.APP_UPDATE_LAUNCHER", false);
    }

    /**
     * Unlike most getters, a null context returns false here and in the other Knox and launcher
     * use-flags, so those features stay off without a context.
     */
    public static boolean isAppUseDeviceOwner(Context context) {
        if (null == context) {
            return false;
        }
        return Local.loadBoolean(context, "com.belmevel.android.child.core.BelmeVelApp.APP_STORE_KEY", "com.evberel.android.app.core.APP_USE_DEVICE_OWNER", false);
    }

    public static boolean isAppUseKnox(Context context) {
        if (null == context) {
            return false;
        }
        return Local.loadBoolean(context, "com.belmevel.android.child.core.BelmeVelApp.APP_STORE_KEY", "com.evberel.android.app.core.APP_USE_KNOX", false);
    }

    /**
     * Written as a single expression, but it behaves like `isAppUseDeviceOwner`: false on null
     * context, otherwise the stored value, defaulting to false.
     */
    public static boolean isAppUseLauncher(Context context) {
        return null != context && Local.loadBoolean(context, "com.belmevel.android.child.core.BelmeVelApp.APP_STORE_KEY", "com.evberel.android.app.core.APP_USE_LAUNCHER", false);
    }

    public static boolean isEMM(Context contex) {
        return null == contex || Local.loadBoolean(contex, "com.belmevel.android.child.core.BelmeVelApp.APP_STORE_KEY", "com.evberel.android.app.core.APP_IS_EMM", false);
    }

    public static boolean isEMMActive(Context contex) {
        return null == contex || Local.loadBoolean(contex, "com.belmevel.android.child.core.BelmeVelApp.APP_STORE_KEY", "com.evberel.android.app.core.APP_IS_EMM_ACTIVE", false);
    }

    public static boolean isEMMLockTaskMode(Context contex) {
        return null == contex || Local.loadBoolean(contex, "com.belmevel.android.child.core.BelmeVelApp.APP_STORE_KEY", "com.evberel.android.app.core.APP_EMM_LOCK_LOCK_TASK_MODE", false);
    }

    public static boolean isKnoxActivated(Context context) {
        if (null == context) {
            return false;
        }
        return Local.loadBoolean(context, "com.belmevel.android.child.core.BelmeVelApp.APP_STORE_KEY", "com.evberel.android.app.core.KNOX_ACTIVATED", false);
    }

    public static boolean isLock(Context contex) {
        return null == contex || Local.loadBoolean(contex, "com.belmevel.android.child.core.BelmeVelApp.APP_STORE_KEY", "com.evberel.android.app.core.APP_IS_EMM_IS_LOCK", false);
    }

    public static boolean isVpnUpdate(Context context) {
        // Uses the `loadBoolean` overload without an explicit default. `onCreate` only runs the
        // VPN update while this is false, then sets it, so the update happens once per install.
        return null == context || Local.loadBoolean(context, "com.belmevel.android.child.core.BelmeVelApp.APP_STORE_KEY", "com.evberel.android.app.core.APP_VPN_UPDATE");
    }

    public static boolean mustSetupApp(Context context) {
        // Inverts the APP_ALREADY_SETUP flag written by `setAppSetup`: setup is needed until that
        // flag is saved as true, and always when the context is null.
        return null == context || !Local.loadBoolean(context, "com.belmevel.android.child.core.BelmeVelApp.APP_STORE_KEY", "com.belmevel.android.child.core.BelmeVelApp.APP_ALREADY_SETUP");
    }

    public static boolean notUseNotif(Context contex) {
        // Reads the same key that `setNotUseNotif` writes, and returns the stored value without
        // inverting it.
        return null == contex || Local.loadBoolean(contex, "com.belmevel.android.child.core.BelmeVelApp.APP_STORE_KEY", "com.evberel.android.app.core.APP__USE_NOTIF", false);
    }

    /**
     * Besides saving the flag, this updates the session. Deactivating clears both shouldRun and
     * shouldHome, while activating only sets shouldHome and leaves shouldRun as it was.
     */
    public static void setAppIsActive(Context context, boolean isActive) {
        if (null == context) {
            return;
        }
        Local.saveBoolean(context, "com.belmevel.android.child.core.BelmeVelApp.APP_STORE_KEY", "com.belmevel.android.child.core.BelmeVelApp.APP_IS_ACTIVE", isActive);

        if (!isActive) {
            Session.getInstance(context).setShouldRun(false);
            Session.getInstance(context).setShouldHome(false);
        } else {
            Session.getInstance(context).setShouldHome(true);
        }
    }

    /**
     * Like every setter below, a null context makes this a silent no-op, so nothing is saved and
     * no error is raised.
     */
    public static void setAppOK(Context contex, boolean ok) {
        if (null == contex) {
            return;
        }
        Local.saveBoolean(contex, "com.belmevel.android.child.core.BelmeVelApp.APP_STORE_KEY", "com.belmevel.android.child.core.BelmeVelApp.APP_OK", ok);
    }

    public static void setAppRecovered(Context contex, boolean isRecoverd) {
        if (null == contex) {
            return;
        }
        Local.saveBoolean(contex, "com.belmevel.android.child.core.BelmeVelApp.APP_STORE_KEY", "com.belmevel.android.child.core.BelmeVelApp.APP_RECOVERD", isRecoverd);
    }

    public static void setAppRecovering(Context contex, boolean isRecovering) {
        if (null == contex) {
            return;
        }
        Local.saveBoolean(contex, "com.belmevel.android.child.core.BelmeVelApp.APP_STORE_KEY", "com.belmevel.android.child.core.BelmeVelApp.APP_IS_RECOVERING", isRecovering);
    }

    /**
     * Saving true here is what makes `mustSetupApp` return false, which `onCreate` uses to tell a
     * first setup from an update.
     */
    public static void setAppSetup(Context context, boolean isSetup) {
        if (null == context) {
            return;
        }
        Local.saveBoolean(context, "com.belmevel.android.child.core.BelmeVelApp.APP_STORE_KEY", "com.belmevel.android.child.core.BelmeVelApp.APP_ALREADY_SETUP", isSetup);
    }

    /**
     * `onCreate` sets this to true before it resolves the launcher, so detection is not retried on
     * later starts even if it fails part way.
     */
    public static void setAppUpdateLauncher(Context contex, boolean launcherUpdated) {
        if (null == contex) {
            return;
        }
        Local.saveBoolean(contex, "com.belmevel.android.child.core.BelmeVelApp.APP_STORE_KEY", "com.evberel.android.app.core.APP_UPDATE_LAUNCHER", launcherUpdated);
    }

    public static void setAppUseDeviceOwner(Context context, boolean useDeviceOwner) {
        if (null == context) {
            return;
        }
        Local.saveBoolean(context, "com.belmevel.android.child.core.BelmeVelApp.APP_STORE_KEY", "com.evberel.android.app.core.APP_USE_DEVICE_OWNER", useDeviceOwner);
    }

    /**
     * Written by `onCreate` together with `InitIO.setSupportKnox`, so the two flags are kept in
     * step.
     */
    public static void setAppUseKnox(Context context, boolean useKnox) {
        if (null == context) {
            return;
        }
        Local.saveBoolean(context, "com.belmevel.android.child.core.BelmeVelApp.APP_STORE_KEY", "com.evberel.android.app.core.APP_USE_KNOX", useKnox);
    }

    public static void setAppUseLauncher(Context context, boolean useLauncher) {
        if (null == context) {
            return;
        }
        Local.saveBoolean(context, "com.belmevel.android.child.core.BelmeVelApp.APP_STORE_KEY", "com.evberel.android.app.core.APP_USE_LAUNCHER", useLauncher);
    }

    public static void setAppUserType(Context context, String userType) {
        if (null == context) {
            return;
        }
        Local.saveString(context, "com.belmevel.android.child.core.BelmeVelApp.APP_STORE_KEY", "com.evberel.android.app.core.APP_USER_TYPE", userType);
    }

    public static void setAskForKnoxAfterUpdate(Context context, boolean askForKnoxAfterUpdate) {
        if (null == context) {
            return;
        }
        Local.saveBoolean(context, "com.belmevel.android.child.core.BelmeVelApp.APP_STORE_KEY", "com.evberel.android.app.core.KNOX_ASK_AFTER_UPDATE", askForKnoxAfterUpdate);
    }

    public static void setEMMLockTaskMode(Context contex, boolean isLockTaskMode) {
        if (null == contex) {
            return;
        }
        Local.saveBoolean(contex, "com.belmevel.android.child.core.BelmeVelApp.APP_STORE_KEY", "com.evberel.android.app.core.APP_EMM_LOCK_LOCK_TASK_MODE", isLockTaskMode);
    }

    public static void setIsEMM(Context contex, boolean isEmm) {
        if (null == contex) {
            return;
        }
        Local.saveBoolean(contex, "com.belmevel.android.child.core.BelmeVelApp.APP_STORE_KEY", "com.evberel.android.app.core.APP_IS_EMM", isEmm);
    }

    public static void setIsEMMActive(Context contex, boolean isEmmActive) {
        if (null == contex) {
            return;
        }
        Local.saveBoolean(contex, "com.belmevel.android.child.core.BelmeVelApp.APP_STORE_KEY", "com.evberel.android.app.core.APP_IS_EMM_ACTIVE", isEmmActive);
    }

    public static void setKnoxActivated(Context context, boolean isKnoxActivated) {
        if (null == context) {
            return;
        }
        Local.saveBoolean(context, "com.belmevel.android.child.core.BelmeVelApp.APP_STORE_KEY", "com.evberel.android.app.core.KNOX_ACTIVATED", isKnoxActivated);
    }

    public static void setLock(Context contex, boolean isLock) {
        if (null == contex) {
            return;
        }
        Local.saveBoolean(contex, "com.belmevel.android.child.core.BelmeVelApp.APP_STORE_KEY", "com.evberel.android.app.core.APP_IS_EMM_IS_LOCK", isLock);
    }

    public static void setLockApps(Context contex, String apps) {
        if (null == contex) {
            return;
        }
        Local.saveString(contex, "com.belmevel.android.child.core.BelmeVelApp.APP_STORE_KEY", "com.evberel.android.app.core.APP_EMM_LOCK_APPS", apps);
    }

    public static void setNotUseNotif(Context contex, boolean notUseNotif) {
        if (null == contex) {
            return;
        }
        Local.saveBoolean(contex, "com.belmevel.android.child.core.BelmeVelApp.APP_STORE_KEY", "com.evberel.android.app.core.APP__USE_NOTIF", notUseNotif);
    }

    public static void setUserEnableKnox(Context contex, boolean active) {
        if (null == contex) {
            return;
        }
        Local.saveBoolean(contex, "com.belmevel.android.child.core.BelmeVelApp.APP_STORE_KEY", "com.evberel.android.app.core.APP_USER_ENABLE_KNOX", active);
    }

    public static void setVpnUpdate(Context context, boolean isVpnUpdate) {
        if (null == context) {
            return;
        }
        Local.saveBoolean(context, "com.belmevel.android.child.core.BelmeVelApp.APP_STORE_KEY", "com.evberel.android.app.core.APP_VPN_UPDATE", isVpnUpdate);
    }

    /**
     * Runs once per process start; each step depends on state saved by earlier starts or by the
     * setters above.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // The same server URL is used again later for the small-site load.
        String pdlpServerUrl = Properties.getServerUrl();

        // `InitIO` is initialised first, before the state log reads `LoadIO` caches and before any
        // `InitIO` support flags are set.
        InitIO.getInstance(this).initWithNoInstall(pdlpServerUrl);

        LoggerToBack.info(this, logTag, "app is starting");
        // The full state log, which loads every user's app list, is built only when remote logging
        // is enabled.
        if (LoggerToBack.isEnable(this)) {
            String log = formatStateLog(this);
            LoggerToBack.info(this, logTag, "app state " + log);
        }

        new KnoxUtils().initialize(this);
        // Flags are written only on a change. If the API is supported (version 15 is passed) and
        // the flag is off, it and the `InitIO` Knox support are set on. If unsupported and the
        // flag is on, both are cleared.
        if (new KnoxUtils().isAPISupported(15)) {
            if (!isAppUseKnox(this)) {
                setAppUseKnox(this, true);
                InitIO.setSupportKnox(this, true);
            }
        } else {
            if (isAppUseKnox(this)) {
                InitIO.setSupportKnox(this, false);
                setAppUseKnox(this, false);
            }
        }

        // Device-owner support is flagged on for API 21 (Lollipop) and above, and off below it, on
        // every start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            InitIO.setSupportDeviceOwner(this, true);
        } else {
            InitIO.setSupportDeviceOwner(this, false);
        }

        if (InitIO.getInstance(this).shouldUpdateVersion()) {
            InitIO.getInstance(this).saveUpdateVersion();
        }

        // `FIRST_TIME2` defaults to true when unset, so the guards start on a fresh install. Later
        // starts only start them if recovery was completed; otherwise the app marks itself as
        // recovering and opens `RecoverActivity`.
        if (Preferences.getBooleanValue("FIRST_TIME2", true, this) || isAppRecovered(this)) {
            GuardsHelper.start(this);
        } else {
            setAppRecovering(this, true);
            RecoverActivity.start(this);
        }

        try {
            // Fallback for the current package name if `getPackageName()` throws.
            final String APP_NAME = "com.evberel.android.app";
            // Launcher detection runs only when no launcher is in use and none has been looked for
            // yet. The flag is set first, so an exception below still counts as done.
            if (!(isAppUseLauncher(this)) && !(isAppUpdateLauncher(this))) {
                setAppUpdateLauncher(this, true);
                PackageManager packageManager = getPackageManager();
                final Intent homeIntent =
                        new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
                // With `MATCH_DEFAULT_ONLY` and no default home chosen, Android resolves to the
                // system chooser, whose package is "android". That case, and com.miui.home, are
                // treated as unusable. A null `ResolveInfo` throws and is caught by the outer
                // catch.
                final ResolveInfo resolveInfo =
                        packageManager.resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY);
                String launcherPackageName = resolveInfo.activityInfo.packageName;
                if ((launcherPackageName == null) ||
                        (launcherPackageName.equals("android")) ||
                        launcherPackageName.equals("com.miui.home")) {
                    // No usable default launcher, resolve again without MATCH_DEFAULT_ONLY
                    final Intent homeIntent2 =
                            new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
                    final ResolveInfo resolveInfo2 =
                            packageManager.resolveActivity(homeIntent2, 0);
                    // Second attempt without the default-only flag; its result is checked against
                    // the same three rejects.
                    launcherPackageName = resolveInfo2.activityInfo.packageName;
                }
                if ((launcherPackageName == null) ||
                        (launcherPackageName.equals("android")) ||
                        launcherPackageName.equals("com.miui.home")) {
                    // Still none, take the first usable home activity
                    final Intent homeIntent3 =
                            new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
                    // The loop replaces the name only while it is still null, "android" or
                    // com.miui.home, so it keeps the first acceptable entry. Example: [android,
                    // com.a, com.b] gives com.a; a list of only rejected packages leaves its last
                    // entry.
                    final List<ResolveInfo> resolveInfoList2 =
                            getPackageManager().queryIntentActivities(homeIntent3, 0);
                    if (!resolveInfoList2.isEmpty()) {
                        for (final ResolveInfo resolveInfo2 : resolveInfoList2) {
                            if ((launcherPackageName == null) ||
                                    (launcherPackageName.equals("android")) ||
                                    launcherPackageName.equals("com.miui.home")) {
                                launcherPackageName = resolveInfo2.activityInfo.packageName;
                            }
                        }
                    }
                }
                // Used below so the app never records itself as the launcher to hand off to.
                String currentApp = APP_NAME;
                try {
                    currentApp = getPackageName();
                } catch (Exception ignored) {
                }

                // A launcher is accepted only if it is non-null, not this app, not com.miui.home,
                // and its name does not contain "kidshome". An accepted name is saved under
                // "launcher_package_name" and the use-launcher flag is set.
                if ((!((launcherPackageName == null) || (launcherPackageName.equals(currentApp)) || (launcherPackageName.contains("kidshome")))) && !(launcherPackageName.equals("com.miui.home"))) {
                    Local.saveString(this, "launcher_package_name", launcherPackageName);
                    setAppUseLauncher(this, true);
                    int enableState = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
                    int dontKillApp = PackageManager.DONT_KILL_APP;
                    ComponentName name = new ComponentName(getPackageName(), "com.evberel.android.app.ui.activities.AutoStartActivity");
                    // Enables the AutoStartActivity component of this package; `DONT_KILL_APP`
                    // keeps the running process alive through the change.
                    getPackageManager().setComponentEnabledSetting(name, enableState, dontKillApp);

                    // In device-owner mode, `DeviceOwnerUtils` is also told to update the launcher
                    // after the name has been saved.
                    if (isAppUseDeviceOwner(this)) {
                        DeviceOwnerUtils deviceOwnerUtils = new DeviceOwnerUtils();
                        deviceOwnerUtils.updateLauncher(this);
                    }
                } else {
                    // Only a null name clears the use-launcher flag. A launcher that is rejected
                    // for being this app, "kidshome" or com.miui.home leaves the flag as it was.
                    if (launcherPackageName == null) {
                        setAppUseLauncher(this, false);

                        if (isAppUseDeviceOwner(this)) {
                            DeviceOwnerUtils deviceOwnerUtils = new DeviceOwnerUtils();
                            deviceOwnerUtils.updateLauncher(this);
                        }
                    }
                }
                setAppUpdateLauncher(this, true);
            }
        } catch (Exception e) {
            // Any failure in launcher detection is only logged; startup goes on to the Knox and
            // receiver steps.
            Logger.log("error");
        }

        // Knox prompt handling. On a fresh setup it only records that the prompt is handled. On an
        // update of an installed app it opens `SecurityActivity` to ask about Knox once, then
        // marks it asked so later starts skip it.
        if (isAppUseKnox(this)) {
            if (mustSetupApp(this)) {
                // is Set-up
                setAskForKnoxAfterUpdate(this, true);
            } else {
                // it's an update
                if (!hasAskForKnoxAfterUpdate(this)) {
                    setAskForKnoxAfterUpdate(this, true);
                    SecurityActivity.start(this, SecurityActivity.REQUEST_TYPE_ASK_KNOX, SecurityActivity.SHORTCUT_OPEN_ASK_KNOX);
                }
            }
        }

        // Loads small-site data from the same server URL read at the start of `onCreate`.
        SmallSiteHelper.loadSmallSite(this, Properties.getServerUrl());

        // The installed-app list delivered to the listener is saved as JSON under
        // "current_app_list", replacing any earlier list.
        GetApps.start(this, null, true, new GetApps.OnAppListCompleteListener() {
            @Override
            public void onAppListComplete(List<App> appList) {
                Local.saveString(PDLPApp.this, "current_app_list", App.saveListToJson(appList));
            }
        });

        // Runs only for apps already set up, and sets the flag afterwards so `InitIO.updateForVpn`
        // is not repeated on later starts.
        if (!mustSetupApp(this) && !isVpnUpdate(this)) {
            InitIO.updateForVpn(this, null);
            setVpnUpdate(this, true);
        }

        LoggerToBack.info(this, logTag, "App start");

        // App-defined actions go through `registerAppReceiver`, so from API 33 they are registered
        // as not exported.
        registerAppReceiver(new ForegroundAppReceiver(), new IntentFilter("com.belmevel.android.child.receivers.FOREGROUND_APP_ACTION"));

        // Boot actions are registered directly, without an export flag; this receiver and the one
        // below are separate `AutoStart` instances.
        registerReceiver(new AutoStart(), new IntentFilter(Intent.ACTION_BOOT_COMPLETED));
        registerReceiver(new AutoStart(), new IntentFilter("android.intent.action.QUICKBOOT_POWERON"));

        IntentFilter removeIntentFilter = new IntentFilter();
        removeIntentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // The package add and remove broadcasts carry a package: data URI, so without this scheme
        // the filter would not match them.
        removeIntentFilter.addDataScheme("package");
        registerReceiver(new AppUninstalledReceiver(), removeIntentFilter);

        IntentFilter addIntentFilter = new IntentFilter();
        addIntentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        addIntentFilter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        addIntentFilter.addDataScheme("package");
        registerReceiver(new AppInstalledReceiver(), addIntentFilter);

        // Both receivers listen for the same `LoadIO` configuration-loaded action, so each loaded
        // configuration reaches both the Knox and the device-owner updater.
        registerAppReceiver(new ShouldUpdateForbiddenAppKnox(), new IntentFilter("com.quavomex.android.lib.parentalcontrol.io.pdlpTv.LoadIO.BROADCAST_CONFIGURATION_LOAD"));
        registerAppReceiver(new ShouldUpdateForbiddenAppDeviceOwner(), new IntentFilter("com.quavomex.android.lib.parentalcontrol.io.pdlpTv.LoadIO.BROADCAST_CONFIGURATION_LOAD"));

        IntentFilter preventStartApplicationFilter = new IntentFilter();
        // Both the older EDM action name and the newer Knox action name are listed, so either form
        // of the broadcast reaches the receiver.
        preventStartApplicationFilter.addAction("edm.intent.application.action.prevent.start");
        preventStartApplicationFilter.addAction("com.samsung.android.knox.intent.action.PREVENT_APPLICATION_START");
        registerReceiver(new PreventStartReceiver(), preventStartApplicationFilter);

        IntentFilter applicationFocusChangeFilter = new IntentFilter();
        applicationFocusChangeFilter.addAction("com.samsung.edm.intent.action.APPLICATION_FOCUS_CHANGE");
        applicationFocusChangeFilter.addAction("com.samsung.android.knox.intent.action.APPLICATION_FOCUS_CHANGE");
        registerReceiver(new FocusAppReceiver(), applicationFocusChangeFilter);

        // Custom time-over action, registered as not exported from API 33.
        registerAppReceiver(new TimeOverReceiver(), new IntentFilter("com.belmevel.android.child.receivers.TIME_OVER_ACTION"));

        // Phone-state changes and new outgoing calls go to two separate `PhoneStateReceiver`
        // instances, one filter each.
        registerReceiver(new PhoneStateReceiver(), new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        registerReceiver(new PhoneStateReceiver(), new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL));

        IntentFilter licenseReceiverIntentFilter = new IntentFilter();
        licenseReceiverIntentFilter.addAction("edm.intent.action.license.status");
        licenseReceiverIntentFilter.addAction("edm.intent.action.knox_license.status");
        licenseReceiverIntentFilter.addAction("com.samsung.android.knox.intent.action.LICENSE_STATUS");
        licenseReceiverIntentFilter.addAction("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS");
        // Four legacy and current Knox license-status actions share one receiver. Only senders
        // holding the given permission are delivered, and the null handler means the main thread
        // runs it.
        registerReceiver(new KnoxLicenseReceiver(), licenseReceiverIntentFilter, "com.evberel.pro.android.app.SUPPORT_PERMISSION", null);

        // Receives the app's own "VPN_IS_DOWN_KEY" broadcast.
        registerAppReceiver(new VpnReceiver(), new IntentFilter("VPN_IS_DOWN_KEY"));

        try {
            // Disables the `BrowserAct` component on every start, without killing the process; a
            // failure is only logged.
            getApplicationContext().getPackageManager().setComponentEnabledSetting(
                    new ComponentName(PDLPApp.this, BrowserAct.class),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        } catch (Exception e) {
            Log.e("PDLPApp", "error remove browser");
        }
    }

    /**
     * From API 33 a context-registered receiver takes an export flag. `RECEIVER_NOT_EXPORTED`
     * limits delivery to broadcasts from this app and the system, and older versions use the
     * two-argument call.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }
}
