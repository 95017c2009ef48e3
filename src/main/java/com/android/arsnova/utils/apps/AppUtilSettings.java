/*
 * Holds fixed package and activity class names for the settings app, home screens, dialers,
 * messaging and other system apps, and uses them for two jobs: classifying a package or class name
 * by exact string match, and opening particular settings screens. The three boolean checks are
 * plain lookups against these constants and share no state. GenericListAppAnalyzer combines
 * isSettingsPackage with isAllowedSettings to tell an allowed settings screen from a forbidden
 * one. Each launch* method builds an Intent, starts it from the given Context, and turns a
 * SecurityException from startActivity into a short toast instead of a crash.
 */
package com.android.arsnova.utils.apps;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.quavomex.utils.R;

public class AppUtilSettings {
	
	public static final String TAG = "AppUtilSettings";
	
	/**
	 * 
	 * Packages of settings
	 */
	public static final String SETTINGS_PACKAGE_NAME      = "com.android.settings";
	public static final String LAUNCHER_ANDROID_PACKAGE_NAME = "launcher";
	public static final String LAUNCHER_SAMSUNG_PACKAGE_NAME = "com.sec.android.app.launcher";
	public static final String LAUNCHER_CYANOGENMOD_PACKAGE_NAME = "com.cyanogenmod.trebuchet";
	public static final String LAUNCHER_LG_PACKAGE_NAME = "com.lge.launcher2";
	public static final String LAUNCHER_SONY_ERICSSON_PACKAGE_NAME = "com.sonyericsson.home";
	public static final String LAUNCHER_YAHOO_AVIATE = "com.tul.aviate";
	public static final String ADMIN_SETTINGS_PACKAGE_NAME = "com.android.settings.DeviceAdminAdd";
	public static final String TASK_KILLER_SAMSUNG_PACKAGE_NAME = "com.sec.android.app.controlpanel"; 
	public static final String TASK_KILLER_LG_PACKAGE_NAME = "com.lge.lmk"; 
	public static final String GMS_PACKAGE_NAME = "com.google.android.gms"; 
    public static final String PACKAGE_NAME_GALLERY = "com.google.android.gallery3d"; 
    public static final String PACKAGE_NAME_CROP_INTENT = "com.android.camera.action.CROP"; 
    public static final String PACKAGE_NAME_TOUCHWIZZ_CLOCK = "com.sec.android.app.clockpackage"; 

	
	
	/**
	 * 
	 * GMS Classes
	 */
	public static final String GMS_MAIN_APP_CLASS_NAME    = "com.google.android.gms.app.settings.GoogleSettingsActivity";

	
	/**
	 * 
	 * Packages of SMS
	 */
	public static final String SMS_PACKAGE_NAME           = "com.android.mms";
	public static final String SMS_PACKAGE_NAME_HANGOUT   = "com.google.android.talk";
	public static final String SMS_PACKAGE_NAME_SONY_ERICSSON   = "com.sonyericsson.conversations";


	
	/**
	 * 
	 * Packages of calls
	 */
	public static final String CALLS_PACKAGE_NAME         = "com.android.contacts";
	public static final String DIALER_PACKAGE_NAME        = "com.android.dialer";
	public static final String CALLS_PACKAGE_NAME_GALAXY_ACE = "com.sec.android.app.dialertab";
	public static final String CALLS_PACKAGE_NAME_SONY_ERICSSON   = "com.sonyericsson.android.socialphonebook";
	public static final String CALLS_IN_CALL_PACKAGE_NAME  = "com.android.phone";
	public static final String INTENT_PACKAGE_NAME        = "android";
	public static final String DIALER_PACKAGE_NAME_AFTER_KITKAT        = "com.google.android.dialer";
	
