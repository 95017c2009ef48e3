package com.evberel.android.app.recovery.model;

import android.content.pm.ResolveInfo;

import java.util.ArrayList;

public final class AppInstalled extends App {
	public static final String TAG = "Models_AppI";
	
	protected ResolveInfo resolveInfo;
	protected boolean subApp;
	
	public AppInstalled() {
		
	}
	
	/**
	 * Copies the shared fields only. resolveInfo and subApp keep their defaults, null and false.
	 */
	public AppInstalled(App app) {
		// A null app leaves every field at its default, including criticalApp "no".
		if (app == null) return;
		else {
			this.displayedName = app.getDisplayedName();
			this.packageName = app.getPackageName();
			this.authorized = app.isAuthorized();
			this.isBrowser = app.getIsBrowser();
			this.criticalApp = app.isCriticalApp();
		}
		
	}
	
	/**
	 * Merges each sub app into the nearest earlier entry that is not a sub app. For example,
	 * [Maps, sub Navigation] gives one entry named "Maps;Navigation". The first entry must not be
	 * a sub app, because it has no entry to merge into.
	 */
	public static ArrayList<AppInstalled> concatPackageNameDoublonsWithParam(ArrayList<AppInstalled> apps) {
		ArrayList<AppInstalled> result = new ArrayList<AppInstalled>(apps.size()+10);
		for(int i=0; i<apps.size(); i++) {
			if(apps.get(i).isSubApp()) {// Ce n'est pas une application on rajoute sont Name a la suite de la derniere application ajouter.
				result.get(result.size()-1).setDisplayedName(result.get(result.size()-1).getDisplayedName()+";"+apps.get(i).getDisplayedName());
			}
			else {// c'est une nouvelle application
				result.add(apps.get(i));
			}
		}
		return result;
	}
	
	/**
	 * <p>
	 * Retrieving App Info. (Description App. array)
	 * </p>
	 */
	public ResolveInfo getResolveInfo() {
		return resolveInfo;
	}
	
	/**
	 * <p>
	 * True if is a sub App of PackageName.
	 * </p>
	 */
	public boolean isSubApp() {
		return subApp;
	}

	public void setResolveInfo(ResolveInfo resolveInfo) {
		this.resolveInfo = resolveInfo;
	}
	
	public void setSubApp(boolean subApp) {
		this.subApp = subApp;
	}


}
