/*
 * Classifies an app into an integer type code by running checks in a fixed order and returning at
 * the first match, and tests whether a package name is already in a GenericListApp.
 */
package com.android.arsnova.utils.apps;

import android.content.Context;
import android.content.pm.ResolveInfo;

import java.util.List;

public final class GenericListAppAnalyzer {
    
    public static int getAppType(String packageName, String className, List<ResolveInfo> resolvesInfos, Context context) {
        
        // launcher
        if(AppUtil.isLauncher(packageName, className)) {
            return 0;
        }

        // essential app
        if(AppUtil.isEssentialApp(packageName, className)) {
            return 1;
        }

        // Any package accepted by isSettingsPackage returns 2 or 3 here, even if later checks
        // would also match. For example, SETTINGS_PACKAGE_NAME with Settings$WifiSettingsActivity
        // gives 3, and with any class not in isAllowedSettings gives 2.
        if(AppUtilSettings.isSettingsPackage(packageName)) {

            // forbidden setting screen
            if(!AppUtilSettings.isAllowedSettings(className)) {
                return 2;
            }

            // authorized setting screen
            return 3;
        }

        // calls
        if(AppUtil.isEmergencyCallsRelatedPackageName(packageName) || AppUtil.ifAppIsCallApp(context, packageName)) {
            return 5;
        }

        // SMS
        if(AppUtil.ifAppIsSMS(context, packageName)) {
            return 6;
        }

        // browser
        if(AppUtil.ifAppIsBrowser(context, packageName)) {
            return 7;
        }
        
        // system app
        if(resolvesInfos != null) {
            if(AppUtil.isSystemApp(packageName, resolvesInfos)) {

                return 4;
            }
        }

        // any other app
        return -1;
    }

    public static boolean isInAppList(GenericListApp pAppList, String pPackageName) {

    	for(GenericApp appToCheck : pAppList.getList()) {

    		if(appToCheck.getPackageName().equals(pPackageName)) {
    			return true;
    		}
    	}

    	return false;
    }
}
