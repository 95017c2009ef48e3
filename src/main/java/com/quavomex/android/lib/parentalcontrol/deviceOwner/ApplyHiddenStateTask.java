/*
 * Applies device-owner restrictions to each app in a loaded list on a background thread. It reads
 * the protection level stored offline for the login, then decides for each app whether to hide it,
 * suspend it or release it, keeping the saved "hidden_apps" list in step. On Android N and later,
 * all suspensions and releases are sent in two batched calls at the end. Its context, admin
 * receiver, login and flags are reached through the listener chain that started it.
 */
package com.quavomex.android.lib.parentalcontrol.deviceOwner;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.LoadIO;
import com.quavomex.android.lib.parentalcontrol.model.App;
import com.quavomex.android.lib.parentalcontrol.storage.Local;
import com.quavomex.android.lib.parentalcontrol.utils.Logger;
import com.quavomex.android.lib.parentalcontrol.utils.LoggerToBack;

import java.util.ArrayList;
import java.util.List;

class ApplyHiddenStateTask extends AsyncTask<Void,Void,Void>
{

	final AppListLoadedListener loadedListener;
	/**
	 * Raw list; each element is cast to App in the loop, so any other element type throws
	 * ClassCastException there.
	 */
	final List apps;

	ApplyHiddenStateTask(AppListLoadedListener loadedListener, List listChild)
	{
		this.loadedListener = loadedListener;
		this.apps = listChild;
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		ComponentName compName;
		DevicePolicyManager devicePolicyManager;

		compName = new ComponentName(loadedListener.filteringListener.context, loadedListener.filteringListener.base.getAdminreceiver());
		devicePolicyManager = (DevicePolicyManager) loadedListener.filteringListener.context.getSystemService(Context.DEVICE_POLICY_SERVICE);

		int protectionLevel;
		// Stays 0 when the stored value is missing or not a number. Since 0 is neither 7 nor 8,
		// browsers get blocked whenever filtering is on.
		protectionLevel = 0;
		try
		{
			protectionLevel = Integer.valueOf(LoadIO.getInstance(loadedListener.filteringListener.context).loadStringOffline(
					loadedListener.filteringListener.loginId,
					"filtering_status"));
		}
		catch (Exception exc)
		{
			LoggerToBack.error(loadedListener.filteringListener.context, DeviceOwnerForbiddenAppsBase.TAG, "can't get protection level: " + exc.getMessage());
			Logger.log("can't get protection level");
		}

		List<String> packageToStop;
		packageToStop = new ArrayList<>();

		List<String> packageToStart;
		packageToStart = new ArrayList<>();

		for (Object o : apps)
		{
			App app = (App) o;
			// Browsers stay allowed under filtering statuses 7 and 8
			if (!app.isAllowed() || (loadedListener.filteringEnabled && app.isBrowser() && protectionLevel != 7 && protectionLevel != 8) && !loadedListener.filteringListener.base.getAppPackage(loadedListener.filteringListener.context).equals(app.getPackageName()))
			{
				// A disallowed app that is this app itself still enters this branch, because the
				// package test in the condition above guards only the browser clause. It is
				// skipped here and never hidden.
				if (loadedListener.filteringListener.base.getAppPackage(loadedListener.filteringListener.context).equals(app.getPackageName()))
				{
					continue;
				}

				ArrayList<App> localHiddenApps;
				// The list is read fresh and written back for each blocked app, and the contains
				// test keeps an app from being added twice.
				localHiddenApps = loadedListener.filteringListener.base.getSavedHiddenApp(loadedListener.filteringListener.context);
				if (!localHiddenApps.contains(app))
				{
					localHiddenApps.add(app);
				}
				Local.saveString(loadedListener.filteringListener.context, "hidden_apps", App.saveListToJson(localHiddenApps));

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
				{
					// N and later suspend in one batch after the loop, Lollipop to M hide at once,
					// and older versions only update the saved list.
					packageToStop.add(app.getPackageName());
				}
				else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				{
					devicePolicyManager.setApplicationHidden(compName, app.getPackageName(), true);
				}
			}
			else
			{
				// From N on, with criticalOnly set, allowed apps that are not critical get suspended
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || !loadedListener.filteringListener.criticalOnly || app.isCritical())
				{
					ArrayList<App> localHiddenApps;
					localHiddenApps = loadedListener.filteringListener.base.getSavedHiddenApp(loadedListener.filteringListener.context);
					localHiddenApps.remove(app);
					Local.saveString(loadedListener.filteringListener.context, "hidden_apps", App.saveListToJson(localHiddenApps));

					// On N and later the app is queued for release from suspension and is also
					// unhidden now, because the Lollipop test below holds as well.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
					{
						packageToStart.add(app.getPackageName());
					}
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
					{
						devicePolicyManager.setApplicationHidden(compName, app.getPackageName(), false);
					}
				}
				else
				{
					// Suspended, but neither added to nor removed from the saved hidden list.
					packageToStop.add(app.getPackageName());
				}
			}
		}
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			devicePolicyManager.setPackagesSuspended(compName, packageToStop.toArray(new String[packageToStop.size()]), true);
			devicePolicyManager.setPackagesSuspended(compName, packageToStart.toArray(new String[packageToStart.size()]), false);
		}
		return null;
	}
}
