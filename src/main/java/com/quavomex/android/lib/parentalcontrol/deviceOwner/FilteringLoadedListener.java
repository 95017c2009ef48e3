/*
 * Receives whether filtering is enabled for the protected login, then requests that login's app
 * list with a new AppListLoadedListener. Its fields, shared down the chain, give
 * ApplyHiddenStateTask its context, login id, critical-only choice and base class.
 */
package com.quavomex.android.lib.parentalcontrol.deviceOwner;

import android.content.Context;

import com.quavomex.android.lib.parentalcontrol.io.contracts.LoadContract;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.LoadIO;

class FilteringLoadedListener implements LoadContract.FilteringEnabledLoadedListener
{
	final Context context;
	final String loginId;
	final boolean criticalOnly;
	final DeviceOwnerForbiddenAppsBase base;

	FilteringLoadedListener(DeviceOwnerForbiddenAppsBase base, Context context, String loginId, boolean criticalOnly)
	{
		this.base = base;
		this.context = context;
		this.loginId = loginId;
		this.criticalOnly = criticalOnly;
	}

	@Override
	public void onFilteringEnabledLoaded(boolean filteringEnabled)
	{
		AppListLoadedListener listener;
		listener = new AppListLoadedListener(this, filteringEnabled);
		LoadIO.getInstance(context).loadAppList(loginId, false, listener);
	}

}
