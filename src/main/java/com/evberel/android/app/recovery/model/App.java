package com.evberel.android.app.recovery.model;

import android.content.Context;
import android.content.pm.ResolveInfo;

import com.google.gson.annotations.Expose;

/**
 * <p>
 * App class represent an App for PDLP.
 * </p>
 */
public class App extends com.android.arsnova.utils.apps.App {
	/**
	 * Tag for debug.
	 */
	public static final String TAG = "PDLPApp";
	
	@Expose protected String criticalApp = "no";
	
	public App() {
		
	}
	
	public App(String packageName, String displayName, ResolveInfo resolveInfo) {
		super(packageName, displayName, resolveInfo);
	}
	
	public static boolean ifAppOrWatcher(String pkgName, Context context) {
		return ifAppOrWatcher(null, pkgName, context);
	}
	
	public static boolean ifAppOrWatcher(String tag, String pkgName, Context context) {
		return false;
	}
	
	/**
	 * 
	 * @return will return the value for criticalApp field
	 * (yes for critical app and no for non critical app)
	 */
	public String isCriticalApp() {
		// Returns the stored string unchanged. The value is whatever was last set, not only "yes"
		// or "no".
		return criticalApp;
	}
	
	/**
	 * Set criticalApp attributes to yes or no
	 * yes for critical app and no for non critical
	 * @param criticalApp
	 */
	public void setCriticalApp(String criticalApp) {
		this.criticalApp = criticalApp;
	}
}
