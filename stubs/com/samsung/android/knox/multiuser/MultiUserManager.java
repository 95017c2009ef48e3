// Stand-in for the Samsung Knox SDK's com.samsung.android.knox.multiuser.MultiUserManager (not served by
// any registry here). Without an activated licence a Knox device refuses the call: it throws.
package com.samsung.android.knox.multiuser;

import com.samsung.android.knox.EnterpriseDeviceManager;

public class MultiUserManager {

	public boolean allowMultipleUsers(boolean allow) {
		EnterpriseDeviceManager.enforceLicensedPermission("com.samsung.android.knox.permission.KNOX_MULTI_USER_MGMT");
		return false;
	}
}
