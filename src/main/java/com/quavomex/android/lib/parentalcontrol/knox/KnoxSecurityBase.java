/*
 * Switches device-level Knox protections on or off for the parental-control app. secure picks its
 * mode by comparing the given ruId with getUserLoginId: a match loosens protections, and anything
 * else locks them. unsecure always loosens. forceHome adds the app to the focus-monitoring list or
 * clears that list, and allowSetting toggles changes to the Settings app.
 */
package com.quavomex.android.lib.parentalcontrol.knox;

import android.content.Context;
import android.util.Log;

import com.quavomex.android.lib.parentalcontrol.utils.Logger;
import com.quavomex.android.lib.parentalcontrol.utils.LoggerToBack;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.application.ApplicationPolicy;
import com.samsung.android.knox.restriction.RestrictionPolicy;

import java.util.ArrayList;
import java.util.List;

public class KnoxSecurityBase {

	private static final String logTag = KnoxSecurityBase.class.getSimpleName();
	
	public KnoxSecurityBase() {
		
	}
	
	
	public void launchSecurityService(Context context) {
		
	}
	
	
	/**
	 * All exceptions are swallowed silently, so the caller cannot tell whether the setting was
	 * applied.
	 */
	public void allowSetting(Context context, boolean allow) {
		
		try {
			EnterpriseDeviceManager enterpriseDeviceManager = EnterpriseDeviceManager.getInstance(context);
			
			RestrictionPolicy restrictionPolicy = enterpriseDeviceManager.getRestrictionPolicy();
			
			restrictionPolicy.allowSettingsChanges(allow);

		} catch (Exception e) {
			
		}
		
		
	}
	

	public void forceHome(Context context, boolean forceHome) {
		
		EnterpriseDeviceManager enterpriseDeviceManager = EnterpriseDeviceManager.getInstance(context);
		ApplicationPolicy appPolicy = enterpriseDeviceManager.getApplicationPolicy();
		
		// Adding only the own package keeps focus events coming for this app. Passing false clears
		// the whole list, including packages added by KnoxForbiddenAppsBase.
		if(forceHome) {
			
			List<String> toFocus = new ArrayList<String>();
			
			toFocus.add(getOwnPackage(context));
			
			try {
				appPolicy.addPackagesToFocusMonitoringList(toFocus);
			} catch (Exception e) {
				
				LoggerToBack.error(context, logTag, "add to focus fail: "+e.getMessage());
				Logger.log("knox exception");
			}
			
		} else {
			
			try {
				appPolicy.clearFocusMonitoringList();
			} catch (Exception e) {
				
				LoggerToBack.error(context, logTag, "clear focus fail: "+e.getMessage());
				Logger.log("knox exception");
			}
		}
		
	}
	

	
	/**
	 * Only the multi-user call is guarded. A failure in the admin or restriction calls propagates
	 * to the caller and skips the steps after it.
	 */
	public void unsecure(Context context) {
		
		EnterpriseDeviceManager enterpriseDeviceManager = EnterpriseDeviceManager.getInstance(context);
		
		
		enterpriseDeviceManager.setAdminRemovable(true, getOwnPackage(context));
		
		
		RestrictionPolicy restrictionPolicy = enterpriseDeviceManager.getRestrictionPolicy();
		
		restrictionPolicy.allowFactoryReset(true);
		restrictionPolicy.allowSafeMode(true);
		
		try {
			enterpriseDeviceManager.getMultiUserManager().allowMultipleUsers(true);
		} catch (Exception e) {
			LoggerToBack.error(context, logTag, "knox allowMultipleUsers fail: "+e.getMessage());
			Log.d("Knox_security","multiUsers exception");
		}
		
	}
	

	
	protected String getUserLoginId() {
		
		return "";
	}


	/**
	 * Example with the default login id "": an ruId of "" loosens protections, while null or any
	 * non-empty ruId locks them.
	 */
	public void secure(Context context, String ruId) {
		
		if(getUserLoginId().equals(ruId)) {

			EnterpriseDeviceManager enterpriseDeviceManager = EnterpriseDeviceManager.getInstance(context);

			// In the loosen branch each step has its own try block, so one failure does not block
			// the others.
			try {
				enterpriseDeviceManager.setAdminRemovable(true, getOwnPackage(context));
			} catch (Exception e) {
				Log.d("Knox_security","App not admin");
				LoggerToBack.error(context, logTag, "knox setAdminRemovable fail: "+e.getMessage());
			}



			try {

				RestrictionPolicy restrictionPolicy = enterpriseDeviceManager.getRestrictionPolicy();
				restrictionPolicy.allowFactoryReset(true);
				restrictionPolicy.allowSafeMode(true);

			} catch (Exception e) {
				Log.d("Knox_security", "Error on allow safeMode or reset");
				LoggerToBack.error(context, logTag, "knox allow safeMode or reset fail: "+e.getMessage());
			}				

			try {
				enterpriseDeviceManager.getMultiUserManager().allowMultipleUsers(true);

			} catch (Exception e) {
				Log.d("Knox_security","multiUsers exception");
				LoggerToBack.error(context, logTag, "knox multiUsers fail: "+e.getMessage());
			}				


		} else {

			EnterpriseDeviceManager enterpriseDeviceManager = EnterpriseDeviceManager.getInstance(context);

			try {
				// In the lock branch, factory reset is still allowed while safe mode is turned
				// off. Any failure among these three calls falls back to launchSecurityService.
				enterpriseDeviceManager.setAdminRemovable(false, getOwnPackage(context));

				RestrictionPolicy restrictionPolicy = enterpriseDeviceManager.getRestrictionPolicy();
				restrictionPolicy.allowFactoryReset(true);
				restrictionPolicy.allowSafeMode(false);

			} catch (Exception e) {

				LoggerToBack.error(context, logTag, "knox secure fail: "+e.getMessage());

				launchSecurityService(context);

			}

			try {

				// Kept separate from the block above, so multi-user is disabled even when the
				// admin or restriction calls fail.
				enterpriseDeviceManager.getMultiUserManager().allowMultipleUsers(false);

			} catch (Exception e) {
				LoggerToBack.error(context, logTag, "multiUsers fail: "+e.getMessage());
				Log.d("Knox_security","multiUsers exception");
			}

		}
		
	}

	private String getOwnPackage(Context context) {
		String packageName = "com.evberel.android.app";
		try {
			packageName = context.getPackageName();
		} catch (Exception e) {
			
		}
		return packageName;
	}
	
}
