/*
 * Adapts KnoxForbiddenAppsBase to this app. It reports the Knox focus package taken from
 * FocusAppReceiverBase, a fixed login id, and how to bring up the home screen. After a Knox error
 * it starts the security and app-watching services.
 */
package com.evberel.android.app.knox;

import android.content.Context;

import com.quavomex.android.lib.parentalcontrol.knox.FocusAppReceiverBase;
import com.quavomex.android.lib.parentalcontrol.knox.KnoxForbiddenAppsBase;
import com.quavomex.android.lib.parentalcontrol.utils.LoggerToBack;
import com.evberel.android.app.services.SecurityService;
import com.evberel.android.app.services.WatchAppsService;
import com.evberel.android.app.ui.activities.HomeActivity;

public class KnoxForbiddenApps extends KnoxForbiddenAppsBase {

    private final static String logTag =
            "KnoxForbiddenApps";

    @Override
    protected String getKnoxFocusPackageName() {
        return FocusAppReceiverBase.knoxPackageName;
    }

    @Override
    protected String getUserLoginId() {
        // FocusAppReceiver treats this same literal as having no login.
        return "USER_LOGIN_ID";
    }
	
	@Override
	protected void startHome(Context context) {
		// Skips the start when HomeActivity is already visible.
		if(!HomeActivity.isActivityVisible()) {
			HomeActivity.startForced(context);
		}
		
	}

    @Override
    public void onKnoxError(Context context) {

        LoggerToBack.warning(context, logTag, "launch watchAppsService after knox error");
        // Starts SecurityService before WatchAppsService, passing 1000 and 700 respectively.
        SecurityService.start(context, 1000);
        WatchAppsService.start(context, 700);
    }
}
