/*
 * Receives the loaded app list for the protected login and hands it to an ApplyHiddenStateTask,
 * along with the filtering flag chosen earlier, so the hidden and suspended states are applied off
 * the main thread.
 */
package com.quavomex.android.lib.parentalcontrol.deviceOwner;

import com.quavomex.android.lib.parentalcontrol.io.contracts.LoadContract;
import com.quavomex.android.lib.parentalcontrol.model.App;

import java.util.List;

class AppListLoadedListener implements LoadContract.AppListLoadedListener
{

	final FilteringLoadedListener filteringListener;
	final boolean filteringEnabled;

	AppListLoadedListener(FilteringLoadedListener filteringListener, boolean filteringEnabled)
	{
		this.filteringListener = filteringListener;
		this.filteringEnabled = filteringEnabled;
	}

	@Override
	public void onAppListLoaded(List<App> listChild)
	{
		new ApplyHiddenStateTask(this, listChild).execute();
	}
}