	/**
	 * 
	 * Packages system needed/util processes
	 */
	public static final String SYSTEMUI_PACKAGE_NAME      = "com.android.systemui";
	public static final String SYSTEM_PACKAGE_INSTALLER_PACKAGE_NAME      = "com.android.packageinstaller";
	public static final String GOOGLE_NOW_BACKGROUND_PROCESS      = "com.google.android.sidekick.main.remoteservice.GoogleNowRemoteService";


	
	/**
	 * 
	 * Sub menus of settings
	 */
	public static final String SUBSETTING_CLASSNAME_WIRELESS      = "com.android.settings.Settings$WirelessSettingsActivity";
	/**
	 * The Settings$...Activity names are activity components of SETTINGS_PACKAGE_NAME, while the
	 * _GGB names are the fragment classes that the launch methods pass in the
	 * :android:show_fragment extra; isAllowedSettings matches against names from both groups.
	 */
	public static final String SUBSETTING_CLASSNAME_WIFI          = "com.android.settings.Settings$WifiSettingsActivity";
	public static final String SUBSETTING_CLASSNAME_WIFI_GGB      = "com.android.settings.wifi.WifiSettings";
	public static final String SUBSETTING_CLASSNAME_BLUETOOTH     = "com.android.settings.Settings$BluetoothSettingsActivity";
	public static final String SUBSETTING_CLASSNAME_BLUETOOTH_GGB = "com.android.settings.bluetooth.BluetoothSettings";
	public static final String SUBSETTING_CLASSNAME_ACCESSIBILITY = "com.android.settings.Settings$AccessibilitySettingsActivity";
	public static final String SUBSETTING_CLASSNAME_ACCESSIBILITY_GGB = "com.android.settings.AccessibilitySettings";
	public static final String SUBSETTING_CLASSNAME_DISPLAY       = "com.android.settings.Settings$DisplaySettingsActivity";
	public static final String SUBSETTING_CLASSNAME_DISPLAY_GGB   = "com.android.settings.DisplaySettings";
	public static final String SUBSETTING_CLASSNAME_SOUND         = "com.android.settings.Settings$SoundSettingsActivity";
	public static final String SUBSETTING_CLASSNAME_SOUND_GGB     = "com.android.settings.SoundSettings";
	public static final String SUBSETTING_CLASSNAME_DATA_USAGE    = "com.android.settings.Settings$DataUsageSummaryActivity";
	public static final String SUBSETTING_CLASSNAME_DATA_USAGE_GGB    = "com.android.settings.DataUsageSummary";
	public static final String SUBSETTING_CLASSNAME_LOCALE    = "com.android.settings.Settings$LocaleSettingsActivity";
	public static final String SUBSETTING_CLASSNAME_LOCALE_GGB    = "com.android.settings.LocaleSettings";
	public static final String BLUETOOTH_POPUP_EXCEPTION_CLASS_NAME = "com.android.settings.bluetooth.BluetoothPairingDialog";
    public static final String SUBSETTING_CLASSNAME_USAGE				  = "com.android.settings.Settings$UsageAccessSettingsActivity";
	public static final String SUBSETTING_CLASSNAME_WIFI_WITHOUT_FRAGMENT          = "com.android.settings.wifi.WifiPickerActivity";
	public static final String SUBSETTING_CLASSNAME_BLUETOOTH_WITHOUT_FRAGMENT     = "com.android.settings.bluetooth.DevicePickerActivity";
	
	/**
	 * 
	 * Packages for Google Launcher.
	 */
	public static final String LAUNCHER_ANDROID_KITKAT_PACKAGE_NAME      = "com.google.android.googlequicksearchbox";
	public static final String LAUNCHER_ANDROID_KITKAT_WALLPAPER_PICKER_NAME      = "com.google.android.launcher.GelWallpaperPickerActivity";
	public static final String LAUNCHER_ANDROID_KITKAT_CLASS_NAME      = "com.google.android.launcher.GEL";

	/**
     * This method look for a setting activity component or not
     * (check against a list of authorized activities)
     * @param pActivityClassName the activity class name to check
     * @return true if the activity classname matches with one that is authorized, otherwise, return false
     */
    public static boolean isAllowedSettings(String pActivityClassName) {

    	// Each check is an exact, case-sensitive String.equals on a fully qualified class name, so
    	// a shortened or differently cased name returns false, and a null argument throws
    	// NullPointerException at the first comparison. Example:
    	// com.android.settings.wifi.WifiPickerActivity matches
    	// SUBSETTING_CLASSNAME_WIFI_WITHOUT_FRAGMENT and returns true on the third check.
    	if(pActivityClassName.equals(AppUtilSettings.SUBSETTING_CLASSNAME_WIRELESS)) {
            return true;
        }

        if(pActivityClassName.equals(AppUtilSettings.SUBSETTING_CLASSNAME_WIFI)) {
            return true;
        }

        if(pActivityClassName.equals(AppUtilSettings.SUBSETTING_CLASSNAME_WIFI_WITHOUT_FRAGMENT)) {
            return true;
        }

        if(pActivityClassName.equals(AppUtilSettings.SUBSETTING_CLASSNAME_BLUETOOTH)) {
            return true;
        }

        if(pActivityClassName.equals(AppUtilSettings.SUBSETTING_CLASSNAME_BLUETOOTH_WITHOUT_FRAGMENT)) {
            return true;
        }

        if(pActivityClassName.equals(AppUtilSettings.SUBSETTING_CLASSNAME_ACCESSIBILITY)) {
            return true;
        }

        if(pActivityClassName.equals(AppUtilSettings.SUBSETTING_CLASSNAME_DISPLAY)) {
            return true;
        }

        if(pActivityClassName.equals(AppUtilSettings.SUBSETTING_CLASSNAME_SOUND)) {
            return true;
        }

        if(pActivityClassName.equals(AppUtilSettings.SUBSETTING_CLASSNAME_LOCALE)) {
            return true;
        }

        if(pActivityClassName.equals(AppUtilSettings.SUBSETTING_CLASSNAME_DATA_USAGE)) {
            return true;
        }

        if(pActivityClassName.equals(AppUtilSettings.SUBSETTING_CLASSNAME_WIFI_GGB)) {
            return true;
        }

        if(pActivityClassName.equals(AppUtilSettings.SUBSETTING_CLASSNAME_BLUETOOTH_GGB)) {
            return true;
        }

        if(pActivityClassName.equals(AppUtilSettings.SUBSETTING_CLASSNAME_ACCESSIBILITY_GGB)) {
            return true;
        }

        if(pActivityClassName.equals(AppUtilSettings.SUBSETTING_CLASSNAME_DISPLAY_GGB)) {
            return true;
        }

        if(pActivityClassName.equals(AppUtilSettings.SUBSETTING_CLASSNAME_SOUND_GGB)) {
            return true;
        }

        if(pActivityClassName.equals(AppUtilSettings.SUBSETTING_CLASSNAME_LOCALE_GGB)) {
            return true;
        }

        // Reached only when no check matched; SUBSETTING_CLASSNAME_DATA_USAGE_GGB,
        // SUBSETTING_CLASSNAME_USAGE and BLUETOOTH_POPUP_EXCEPTION_CLASS_NAME are not in the list
        // above, so they return false.
        return false;
    }

