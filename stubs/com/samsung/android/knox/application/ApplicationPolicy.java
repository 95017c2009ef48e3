// Stand-in for the Samsung Knox SDK's com.samsung.android.knox.application.ApplicationPolicy (not served
// by any registry here). Without an activated licence a Knox device refuses every call: each one throws.
package com.samsung.android.knox.application;

import com.samsung.android.knox.EnterpriseDeviceManager;

import java.util.List;

public class ApplicationPolicy {

	private static final String PERMISSION = "com.samsung.android.knox.permission.KNOX_APP_MGMT";

	public boolean addPackagesToFocusMonitoringList(List<String> packages) {
		EnterpriseDeviceManager.enforceLicensedPermission(PERMISSION);
		return false;
	}

	public boolean clearFocusMonitoringList() {
		EnterpriseDeviceManager.enforceLicensedPermission(PERMISSION);
		return false;
	}

	public List<String> addPackagesToPreventStartBlackList(List<String> packages) {
		EnterpriseDeviceManager.enforceLicensedPermission(PERMISSION);
		return null;
	}

	public boolean removePackagesFromPreventStartBlackList(List<String> packages) {
		EnterpriseDeviceManager.enforceLicensedPermission(PERMISSION);
		return false;
	}

	public boolean clearPreventStartBlackList() {
		EnterpriseDeviceManager.enforceLicensedPermission(PERMISSION);
		return false;
	}

	public boolean addAppPackageNameToBlackList(String packageName) {
		EnterpriseDeviceManager.enforceLicensedPermission(PERMISSION);
		return false;
	}

	public boolean stopApp(String packageName) {
		EnterpriseDeviceManager.enforceLicensedPermission(PERMISSION);
		return false;
	}
}
