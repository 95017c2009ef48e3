/*
 * Refreshes the Knox forbidden-app list when the applist key changes, passing the session user id
 * and restriction flag to a new KnoxForbiddenApps.
 */
package com.evberel.android.app.knox;

import android.content.Context;

import com.quavomex.android.lib.parentalcontrol.knox.ShouldUpdateForbiddenAppKnoxBase;
import com.evberel.android.app.core.PDLPApp;
import com.evberel.android.app.core.Session;

public class ShouldUpdateForbiddenAppKnox extends ShouldUpdateForbiddenAppKnoxBase {
	
	@Override
	protected void update(Context context, String key) {
		
		// All three PDLPApp flags must hold: the app uses Knox, the license was activated, and the
		// user enabled Knox. Any other key is ignored.
		if("applist".equals(key) && PDLPApp.isAppUseKnox(context) && PDLPApp.isKnoxActivated(context) && PDLPApp.getUserEnableKnox(context)) {
			final Session session = Session.getInstance(context);
			KnoxForbiddenApps knoxForbiddenApps = new KnoxForbiddenApps();
			knoxForbiddenApps.updateForbiddenApps(context, session.getUserId(), session.isRestricted());

		}
	}
}
