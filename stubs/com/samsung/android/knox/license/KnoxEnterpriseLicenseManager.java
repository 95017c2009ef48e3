// Stand-in for the Samsung Knox SDK's com.samsung.android.knox.license.KnoxEnterpriseLicenseManager (the
// KPE licence; not served by any registry here). The licence server is not to be had, and this stand-in
// always refuses: activateLicense never succeeds, and the refusal comes back as the KNOX_LICENSE_STATUS
// broadcast a Knox device sends to the activating app ("fail", error ERROR_INVALID_LICENSE).
package com.samsung.android.knox.license;

import android.content.Context;
import android.content.Intent;

public class KnoxEnterpriseLicenseManager {

	private static final String ACTION_LICENSE_STATUS = "com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS";
	private static final String EXTRA_LICENSE_STATUS = "com.samsung.android.knox.intent.extra.KNOX_LICENSE_STATUS";
	private static final String EXTRA_LICENSE_ERROR_CODE = "com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE";
	private static final int ERROR_INVALID_LICENSE = 201;

	private final Context context;

	private KnoxEnterpriseLicenseManager(Context context) {
		this.context = context;
	}

	public static KnoxEnterpriseLicenseManager getInstance(Context context) {
		return new KnoxEnterpriseLicenseManager(context.getApplicationContext());
	}

	public void activateLicense(String licenseKey) {
		Intent intent = new Intent(ACTION_LICENSE_STATUS);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_LICENSE_STATUS, "fail");
		intent.putExtra(EXTRA_LICENSE_ERROR_CODE, ERROR_INVALID_LICENSE);
		context.sendBroadcast(intent);
	}
}
