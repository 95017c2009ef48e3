/*
 * Gives a base security service the checks and reactions specific to this app. The two check
 * methods report whether battery optimisation is ignored and whether NotificationService is an
 * enabled listener, and return true where a check does not apply. launchSecurityActivity maps each
 * reason code to a SecurityActivity request and, for admin-mode and time changes, also reports to
 * the server through SendIO, naming the current remote user when a user id is set.
 * performAppDependentSecurityCheck polls the subscription state at most every 10 seconds and sends
 * logs when due.
 */
package com.evberel.android.app.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import com.android.arsnova.utils.compatibility.ForegroundAppUtils;
import com.android.arsnova.utils.compatibility.MarshmallowUtils;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.InitIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.SendIO;
import com.quavomex.android.lib.parentalcontrol.services.SecurityServiceBase;
import com.quavomex.android.lib.parentalcontrol.utils.LoggerToBack;
import com.evberel.android.app.core.PDLPApp;
import com.evberel.android.app.core.Session;
import com.evberel.android.app.model.RemoteUser;
import com.evberel.android.app.ui.activities.HomeActivity;
import com.evberel.android.app.ui.activities.SecurityActivity;

import java.util.Calendar;

/**
 * Parent control security service
 */
public class SecurityService extends SecurityServiceBase {

    /**
     * Held in seconds, not milliseconds; 0 means no check has run yet.
     */
    private long lastCheckTime = 0;

