/*
 * Applies parental-control app rules through the Knox ApplicationPolicy. updateForbiddenApps is
 * the entry point. For a different ruId, it refreshes the focus-monitoring list and then loads the
 * filtering flag and the app list through FilteringEnabledListener and AppListForwardingListener,
 * which ends in onAppsLoad. onAppsLoad fills the prevent-start blacklist. When ruId matches the
 * login id, it instead clears both lists. The focused package comes from FocusAppReceiverBase's
 * static field.
 */
package com.quavomex.android.lib.parentalcontrol.knox;

import android.content.Context;
import android.util.Log;

import com.quavomex.android.lib.parentalcontrol.apps.GetApps;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.LoadIO;
import com.quavomex.android.lib.parentalcontrol.model.App;
import com.quavomex.android.lib.parentalcontrol.utils.Logger;
import com.quavomex.android.lib.parentalcontrol.utils.LoggerToBack;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.application.ApplicationPolicy;

import java.util.ArrayList;
import java.util.List;

public class KnoxForbiddenAppsBase {
	
	
	/**
	 * Falls back to the literal package name if getPackageName throws. The result is used to keep
	 * the app itself off the blacklist.
	 */
	protected String getAppPackage(Context context) {
		String packageName = "com.evberel.android.app";
		try {
			packageName = context.getPackageName();
		} catch (Exception e) {
			
		}
		return packageName;
	}


	protected void startHome(Context appWhiteListContext) {
		
	}
	
	
	
	/**
	 * 
	 * clears the prevent-start blacklist and the focus monitoring list, and makes the admin removable
	 * 
	 */
	public void unblock(Context context) {
		
		// There is no try block here, so any Knox failure propagates to the caller.
		EnterpriseDeviceManager enterpriseDeviceManager = EnterpriseDeviceManager.getInstance(context);
		ApplicationPolicy appPolicy = enterpriseDeviceManager.getApplicationPolicy();
		
		appPolicy.clearPreventStartBlackList();
		appPolicy.clearFocusMonitoringList();
		
		enterpriseDeviceManager.setAdminRemovable(true, getAppPackage(context));
		
	}






	/**
	 * 
	 * add all packages for focus surveillance
	 * 
	 */
	public void updateAppToFocus(final Context context) {

		try {
			EnterpriseDeviceManager enterpriseDeviceManager = EnterpriseDeviceManager.getInstance(context);
			final ApplicationPolicy appPolicy = enterpriseDeviceManager.getApplicationPolicy();
			
			// The list is cleared before the asynchronous app scan, so it stays empty until the
			// callback adds packages again.
			appPolicy.clearFocusMonitoringList();
			
			GetApps.start(context, null, true, new GetApps.OnAppListCompleteListener() {
				
				@Override
				public void onAppListComplete(List<App> apps) {

					try {


						final List<String> toFocus = new ArrayList<String>();

						// A null apps list throws here, and the catch below reports it through
						// onKnoxError.
						for (App app : apps) {
							toFocus.add(app.getPackageName());
						}
						
						// Settings, the search app and the app itself are always monitored.
						// FocusAppReceiverBase depends on focus events from these packages.
						toFocus.add("com.android.settings");
						toFocus.add("com.google.android.googlequicksearchbox");
						
						
						toFocus.add(getAppPackage(context));

						LoggerToBack.debug(context, "KnoxForbiddenAppsBase", "knox toFocus: "+toFocus.toString());
						appPolicy.addPackagesToFocusMonitoringList(toFocus);
					} catch (Exception e) {
						
						Logger.log("knox focus fail");
						onKnoxError(context);
						
					}
				}
			});
			
			

		} catch (Exception e) {
			Logger.log("knox focus fail");
			LoggerToBack.warning(context, "KnoxForbiddenAppsBase", "knox focus fail: "+e.getMessage());
			
			onKnoxError(context);
			
		}

	}
	
	
	/**
	 * An empty hook called whenever a Knox call fails in focus or blacklist updates.
	 */
	public void onKnoxError(Context context) {
		
		
	}





	public void clearFocus(Context context) {
		
		try {
			EnterpriseDeviceManager enterpriseDeviceManager = EnterpriseDeviceManager.getInstance(context);
			
			final ApplicationPolicy appPolicy = enterpriseDeviceManager.getApplicationPolicy();
			
			appPolicy.clearFocusMonitoringList();

		} catch (Exception e) {
			Logger.log("knox clear focus fail");
			LoggerToBack.error(context, "KnoxForbiddenAppsBase", "knox clear focus fail: "+e.getMessage());
			
		}

		
	}

	
		