    /**
     * This method look for a hated setting package component or not
     * @param pPackageName the package name to check
     * @return true if the package is from an hated process (IE. Task killers), otherwise, return false
     */
    public static boolean isForbiddenSettings(String pPackageName) {

        // Only the two task-killer constants match, and a null name throws NullPointerException.
        // Both packages are also accepted by isSettingsPackage, so a caller that checks only
        // isSettingsPackage treats them as settings packages.
        if(pPackageName.equals(AppUtilSettings.TASK_KILLER_SAMSUNG_PACKAGE_NAME)) {
            return true;
        }

        if(pPackageName.equals(AppUtilSettings.TASK_KILLER_LG_PACKAGE_NAME)) {
            return true;
        }

        return false;
    }
    
    /**
     * Starts the Bluetooth settings screen from pContext; a SecurityException is logged and shown
     * as a short toast from a string resource, while other exceptions from startActivity, such as
     * ActivityNotFoundException, are not caught and reach the caller.
     */
    public static void launchBluetoothActivity(Context pContext) {
        try {
            Intent i = new Intent("android.settings.BLUETOOTH_SETTINGS");
            // These standard PreferenceActivity extras ask the settings app to hide its header
            // list and open the named fragment directly, here SUBSETTING_CLASSNAME_BLUETOOTH_GGB,
            // so the user lands on the single Bluetooth page.
            i.putExtra(":android:no_headers", true);
            i.putExtra(":android:show_fragment", SUBSETTING_CLASSNAME_BLUETOOTH_GGB);
            // No FLAG_ACTIVITY_NEW_TASK is set here or in the other launch* methods, only in
            // startUnauthorizedSettings, so pContext is expected to be an Activity; from other
            // contexts the platform can reject the start.
            pContext.startActivity(i);
        }
        catch (SecurityException e) {
            e.printStackTrace();
            Toast.makeText(pContext, R.string.msg_settings_bluetooth_not_available, Toast.LENGTH_SHORT).show();
        }
    }

    public static void launchWiFiActivity(Context pContext) {
        try {
            // Same pattern as the Bluetooth launcher, plus a fallback: on
            // ActivityNotFoundException the catch sends a second intent with ACTION_WIFI_SETTINGS
            // and no extras. That call sits outside the try, so if it also fails the exception
            // reaches the caller.
            Intent i = new Intent("android.settings.WIFI_SETTINGS");
            i.putExtra(":android:no_headers", true);
            i.putExtra(":android:show_fragment", AppUtilSettings.SUBSETTING_CLASSNAME_WIFI_GGB);
            pContext.startActivity(i);
        }
        catch(ActivityNotFoundException e) {
            pContext.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
        }
        catch (SecurityException e) {
            e.printStackTrace();
            // Each launcher uses its own number in this toast text (1 here, 3 accessibility, 4
            // display, 5 sound, 6 locale, 7 data usage), so the message shows which screen was
            // refused.
            Toast.makeText(pContext, "Restricted params : error n°1", Toast.LENGTH_SHORT).show();
        }
    }

