/*
 * First step of a two-step load started by KnoxForbiddenAppsBase.updateForbiddenApps. It keeps the
 * owner, context, ruId and restricted flag, and once the filtering flag loads, it requests the app
 * list.
 */
package com.quavomex.android.lib.parentalcontrol.knox;

import android.content.Context;

import com.quavomex.android.lib.parentalcontrol.io.contracts.LoadContract;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.LoadIO;

class FilteringEnabledListener implements LoadContract.FilteringEnabledLoadedListener {
	final KnoxForbiddenAppsBase owner;
	final Context context;
	final String ruId;
	final boolean restricted;

	FilteringEnabledListener(final KnoxForbiddenAppsBase owner,
			final Context context, final String ruId, final boolean restricted) {
		this.owner = owner;
		this.context = context;
		this.ruId = ruId;
		this.restricted = restricted;
	}

	@Override
	public void onFilteringEnabledLoaded(final boolean filteringEnabled) {
		// The false argument is passed through unchanged to loadAppList. This listener passes
		// itself to the next step so the second step can read its fields.
		LoadIO.getInstance(this.context).loadAppList(this.ruId, false,
				new AppListForwardingListener(this, filteringEnabled));
	}
}
