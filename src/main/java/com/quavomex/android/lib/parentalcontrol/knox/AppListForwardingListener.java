/*
 * Second step of a two-step load. It receives the app list and hands it, along with the filtering
 * flag it was built with, to the owner's onAppsLoad.
 */
package com.quavomex.android.lib.parentalcontrol.knox;

import com.quavomex.android.lib.parentalcontrol.io.contracts.LoadContract;
import com.quavomex.android.lib.parentalcontrol.model.App;

import java.util.List;

class AppListForwardingListener implements LoadContract.AppListLoadedListener {
	/**
	 * Holds the context, ruId and restricted flag from the first step, so the whole call chain
	 * shares one set of inputs.
	 */
	final FilteringEnabledListener filteringListener;
	final boolean filteringEnabled;

	AppListForwardingListener(final FilteringEnabledListener filteringListener,
			final boolean filteringEnabled) {
		this.filteringListener = filteringListener;
		this.filteringEnabled = filteringEnabled;
	}

	@Override
	public void onAppListLoaded(List<App> apps) {
		// The loaded list may be null; onAppsLoad returns early in that case.
		this.filteringListener.owner.onAppsLoad(this.filteringListener.context,
				this.filteringListener.restricted, this.filteringListener.ruId, apps, filteringEnabled);
	}
}