    public static void launchDisplayActivity(Context pContext) {
        try {
            // Display, sound and accessibility follow the Bluetooth pattern: action string,
            // no-headers flag and the matching _GGB fragment, with only SecurityException caught
            // and shown in the numbered toast.
            Intent i = new Intent("android.settings.DISPLAY_SETTINGS");
            i.putExtra(":android:no_headers", true);
            i.putExtra(":android:show_fragment", AppUtilSettings.SUBSETTING_CLASSNAME_DISPLAY_GGB);
            pContext.startActivity(i);
        }
        catch (SecurityException e) {
            Toast.makeText(pContext, "Restricted params : error n°4", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    public static void launchSoundActivity(Context pContext) {
        try {
            Intent i = new Intent("android.settings.SOUND_SETTINGS");
            i.putExtra(":android:no_headers", true);
            i.putExtra(":android:show_fragment", AppUtilSettings.SUBSETTING_CLASSNAME_SOUND_GGB);
            pContext.startActivity(i);
        }
        catch (SecurityException e) {
            Toast.makeText(pContext, "Restricted params : error n°5", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    public static void launchAccessibilityActivity(Context pContext) {
        try {
            Intent i = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
            i.putExtra(":android:no_headers", true);
            i.putExtra(":android:show_fragment", AppUtilSettings.SUBSETTING_CLASSNAME_ACCESSIBILITY_GGB);
            pContext.startActivity(i);
        }
        catch (SecurityException e) {
            Toast.makeText(pContext, "Restricted params : error n°3", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    public static void launchDataUsageFragment(Context pContext) {
    	// API level 14 or above is required before the explicit data-usage component is started;
    	// below that only a toast from a string resource is shown and nothing is started.
    	if(Build.VERSION.SDK_INT >= 14) {
	    	try {
	    		Intent i = new Intent();
	    		// An explicit ComponentName bypasses intent resolution, so if this activity class
	    		// does not exist the start throws ActivityNotFoundException. Unlike most of the
	    		// action-based launchers, this method catches that case and shows a generic toast.
	    		i.setComponent(new ComponentName(AppUtilSettings.SETTINGS_PACKAGE_NAME, AppUtilSettings.SUBSETTING_CLASSNAME_DATA_USAGE));
	    		pContext.startActivity(i);
	    	}
	    	catch (SecurityException e) {
	    		Toast.makeText(pContext, "Restricted params : error n°7", Toast.LENGTH_SHORT).show();
	    		e.printStackTrace();
	    	}
	    	catch (ActivityNotFoundException e) {
	    	    Toast.makeText(pContext, "Can't launch this setting", Toast.LENGTH_SHORT).show();
	    	    e.printStackTrace();
	    	}
    	}
    	else {
    		Toast.makeText(pContext, pContext.getResources().getString(R.string.msg_settings_data_usage_fragment_not_available), Toast.LENGTH_SHORT).show();
    	}
    }
    
    public static void launchLocaleActivity(Context pContext) {
    	
    	try {
    		// Only the action is set, with no fragment extras, so the settings app picks the
    		// screen it registers for the locale action.
    		Intent i = new Intent("android.settings.LOCALE_SETTINGS");
    		pContext.startActivity(i);
    	}
    	catch (SecurityException e) {
    		Toast.makeText(pContext, "Restricted params : error n°6", Toast.LENGTH_SHORT).show();
    		e.printStackTrace();
    	}
    }  
    
    /**
     * This method checks if the package is in the list of hard set Settings
     * @param pPackageName the package name to check
     * @return true if the package is one of the settings packages, otherwise, return false
     */
    public static boolean isSettingsPackage(String pPackageName) {
    	
        // Exact matches against four package names: the settings app, the two task-killer packages
        // and GMS_PACKAGE_NAME. GenericListAppAnalyzer uses a true result to send the app into its
        // settings branch, where isAllowedSettings on the class name decides between type 3 and
        // type 2; a null name throws NullPointerException.
        if(pPackageName.equals(AppUtilSettings.SETTINGS_PACKAGE_NAME)) {
            return true;
        }

        if(pPackageName.equals(AppUtilSettings.TASK_KILLER_SAMSUNG_PACKAGE_NAME)) {
            return true;
        }
        
        if(pPackageName.equals(AppUtilSettings.TASK_KILLER_LG_PACKAGE_NAME)) {
        	return true;
        }
        
        if(pPackageName.equals(AppUtilSettings.GMS_PACKAGE_NAME)) {
        	return true;
        }
        
        return false;
    }
    
    public static void startUnauthorizedSettings(Context context) {
    	// Opens the top-level settings screen; FLAG_ACTIVITY_NEW_TASK lets this start from a
    	// non-Activity context such as a service or receiver. Unlike the launch* methods it has no
    	// try/catch, so a SecurityException or ActivityNotFoundException reaches the caller.
    	Intent startMain = new Intent(android.provider.Settings.ACTION_SETTINGS);
        startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(startMain);
    }
    
	
}
