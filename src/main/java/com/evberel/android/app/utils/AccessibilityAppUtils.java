/*
 * Classifies a foreground "package/class" component string: one check matches a single fixed
 * Google search activity exactly, the other tells whether the string ends with none of eight
 * settings-activity suffixes.
 */
package com.evberel.android.app.utils;

public abstract class AccessibilityAppUtils {

	public static boolean isGoogleSearch(String topPackageClass) {
		// Calling equals on the literal makes a null argument return false instead of throwing.
		if ("com.google.android.googlequicksearchbox/com.google.android.apps.gsa.legacyui.VelvetActivity"
				.equals(topPackageClass)) {
			return true;
		}

		return false;
	}

	public static boolean isUnauthorizeSettings(String topPackageClass) {

		// Returns true only when no suffix matches; for example "…/WifiSettingsActivity" gives
		// false. A null argument throws NullPointerException.
		return !topPackageClass.endsWith("WifiSettingsActivity")
				&& !topPackageClass.endsWith("BluetoothSettingsActivity")
				&& !topPackageClass.endsWith("SystemSettingsActivity")
				&& !topPackageClass.endsWith("DisplaySettingsActivity")
				&& !topPackageClass.endsWith("NotificationSettingsActivity")
				&& !topPackageClass.endsWith("DataUsageSummaryActivity")
				&& !topPackageClass.endsWith("AccessibilitySettingsActivity")
				&& !topPackageClass.endsWith("SoundSettingsActivity");
	}
}
