/*
 * Gives PreventStartReceiverBase the session user id and the actions it triggers: a forbidden-app
 * overlay and a forced HomeActivity start. The browser hook has an empty body.
 */
package com.evberel.android.app.knox;

import android.content.Context;

import com.quavomex.android.lib.parentalcontrol.knox.PreventStartReceiverBase;
import com.evberel.android.app.core.Session;
import com.evberel.android.app.ui.activities.HomeActivity;
import com.evberel.android.app.ui.services.ForbiddenOverlayService;

public class PreventStartReceiver extends PreventStartReceiverBase {
	
	@Override
	protected String getRUId(Context context) {
		return Session.getInstance(context).getUserId();
	}

	@Override
	protected void startBrowser(Context context) {
		

	}

	@Override
	protected void startForbiddenService(Context context, String packageName, Boolean isForgottenList) {
		ForbiddenOverlayService.start(context, packageName, isForgottenList);

	}

	@Override
	protected void startHome(Context context) {
		// Unlike FocusAppReceiver, this starts HomeActivity even when it is already visible.
		HomeActivity.startForced(context);

	}

}
