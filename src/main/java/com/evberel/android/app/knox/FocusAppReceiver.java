/*
 * Supplies the app-specific hooks that FocusAppReceiverBase calls. User ids come from Session and
 * UserIO, the home and blocking screens start through HomeActivity and ForbiddenOverlayService,
 * and temporary allowances come from TemporarilyAllowAppHelper. Two launch hooks first check that
 * Session holds a usable login, rejecting null, empty and the literal USER_LOGIN_ID. They then ask
 * LoadIO for a setting and act only inside its callback.
 */
package com.evberel.android.app.knox;

import android.content.Context;

import com.android.arsnova.utils.view.activity.SettingsSystemActivity;
import com.quavomex.android.lib.parentalcontrol.io.contracts.LoadContract;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.LoadIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.UserIO;
import com.quavomex.android.lib.parentalcontrol.knox.FocusAppReceiverBase;
import com.quavomex.android.lib.parentalcontrol.utils.Logger;
import com.quavomex.android.lib.parentalcontrol.utils.LoggerToBack;
import com.quavomex.android.lib.parentalcontrol.utils.TempUtils;
import com.evberel.android.app.core.Session;
import com.evberel.android.app.ui.activities.HomeActivity;
import com.evberel.android.app.ui.activities.SystemSettingsActivity;
import com.evberel.android.app.ui.services.ForbiddenOverlayService;
import com.evberel.android.app.utils.TemporarilyAllowAppHelper;

public class FocusAppReceiver extends FocusAppReceiverBase {

    /**
     * Tag for the LoggerToBack error raised in onLaunchGoogle.
     */
    private static final String logTag2 =
            FocusAppReceiver.class.getSimpleName();
	
	@Override
	protected String getRUId(Context context) {
		return Session.getInstance(context).getUserId();
	}
	
	@Override
	protected String getId(final Context context) {
		return UserIO.getInstance(context).getUser().getUserExeId();
	}	
	
	@Override
	protected boolean getShouldHome(Context context) {
		return Session.getInstance(context).shouldHome();
	}
	
	/**
	 * Starts HomeActivity only when it is not already visible, so repeated focus events do not
	 * start it again.
	 */
	@Override
	protected void startHome(Context context) {
		if(!HomeActivity.isActivityVisible()) {
			HomeActivity.startForced(context);
		}
		
	}
	
	/**
	 * Starts the overlay service twice: first for this app's own package with a false flag, then
	 * for the package being blocked with the caller's flag.
	 */
	@Override
	protected void startForbiddenService(final Context context, String packageName, Boolean isForgottenList) {
		ForbiddenOverlayService.start(context, "com.evberel.android.app", false);
		ForbiddenOverlayService.start(context, packageName, isForgottenList);
	}
	
	@Override
	protected boolean isTemporarilyAllowApp(Context context, String packageName) {
		// Uses the helper's variant that needs no login.
		return TemporarilyAllowAppHelper.isTemporarilyAllowAppWithoutLogin(context, packageName);
	}

	@Override
	protected void onLaunchGoogle(final Context context) {
        final Session session = Session.getInstance(context);
        String login = null;

        // getUserId may throw; the empty catch leaves login null, and the check below then skips
        // the load.
        try {
            login = session.getUserId();
        } catch (Exception exception) { }

        // USER_LOGIN_ID is the same literal that KnoxForbiddenApps and KnoxSecurity return as
        // their login id, so it is treated here as no real user.
        if (login != null && !login.isEmpty() && !login.equals("USER_LOGIN_ID")) {
            LoadIO.getInstance(context).loadFilteringEnabled(session.getUserId(), false, new LoadContract.FilteringEnabledLoadedListener() {
                @Override
                public void onFilteringEnabledLoaded(final boolean value) {
                    try {
                        // Parses the stored protection level; only failures are reported.
                        Integer.valueOf(LoadIO.getInstance(context).loadStringOffline(session.getUserId(), "filtering_status")).intValue();
                    } catch (Exception exception) {
                        // A non-numeric stored value such as "abc" makes Integer.valueOf throw,
                        // and the message goes to both Logger and LoggerToBack.
                        Logger.log("can't get protection level");
                        LoggerToBack.error(context, logTag2,
                                "can't get protection level" + ": " + exception.getMessage());
                    }
                }
            });
        }
	}
	
	@Override
	protected void onLaunchForbiddenSettings(final Context context) {
		
		Session session = Session.getInstance(context);
		String login = null;

        try {
            login = session.getUserId();
        } catch (Exception exception) { }

        // Same login check as onLaunchGoogle, using the fetched login rather than a second
        // getUserId call.
        if(login != null && !login.isEmpty() && !login.equals("USER_LOGIN_ID")) {
            LoadIO.getInstance(context).loadIsFullSettings(login, false, new LoadContract.NewAppsEnabledLoadedListener() {

                @Override
                public void onNewAppsEnabledLoadedListener(boolean value) {

                    // A false full-settings flag opens the settings screen through
                    // SettingsSystemActivity; true does nothing.
                    if (!value) {
                        // The mode argument is 2 on tablets and 1 otherwise, as decided by
                        // TempUtils.isTablet.
                        SettingsSystemActivity.startMe(context, TempUtils.isTablet(context) ? 2 : 1, SystemSettingsActivity.class);
                    }
                }
            });
        }
	}

	@Override
	protected boolean getRestricted(final Context context) {
		return Session.getInstance(context).isRestricted();
	}
	
}
