/*
 * Hides or suspends a protected user's apps through the device policy manager, and lifts those
 * limits. updateForbiddenApps checks that an admin receiver is set and that the app is device
 * owner. It then either unlocks everything or starts the async chain FilteringLoadedListener,
 * AppListLoadedListener, ApplyHiddenStateTask, which reads and writes the list kept by
 * getSavedHiddenApp. The base hooks return null and an empty login, so a subclass must supply an
 * admin receiver before any method acts.
 */
package com.quavomex.android.lib.parentalcontrol.deviceOwner;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.quavomex.android.lib.parentalcontrol.apps.GetApps;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.LoadIO;
import com.quavomex.android.lib.parentalcontrol.model.App;
import com.quavomex.android.lib.parentalcontrol.storage.Local;
import com.quavomex.android.lib.parentalcontrol.utils.LoggerToBack;

import java.util.ArrayList;
import java.util.List;

public class DeviceOwnerForbiddenAppsBase
{

	final static String TAG = DeviceOwnerForbiddenAppsBase.class.getSimpleName();

	@SuppressWarnings("SameReturnValue")
	protected String getAppPackage(Context context)
	{
		// This fallback is returned only when getPackageName throws.
		String packageName = "com.evberel.android.app";
		try
		{
			packageName = context.getPackageName();
		}
		catch (Exception ignore){}

		return packageName;
	}

	protected String getUserLoginId()
	{
		return "";
	}

	protected Class<?> getAdminreceiver()
	{
		return null;
	}

	public List<App> getHiddenApp(Context context)
	{
		if(getAdminreceiver() == null)
		{
			return new ArrayList<>();
		}
		List<App> result;
		result = new ArrayList<>();

		ComponentName compName;
		DevicePolicyManager devicePolicyManager;

		compName = new ComponentName(context, getAdminreceiver());
		devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);

		PackageManager manager;
		List<ApplicationInfo> packages;

		manager = context.getPackageManager();
		// Passing -1 sets every flag bit in the query.
		packages = manager.getInstalledApplications(-1);
		for (ApplicationInfo applicationInfo : packages)
		{
			if(applicationInfo != null && applicationInfo.packageName != null)
			{
				// Hidden state is queried only from Lollipop on, so older versions get an empty
				// list.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				{
					if(devicePolicyManager.isApplicationHidden(compName, applicationInfo.packageName))
					{
						App app;
						// Falls back to the name of the app's uid when ApplicationInfo.name is
						// null.
						app = new App(applicationInfo.packageName, applicationInfo.name != null ? applicationInfo.name : manager.getNameForUid(applicationInfo.uid), false, false, false, false);
						result.add(app);
					}
				}
			}
		}

		return result;
	}

	public void unlockAllApp(final Context context)
	{
		if(getAdminreceiver() == null)
		{
			return;
		}
		final ComponentName compName;
		final DevicePolicyManager devicePolicyManager;

		compName = new ComponentName(context, getAdminreceiver());
		devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);

		List<App> listHiddenApp;
		listHiddenApp = getHiddenApp(context);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			// From N on, the list comes from GetApps and each package is unsuspended and unhidden
			// on its own, so one failure is logged and the loop goes on.
			GetApps.start(context, null, true, new GetApps.OnAppListCompleteListener()
			{
				@Override
				public void onAppListComplete(List<App> listHiddenApp)
				{
					for (App app : listHiddenApp)
					{
						String[] packages;
						packages = new String[1];
						packages[0] = app.getPackageName();

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
						{
							try
							{
								devicePolicyManager.setPackagesSuspended(compName, packages, false);
								devicePolicyManager.setApplicationHidden(compName, app.getPackageName(), false);
							}
							catch (Exception ex)
							{
								LoggerToBack.error(context, TAG, "error unlock sdk >= 24: " + ex.getMessage());
							}
						}
					}
				}
			});
		}
		else
		{
			// Before N only the hidden flag can be cleared, and it is cleared for the apps the
			// policy manager reports as hidden.
			for (App app : listHiddenApp)
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				{
					try
					{
						devicePolicyManager.setApplicationHidden(compName, app.getPackageName(), false);
					}
					catch (Exception ex)
					{
						LoggerToBack.error(context, TAG, "error unlock sdk < 24: " + ex.getMessage());
					}
				}
			}
		}

	}

	/**
	 * Returns a new mutable list, empty when nothing is stored, that callers edit and save back
	 * under the same key.
	 */
	public ArrayList<App> getSavedHiddenApp(Context context)
	{
		ArrayList<App> localHiddenApps;
		localHiddenApps = new ArrayList<>();
		String loadLocalHiddenApps;
		loadLocalHiddenApps = Local.loadString(context, "hidden_apps");
		if(loadLocalHiddenApps != null)
		{
			localHiddenApps.addAll(App.loadListFromJson(loadLocalHiddenApps));
		}

		return localHiddenApps;
	}

	public void updateForbiddenApps(final Context context, final String whomLoginIdToProtect, final boolean criticalOnly)
	{
		if(getAdminreceiver() == null)
		{
			return;
		}
		if(!new DeviceOwnerUtilsBase().isDeviceOwner(context))
		{
			return;
		}
		// Unlocks everything when the target is null, empty or the logged-in user. Because the
		// base hook returns an empty string, only a null or empty target unlocks here.
		if(getUserLoginId().equals(whomLoginIdToProtect) || whomLoginIdToProtect == null || whomLoginIdToProtect.isEmpty())
		{
			LoggerToBack.info(context, TAG, "unlock all apps (device owner)");
			unlockAllApp(context);
		}
		else
		{
			FilteringLoadedListener filteringListener;
			filteringListener = new FilteringLoadedListener(this, context, whomLoginIdToProtect, criticalOnly);
			// The result arrives in FilteringLoadedListener.onFilteringEnabledLoaded, which
			// continues the chain.
			LoadIO.getInstance(context).loadFilteringEnabled(whomLoginIdToProtect, false, filteringListener);
		}
	}
}
