/*
 * Sets up and tears down device-owner control of the device. protectDevice blocks uninstalling
 * this app, may pin a home activity and adds user restrictions. removeDeviceOwner undoes these,
 * unlocks apps, and finally gives up device owner and admin status. The launcher methods add or
 * clear a persistent preferred activity for the home intent. The hooks for admin receiver, start
 * activity, launcher choice and unlocking do nothing here, so most methods act only once a
 * subclass supplies them.
 */
package com.quavomex.android.lib.parentalcontrol.deviceOwner;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.quavomex.android.lib.parentalcontrol.utils.LoggerToBack;

public class DeviceOwnerUtilsBase
{
	private static final String TAG = DeviceOwnerUtilsBase.class.getSimpleName();

	@SuppressWarnings("SameReturnValue")
	private String getAppPackage(Context context)
	{
		// This fallback is kept only when getPackageName throws.
		String packageName = "com.evberel.android.app";
		try
		{
			packageName = context.getPackageName();
		}
		catch (Exception ignore){}

		return packageName;
	}

	protected Class<?> getAdminreceiver()
	{
		return null;
	}

	protected Class<?> getAutoStartActivity()
	{
		return null;
	}

	public boolean isDeviceOwner(Context context)
	{
		DevicePolicyManager devicePolicyManager;
		devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// The app counts as not device owner when the policy service is missing, or before Jelly
		// Bean MR2, where isDeviceOwnerApp is not available.
		if(devicePolicyManager == null)
		{
			return false;
		}

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			// Checks the application context's package, which is this app's own package.
			return devicePolicyManager.isDeviceOwnerApp(context.getApplicationContext().getPackageName());
		}
		return false;
	}

	/**
	 * Hook called first by removeDeviceOwner, which swallows any exception it throws.
	 */
	protected void unlockAllApp(Context context)
	{
		
	}
	
	public void removeDeviceOwner(Context context)
	{
		if(getAdminreceiver() == null)
		{
			return;
		}
		LoggerToBack.info(context, TAG,"remove device owner");
		ComponentName compName;
		DevicePolicyManager devicePolicyManager;

		compName = new ComponentName(context, getAdminreceiver());
		devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);

		IntentFilter filter;
		filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_HOME);
		filter.addCategory(Intent.CATEGORY_DEFAULT);

		// Each teardown step sits in its own try, so one failure does not stop the rest. Unlocking
		// apps and clearing preferences and restrictions come before clearDeviceOwnerApp, because
		// these calls need the admin role to still be held.
		try
		{
			unlockAllApp(context);
		}
		catch (Exception ignore){}

		try
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			{
				devicePolicyManager.clearPackagePersistentPreferredActivities(compName, getAppPackage(context));
			}
		}
		catch (Exception ignore){}

		try
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			{
				devicePolicyManager.clearUserRestriction(compName, android.os.UserManager.DISALLOW_ADD_USER);
				// Also clears the factory-reset restriction, which protectDevice in this class
				// does not set.
				devicePolicyManager.clearUserRestriction(compName, android.os.UserManager.DISALLOW_FACTORY_RESET);
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				devicePolicyManager.clearUserRestriction(compName, android.os.UserManager.DISALLOW_SAFE_BOOT);
			}
		}
		catch (Exception ignore){}

		try
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			{
				devicePolicyManager.setUninstallBlocked(compName, getAppPackage(context), false);
			}
		}
		catch (Exception ignore){}

		try
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			{
				devicePolicyManager.clearProfileOwner(compName);
			}
		}
		catch (Exception ignore){}

		try
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			{
				devicePolicyManager.clearDeviceOwnerApp(getAppPackage(context));
			}
		}
		catch (Exception ignore){}

		// This is the last step; once the active admin is removed, the component can no longer
		// make policy calls.
		try
		{
			devicePolicyManager.removeActiveAdmin(compName);
		}
		catch (Exception ignore){}
	}
	
	/**
	 * Does nothing without an admin receiver. Calls that need Lollipop or Marshmallow are skipped
	 * on older versions, and the launcher step is a no-op unless the subclass hooks allow it.
	 */
	public void protectDevice(Context context)
	{
		if(getAdminreceiver() == null)
		{
			return;
		}
		LoggerToBack.info(context, TAG,"protect device (device owner)");
		ComponentName compName;
		DevicePolicyManager devicePolicyManager;

		compName = new ComponentName(context, getAdminreceiver());
		devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			devicePolicyManager.setUninstallBlocked(compName, getAppPackage(context), true);
		}

		setDefaultLauncher(context);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			// DISALLOW_ADD_USER is added from Lollipop and DISALLOW_SAFE_BOOT from M, the levels
			// where these calls and constants exist.
			devicePolicyManager.addUserRestriction(compName, android.os.UserManager.DISALLOW_ADD_USER);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			devicePolicyManager.addUserRestriction(compName, android.os.UserManager.DISALLOW_SAFE_BOOT);
		}
	}

	/**
	 * Tells whether the auto start activity should be used as launcher.
	 * @param context
	 * Context
	 * @return boolean
	 * <b>false</b> in this base class
	 */
	protected boolean shouldUseLauncher(Context context)
	{
		return false;
	}

	/**
	 * Sets {@link #getAutoStartActivity()} as the persistent preferred home activity.
	 *
	 * Does nothing if {@link #getAdminreceiver()} or {@link #getAutoStartActivity()} returns null,
	 * or if {@link #shouldUseLauncher(Context)} returns false.
	 *
	 * @param context
	 * Context
	 */
	public void setDefaultLauncher(Context context)
	{
		if(getAdminreceiver() == null)
		{
			return;
		}
		if(getAutoStartActivity() == null)
		{
			return;
		}
		if(!shouldUseLauncher(context))
		{
			return;
		}
		IntentFilter filter;
		filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);

		ComponentName compName;
		ComponentName componentName;

		compName = new ComponentName(context, getAdminreceiver());
		componentName = new ComponentName(context, getAutoStartActivity());

		DevicePolicyManager devicePolicyManager;
		devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			// Makes the start activity the handler for the home filter, so the home button opens
			// it without asking the user.
			devicePolicyManager.addPersistentPreferredActivity(compName, filter, componentName);
		}
	}
	public void unSetDefaultLauncher(Context context)
	{
		if(getAdminreceiver() == null)
		{
			return;
		}
		ComponentName compName;

		compName = new ComponentName(context, getAdminreceiver());
		DevicePolicyManager devicePolicyManager;
		devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);

		IntentFilter filter;
		filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_HOME);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
        	// Clears by package rather than by filter, so every persistent preferred activity set
        	// for this app is removed.
        	devicePolicyManager.clearPackagePersistentPreferredActivities(compName, getAppPackage(context));
		}
	}

	/**
	 * Sets or clears the default launcher depending on {@link #shouldUseLauncher(Context)}.
	 * @param context
	 * Context
	 */
	public void updateLauncher(Context context)
	{
		// setDefaultLauncher checks shouldUseLauncher again, along with its own null checks.
		if(!shouldUseLauncher(context))
		{
			unSetDefaultLauncher(context);
		}
		else
		{
			setDefaultLauncher(context);
		}
	}
}
