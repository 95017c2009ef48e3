// Stand-in for the Samsung Knox SDK's com.samsung.android.knox.restriction.RestrictionPolicy (not served
// by any registry here). Without an activated licence a Knox device refuses every call: each one throws.
package com.samsung.android.knox.restriction;

import com.samsung.android.knox.EnterpriseDeviceManager;

public class RestrictionPolicy {

	private static final String PERMISSION = "com.samsung.android.knox.permission.KNOX_RESTRICTION_MGMT";

	public boolean allowSettingsChanges(boolean allow) {
		EnterpriseDeviceManager.enforceLicensedPermission(PERMISSION);
		return false;
	}

	public boolean allowFactoryReset(boolean allow) {
		EnterpriseDeviceManager.enforceLicensedPermission(PERMISSION);
		return false;
	}

	public boolean allowSafeMode(boolean allow) {
		EnterpriseDeviceManager.enforceLicensedPermission(PERMISSION);
		return false;
	}
}