	/**
	 * 
	 * block all unallowed apps & open for allowed apps 
	 * 
	 */
	public void updateForbiddenApps(final Context context, final String ruId, final boolean restricted) {
				
		if(ruId != null && !ruId.isEmpty()) {

			// With the default empty login id, a non-empty ruId never matches, so this branch
			// needs an override of getUserLoginId.
			if(getUserLoginId().equals(ruId)) {

				EnterpriseDeviceManager enterpriseDeviceManager = EnterpriseDeviceManager.getInstance(context);
				final ApplicationPolicy appPolicy = enterpriseDeviceManager.getApplicationPolicy();
				
				// Each clear has its own try block, so a failure in the first still lets the focus
				// list be cleared.
				try {
					appPolicy.clearPreventStartBlackList();
				} catch (Exception e) {
					Log.e("KnoxForbiddenAppsBase", "ERROR CLEAR BLACK LIST");
					LoggerToBack.error(context, "KnoxForbiddenAppsBase", "knox error clear black list: "+e.getMessage());
				}
				
				try {
					appPolicy.clearFocusMonitoringList();
				} catch (Exception e) {
					Log.e("KnoxForbiddenAppsBase", "ERROR CLEAR FOCUS LIST");
					LoggerToBack.error(context, "KnoxForbiddenAppsBase", "knox error clear focus list: "+e.getMessage());
				}

			} else {
				
				// The focus refresh and the list load both run asynchronously, with no set order
				// between their Knox calls.
				updateAppToFocus(context);
				
				LoadIO.getInstance(context).loadFilteringEnabled(ruId, false, new FilteringEnabledListener(this,  context, ruId, restricted));

			}

		} else {

			updateAppToFocus(context);
			
			
			String focusPackage = getKnoxFocusPackageName();
			
			// Without a logged-in ruId, any known foreground app other than this one is sent home.
			// A null focus means no app is currently recorded.
			if(!getAppPackage(context).equals(focusPackage) && focusPackage != null) {
				startHome(context);
			}
			
		}

	}
	
	protected String getKnoxFocusPackageName() {
		
		return FocusAppReceiverBase.knoxPackageName;
		
	}
	
	protected String getUserLoginId() {
		return "";
	}
	
	
	/**
	 * Builds the block and unblock sets from the loaded apps. It adds the block set first and then
	 * removes the unblock set, so the unblock set applies last.
	 */
	protected void onAppsLoad(Context context, boolean restricted, String ruId, List<App> apps, boolean filteringEnabled) {
		
		if(apps == null) {
			return;
		}
		
		EnterpriseDeviceManager enterpriseDeviceManager = EnterpriseDeviceManager.getInstance(context);
		final ApplicationPolicy appPolicy = enterpriseDeviceManager.getApplicationPolicy();
		
		final List<String> toBlock = new ArrayList<String>();
		final List<String> toUnblock = new ArrayList<String>();
		final List<String> toFocus = new ArrayList<String>();
	
		try {
			LoadIO instance = LoadIO.getInstance(context);
			Integer.valueOf(instance.loadStringOffline(ruId, "filtering_status"));
		} catch(Exception e) {
			Logger.log("can't get protection level");
			LoggerToBack.error(context, "KnoxForbiddenAppsBase", "can't get protection level: "+e.getMessage());
		}

		for (App app : apps) {
			
			// do not apply anything if not logged
			if(ruId != null && !ruId.isEmpty()) {
				if(app.isAllowed() && (!restricted || app.isCritical())) {
					toUnblock.add(app.getPackageName());
				} else {
					
					// The app itself and two fixed packages are never blacklisted, whatever their
					// flags.
					if(!getAppPackage(context).equals(app.getPackageName()) && !"com.evberel.android".equals(app.getPackageName()) && !"com.evberel.android.app".equals(app.getPackageName()))
						toBlock.add(app.getPackageName());
				}
			} else {
				// With no ruId, every package except the three protected ones is blocked, whether
				// or not it is allowed.
				if(!getAppPackage(context).equals(app.getPackageName()) && !"com.evberel.android".equals(app.getPackageName()) && !"com.evberel.android.app".equals(app.getPackageName()))
					toBlock.add(app.getPackageName());
				
				toFocus.add(app.getPackageName());
			}
		}


		try {
				
				LoggerToBack.debug(context, "KnoxForbiddenAppsBase", "knox block: "+toBlock.toString());
				LoggerToBack.debug(context, "KnoxForbiddenAppsBase", "knox unblock: "+toUnblock.toString());
				
				// Both calls share one try block, so if adding fails, the unblock step is skipped
				// and onKnoxError runs.
				appPolicy.addPackagesToPreventStartBlackList(toBlock);


				appPolicy.removePackagesFromPreventStartBlackList(toUnblock);


		} catch (Exception e) {
			
			Logger.log("knox exception");

			onKnoxError(context);
			LoggerToBack.warning(context, "KnoxForbiddenAppsBase", "knox error: "+e.getMessage());

		}
		
	}

}