    @Override
    public boolean checkIfIgnoreOptimization() {
        // Before API 23, or when no PowerManager is returned, the check counts as passed.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            String packageName = getApplicationContext().getPackageName();
            if(pm != null) return pm.isIgnoringBatteryOptimizations(packageName);
        }
        return true;
    }

    @Override
    public boolean checkIfNotificationAccess() {
        // Before Marshmallow the check counts as passed.
        if (!MarshmallowUtils.isMarshmallow()) return true;
        ResolveInfo launcher = null;
        // The settings screen is resolved only from API 22; below that launcher stays null and the
        // check passes.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
            launcher = getPackageManager().resolveActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS),  PackageManager.MATCH_DEFAULT_ONLY);
        // Access is checked only when notifications are in use and the listener settings screen
        // exists.
        if(!PDLPApp.notUseNotif(this) && launcher != null) {
            ComponentName cn = new ComponentName(this, NotificationService.class);
            String flat = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
            // The secure setting lists the enabled listeners as flattened component names; a null
            // value means none and yields false.
            return (flat != null && flat.contains(cn.flattenToString()));
        }
        return true;
    }

    @Override
    public String getHomeActivityName() {
        return HomeActivity.class.getName();
    }

    @Override
    public String getSecurityActivityName() {
        return SecurityActivity.class.getName();
    }

    @Override
    public void launchSecurityActivity(int reason) {
        String applicationName = "";
        String userId = "";
        switch (reason) {
            case ADMIN_MODE_DISABLED:
                SecurityActivity.start(this, SecurityActivity.REQUEST_TYPE_ADMIN_MODE_DISABLED);

                userId = Session.getInstance(this).getUserId();
                // A null, "user" or empty id sends the report without a name.
                if (userId == null || userId.equals("user") ||
                        userId.equals("")) {
                    SendIO.getInstance(this).sendAdmin();
                } else {
                    // applicationName stays empty when no remote user matches, and the last match
                    // wins when several do.
                    for (RemoteUser remoteUser : Session.getInstance(this).getRemoteUsers()) {
                            if (remoteUser.getId().equals(userId))
                                applicationName = remoteUser.getName();
                    }
                    SendIO.getInstance(this).sendAdmin(applicationName);
                }
                break;
            case TIME_CHANGED:
                SecurityActivity.start(this, SecurityActivity.REQUEST_TYPE_TIME_CHANGED);

                userId = Session.getInstance(this).getUserId();
                if (userId == null || userId.equals("user") ||
                        userId.equals("")) {
                    SendIO.getInstance(this).sendTimeChanged();
                } else {
                    for (RemoteUser remoteUser : Session.getInstance(this).getRemoteUsers()) {
                        if (remoteUser.getId().equals(userId))
                            applicationName = remoteUser.getName();
                    }
                    SendIO.getInstance(this).sendTimeChanged(applicationName);
                }
                break;
            case STATS_DISABLED:
                SecurityActivity.start(this, SecurityActivity.REQUEST_TYPE_STATS_DISABLED);
                break;
            case OVERLAY_DISABLED:
                SecurityActivity.start(this, SecurityActivity.REQUEST_TYPE_OVERLAY_DISABLED);
                break;
            case DEFAULT_LAUNCHER_DISABLED:
                // While the Settings app is in the foreground the screen is not shown, so the user
                // can restore the setting without being interrupted; the two cases below follow
                // the same rule.
                if(!"com.android.settings".equals(ForegroundAppUtils.getPackageName(this))) {
                    SecurityActivity.start(this, SecurityActivity.REQUEST_TYPE_LAUNCHER_DISABLED);
                }
                break;
            case ACCESS_NOTIF_DISABLED:
                if(!"com.android.settings".equals(ForegroundAppUtils.getPackageName(this))) {
                    SecurityActivity.start(this, SecurityActivity.REQUEST_TYPE_ACCESS_NOTIF_DISABLED);
                }
                break;
            case IGNORE_OPTI_DISABLED:
                if(!"com.android.settings".equals(ForegroundAppUtils.getPackageName(this))) {
                    SecurityActivity.start(this, SecurityActivity.REQUEST_TYPE_IGNORE_OPTI_DISABLED);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void performAppDependentSecurityCheck() {
        final Session session = Session.getInstance(this);

        long currentTime = Calendar.getInstance().getTimeInMillis();

        /*Verification de l'etat de l'abonnement, au plus toutes les 10 secondes*/
        boolean timeToVerify = (currentTime - (lastCheckTime * 1000L)) > 10000L;
        // lastCheckTime is in seconds, so it is scaled by 1000 before the millisecond comparison;
        // with a last check at 1000 s, a time of 1009000 ms gives 9000 ms and is skipped, while
        // 1010001 ms passes. The first call always passes since lastCheckTime starts at 0.
        if (session != null && session.isOnline() && timeToVerify) {
            // Saved before the result comes back, so calls within the next 10 seconds do not start
            // a second load.
            lastCheckTime = (Calendar.getInstance().getTimeInMillis())/1000L;

            InitIO.getInstance(this).loadSubscriptionState(new InitIO.OnLoadSubscriptionStateListenner() {
                @Override
                public void onLoadSubscriptionState(String subscriptionState) {

                    boolean appOK = PDLPApp.isAppOK(SecurityService.this);

                    // OK marks the app OK; ERROR keeps it OK only when it already was; ERROR on an
                    // app not OK, or any other state, disables it.
                    if ((!subscriptionState.equals("SUBSCRIPTION_STATE_OK")) &&
                            !(subscriptionState.equals("SUBSCRIPTION_STATE_ERROR") && appOK)) {
                        // Disabling also clears the home and run flags and disconnects the
                        // session.
                        PDLPApp.setAppOK(SecurityService.this, false);
                        session.setShouldHome(false);
                        session.setShouldRun(false);
                        session.setDisconnected();
                    } else {
                        PDLPApp.setAppOK(SecurityService.this, true);
                    }
                }
            });
        }

        /*Verification de la necessite d'envoieer les logs sur le serveur*/
        if (LoggerToBack.shouldSendLog(this))
        {
            // Runs on every check when the logger says so, independent of the online state and the
            // 10-second limit.
            LoggerToBack.sendLog(this);
        }
    }

    @Override
    public boolean useLauncher() {
        return PDLPApp.isAppUseLauncher(this);
    }

    public static void start(Context context, int foregroundResID) {
        start(context, foregroundResID, SecurityService.class);
    }

    public static void stop(Context context) {
        stop(context, SecurityService.class);
    }
}
