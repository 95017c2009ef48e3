/*
 * Handles Knox application-focus broadcasts to enforce rules on whichever app comes to the
 * foreground. On "gained", it records the package in the static knoxPackageName, which
 * KnoxForbiddenAppsBase reads. In forced-home mode it blacklists and stops any other app, then
 * sends the user home, while a loop detector can switch this off. Outside that mode, it checks the
 * browser and video screens against a freshly loaded app list and reports search and forbidden
 * settings screens. The protected no-op hooks set what each check does.
 */
package com.quavomex.android.lib.parentalcontrol.knox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quavomex.android.lib.parentalcontrol.io.contracts.LoadContract;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.InitIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.LoadIO;
import com.quavomex.android.lib.parentalcontrol.model.App;
import com.quavomex.android.lib.parentalcontrol.storage.Local;
import com.quavomex.android.lib.parentalcontrol.utils.Logger;
import com.quavomex.android.lib.parentalcontrol.utils.LoggerToBack;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.application.ApplicationPolicy;

import java.util.HashMap;
import java.util.List;

public class FocusAppReceiverBase extends BroadcastReceiver{

	private static final String logTag = FocusAppReceiverBase.class.getSimpleName();

	/**
	 * These three fields persist across broadcasts and are mirrored to Local storage, so the loop
	 * detector survives a process restart.
	 */
	private static long lastFocusTime = 0;
	private static long focusCount = 0;
	private static String focusList;
	/**
	 * Holds the package that last gained focus, or null once it loses focus. KnoxForbiddenAppsBase
	 * reads it to decide whether to send the user home.
	 */
	public static String knoxPackageName = null;

	protected void startForbiddenService(Context context, String packageName, Boolean forBrowser) {

	}


	public FocusAppReceiverBase() {
	}


