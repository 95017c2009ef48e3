// Stand-in for the Samsung Knox SDK's com.samsung.android.knox.EnterpriseDeviceManager (not served by any
// registry here). It plays a device without a Knox API: getAPILevel() reports no level, and since the
// licence stand-ins never activate a licence, every policy call is refused with a SecurityException,
// as a Knox device does for an admin that holds no activated licence.
package com.samsung.android.knox;

import android.content.Context;

import com.samsung.android.knox.application.ApplicationPolicy;
import com.samsung.android.knox.multiuser.MultiUserManager;
import com.samsung.android.knox.restriction.RestrictionPolicy;

public class EnterpriseDeviceManager {

	/** API level reported by a device that has no Knox API. */
	private static final int NO_KNOX_API_LEVEL = 0;

	private static EnterpriseDeviceManager instance;

	private final ApplicationPolicy applicationPolicy = new ApplicationPolicy();
	private final RestrictionPolicy restrictionPolicy = new RestrictionPolicy();
	private final MultiUserManager multiUserManager = new MultiUserManager();

	private EnterpriseDeviceManager() {
	}

	public static synchronized EnterpriseDeviceManager getInstance(Context context) {
		if (instance == null) {
			instance = new EnterpriseDeviceManager();
		}
		return instance;
	}

	public static int getAPILevel() {
		return NO_KNOX_API_LEVEL;
	}

	/**
	 * Throws the refusal a Knox device gives to an admin whose licence was not activated. No licence is
	 * ever activated here, so it always throws.
	 */
	public static void enforceLicensedPermission(String permission) {
		throw new SecurityException("Admin does not have " + permission + ": no activated Knox licence");
	}

	public ApplicationPolicy getApplicationPolicy() {
		return applicationPolicy;
	}

	public RestrictionPolicy getRestrictionPolicy() {
		return restrictionPolicy;
	}

	public MultiUserManager getMultiUserManager() {
		return multiUserManager;
	}

	public boolean setAdminRemovable(boolean removable, String packageName) {
		enforceLicensedPermission("com.samsung.android.knox.permission.KNOX_HW_CONTROL");
		return false;
	}
}
