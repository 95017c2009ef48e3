package com.evberel.android.app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quavomex.android.lib.parentalcontrol.io.contracts.LoadContract;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.LoadIO;
import com.quavomex.android.lib.parentalcontrol.model.App;
import com.quavomex.android.lib.parentalcontrol.utils.LoggerToBack;
import com.evberel.android.app.core.Session;
import com.evberel.android.app.ui.activities.HomeActivity;
import com.evberel.android.app.ui.services.ForbiddenOverlayService;
import com.evberel.android.app.utils.TemporarilyAllowAppHelper;

import java.util.List;

/**
 * Blocks the app WatchAppsService reports in the foreground: in home mode any other app sends the
 * child home; in run mode an app of the child's list that is not allowed, or not critical while the
 * session is restricted, gets the forbidden screen.
 */
public class ForegroundAppReceiver extends BroadcastReceiver {

    public static final String FOREGROUND_APP_ACTION = "com.belmevel.android.child.receivers.FOREGROUND_APP_ACTION";
    public static final String EXTRA_PACKAGE_NAME = "com.belmevel.android.child.receivers.FOREGROUND_APP_EXTRA_PACKAGE_NAME";

    private static final String logTag = ForegroundAppReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent == null || !FOREGROUND_APP_ACTION.equals(intent.getAction())) {
            return;
        }

        final String packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
        if (packageName == null || packageName.equals(context.getPackageName())) {
            return;
        }

        final Session session = Session.getInstance(context);
        // An emergency call or an app allowed for a while is never blocked.
        if (session.isTemporarilyNotBlocking()
                || TemporarilyAllowAppHelper.isTemporarilyAllowAppWithoutLogin(context, packageName)) {
            return;
        }

        if (session.shouldHome()) {
            LoggerToBack.debug(context, logTag, "home mode, leave app: " + packageName);
            if (!HomeActivity.isActivityVisible()) {
                HomeActivity.startForced(context);
            }
            return;
        }

        final String userId = session.getUserId();
        if (!session.shouldRun() || userId == null || userId.isEmpty()) {
            return;
        }

        LoadIO.getInstance(context).loadAppList(userId, false, new LoadContract.AppListLoadedListener() {
            @Override
            public void onAppListLoaded(List<App> appList) {
                if (appList == null) {
                    return;
                }
                // An app missing from the list is not blocked.
                for (App app : appList) {
                    if (packageName.equals(app.getPackageName())
                            && (!app.isAllowed() || (session.isRestricted() && !app.isCritical()))) {
                        LoggerToBack.debug(context, logTag, "block app: " + packageName + " for " + userId);
                        ForbiddenOverlayService.start(context, packageName, false);
                        return;
                    }
                }
            }
        });
    }
}