	@Override
	public void onReceive(final Context context, Intent intent) {

			
		if(intent != null && "com.samsung.android.knox.intent.action.APPLICATION_FOCUS_CHANGE".equals(intent.getAction())) {
			
			String nameWithPackage = intent.getStringExtra("com.samsung.android.knox.intent.extra.APPLICATION_FOCUS_COMPONENT_NAME");
			String status = intent.getStringExtra("com.samsung.android.knox.intent.extra.APPLICATION_FOCUS_STATUS");
			
			if(nameWithPackage == null) {
				return;
			}
			
			
			// The component extra has the form package/class; index 0 is the package and index 1
			// is the activity name.
			String[] nameWithPackageArray = nameWithPackage.split("/");
			
			
			String packageName = nameWithPackageArray[0];
			String name = nameWithPackageArray[1];
			
			if("gained".equals(status)) {

				FocusAppReceiverBase.knoxPackageName = packageName;

				LoggerToBack.debug(context, logTag, "knox focus app: "+packageName+"/"+name);

				// In forced-home mode, any other package that is not temporarily allowed is
				// blacklisted, stopped and replaced by home. Because of the return below, the
				// browser, video and settings checks run only outside this mode or for this app itself.
				if(getShouldHome(context) && !getOwnPackage(context).equals(packageName)) {
					
					// A temporarily allowed package is left alone.
					if(isTemporarilyAllowApp(context, packageName)) {
						return;
					}
					
					
					// Once the PREVENT_BUG flag is saved, this whole branch is skipped, but the
					// return below still runs. Other apps are then neither blacklisted nor sent
					// home.
					if(
						!Local.loadBoolean(context, "PREVENT_BUG", false) 
					) {

						// counts focus changes that follow each other within 3 seconds and reports a loop once
						Long now = System.currentTimeMillis() / 1000;
						
						// An in-memory value of 0 means the process has just started, so the last
						// time is restored from storage.
						if(lastFocusTime == 0) {
							lastFocusTime = Local.loadLong(context, "LAST_FOCUS_KEY");
						}
						

						// A gap under 3 seconds continues the current chain. A longer gap starts a
						// new chain containing only this package.
						if(now - lastFocusTime < 3)  {
							
							
							if(focusCount == 0) {
								focusCount = Local.loadLong(context, "FOCUS_NB_KEY");
							}
							
							if(focusList != null) {
								focusList += "/" + packageName;
							}  else {
								focusList = Local.loadString(context, "FOCUS_LIST_KEY");
								if(focusList == null) {
									focusList = packageName;
								}
							}
							
						} else {
							
							focusCount = 0;
							
							lastFocusTime = 0;
							
							focusList = packageName;
							
						}
						
						lastFocusTime = now;
						


						
						// Trace with fresh state: focus events 1 to 4 raise the count to 4, and
						// the fifth event within 3 seconds of each previous one sees 4 > 3, so it
						// reports.
						if(focusCount > 3) {
							
							
							HashMap<String, String> details = new HashMap<String, String>();
							HashMap<String, Boolean> status2 = new HashMap<String, Boolean>();
							
							try {
								details.put("exe_id", getId(context));
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							try {
								details.put("package_list_name", focusList);
								details.put("last_focus_time", String.valueOf(lastFocusTime));
								
								status2.put("should_home", getShouldHome(context));
								
							} catch (Exception e) {
								e.printStackTrace();
							}
							// The report sends the package chain, the last time and the
							// forced-home flag. The event that triggers it is still blacklisted
							// and sent home below.
							InitIO.logDebug(context, status2, details);
							
							lastFocusTime = 0;
							focusCount = 0;
							focusList = "";
							Local.saveBoolean(context, "PREVENT_BUG", true);
						} else {
							focusCount = focusCount + 1;
						}
						
						// Saved on every pass, so the reset values after a report are also what a
						// restarted process restores.
						Local.saveString(context, "FOCUS_LIST_KEY", focusList);
						Local.saveLong(context, "LAST_FOCUS_KEY", lastFocusTime);
						Local.saveLong(context, "FOCUS_NB_KEY", focusCount);

						try {
							EnterpriseDeviceManager enterpriseDeviceManager = EnterpriseDeviceManager
									.getInstance(context);
							ApplicationPolicy appPolicy = enterpriseDeviceManager.getApplicationPolicy();

							try {
								if(getOwnPackage(context).equals(packageName)) {


								} else {
									appPolicy.addAppPackageNameToBlackList(packageName);
								}

							} catch(Exception e) {
								LoggerToBack.error(context, logTag, "knox error: "+e.getMessage());

								Logger.log("knox error");
							}
							// stopApp runs even when the blacklist call fails, because only the
							// inner try catches that failure.
							appPolicy.stopApp(packageName);

						} catch (Exception e) {
							LoggerToBack.error(context, logTag, "knox error: "+e.getMessage());
							Logger.log("knox error");
						}
						
						// Runs after both Knox error paths, so the user is sent home even if
						// blocking failed.
						startHome(context);
						
						
					}
					
					return;
				}

				// These checks run only for the shell app's own package and load the app list
				// asynchronously. Results arrive in onAppsLoadForBrowser or onAppsLoadForTivikid.
				if(getOwnPackage(context).equals(packageName) && ".browser.BrowserAct".equals(name)) {
					LoadIO.getInstance(context).loadAppList(getRUId(context), false, new LoadContract.AppListLoadedListener() {
						
						@Override
						public void onAppListLoaded(List<App> list) {
							onAppsLoadForBrowser(context, list, getRestricted(context));
							
						}
					});

				} else if(getOwnPackage(context).equals(packageName) && ".videoplayer.ui.activities.MainVideoActivity".equals(name)) {
					LoadIO.getInstance(context).loadAppList(getRUId(context), false, new LoadContract.AppListLoadedListener() {
						
						@Override
						public void onAppListLoaded(List<App> list) {
							onAppsLoadForTivikid(context, list, getRestricted(context));
							
						}
					});
					
				} else if("com.google.android.googlequicksearchbox".equals(packageName) && ("com.google.android.apps.gsa.velour.dynamichosts.VelvetThemedDynamicHostActivity".equals(name) || "com.google.android.apps.gsa.searchnow.SearchNowActivity".equals(name))) {
					onLaunchGoogle(context);
				} 
				
				// This check is not part of the else-if chain above. Any settings activity other
				// than the four listed (Wi-Fi, display, sound and sub-settings) triggers the hook.
				if("com.android.settings".equals(packageName) && !".Settings$WifiSettingsActivity".equals(name) && !".Settings$DisplaySettingsActivity".equals(name) && !".Settings$SoundSettingsActivity".equals(name) && !".SubSettings".equals(name)) {
					onLaunchForbiddenSettings(context);
				}

			} else if("lost".equals(status) && packageName.equals(FocusAppReceiverBase.knoxPackageName)) {
				FocusAppReceiverBase.knoxPackageName = null;

			} 
			
		}
		
	}
	
	
	protected boolean isTemporarilyAllowApp(Context context, String packageName) {
		return false;
	}


	/**
	 * For the own-package entry, an app that is disallowed, or that is restricted without being
	 * critical, starts the forbidden service. For example, allowed, restricted and not critical
	 * starts it.
	 */
	public void onAppsLoadForBrowser(Context context, List<App> list, boolean restricted) {
		
		if(list == null) {
			return;
		}
		
		for (App app : list) {

			if(getOwnPackage(context).equals(app.getPackageName())) {

				if(!app.isAllowed() || (restricted && !app.isCritical())) {
					startForbiddenService(context, getOwnPackage(context), false);

				} 
			}
		}
		
	}
	
	/**
	 * Same rule as for the browser, applied to the fixed video player package entry instead of the
	 * own package.
	 */
	public void onAppsLoadForTivikid(Context context, List<App> list, boolean restricted) {
		
		if(list == null) {
			return;
		}
		
		for (App app : list) {

			if("com.evberel.videoplayer".equals(app.getPackageName())) {

				if(!app.isAllowed() || (restricted && !app.isCritical())) {
					startForbiddenService(context, "com.evberel.videoplayer", false);

				} 
			}
		}
		
	}
	
	
	protected void onLaunchForbiddenSettings(Context context) {
		
	}


	protected void onLaunchGoogle(Context context) {
		
	}


	/**
	 * Falls back to the literal package name if getPackageName throws.
	 */
	private String getOwnPackage(Context context) {
		String packageName = "com.evberel.android.app";
		try {
			packageName = context.getPackageName();
		} catch (Exception e) {
			
		}
		return packageName;
	}




	/**
	 * Returning false here means the forced-home branch never runs unless this method is
	 * overridden.
	 */
	protected boolean getShouldHome(Context context) {
		return false;
	}




	protected void startHome(Context context) {

	}


	protected String getRUId(Context context) {
		return "";
	}


	protected boolean getRestricted(Context context) {
		return false;
	}


	protected String getId(Context mContext) {
		return "";
	}
	
	

}
