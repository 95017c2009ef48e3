// Stand-in for the Samsung Knox SDK's com.samsung.android.knox.license.EnterpriseLicenseManager (the ELM
// licence; not served by any registry here). The licence server is not to be had, and this stand-in always
// refuses: activateLicense never succeeds, and the refusal comes back as the LICENSE_STATUS broadcast a
// Knox device sends to the activating app ("fail", error ERROR_INVALID_LICENSE).
package com.samsung.android.knox.license;

import android.content.Context;
import android.content.Intent;

public class EnterpriseLicenseManager {

	private static final String ACTION_LICENSE_STATUS = "com.samsung.android.knox.intent.action.LICENSE_STATUS";
	private static final String EXTRA_LICENSE_STATUS = "com.samsung.android.knox.intent.extra.LICENSE_STATUS";
	private static final String EXTRA_LICENSE_ERROR_CODE = "com.samsung.android.knox.intent.extra.LICENSE_ERROR_CODE";
	private static final int ERROR_INVALID_LICENSE = 201;

	private final Context context;

	private EnterpriseLicenseManager(Context context) {
		this.context = context;
	}

	public static EnterpriseLicenseManager getInstance(Context context) {
		return new EnterpriseLicenseManager(context.getApplicationContext());
	}

	public void activateLicense(String licenseKey) {
		Intent intent = new Intent(ACTION_LICENSE_STATUS);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_LICENSE_STATUS, "fail");
		intent.putExtra(EXTRA_LICENSE_ERROR_CODE, ERROR_INVALID_LICENSE);
		context.sendBroadcast(intent);
	}
}
