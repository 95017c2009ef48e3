/*
 * Handles Knox license status broadcasts under both the com.samsung and the edm action names. For
 * the standard license, a failed status triggers up to three re-activation attempts, counted in
 * local storage under TRY_KNOX_NB_KEY. For the Knox license, the ELM license is activated again on
 * every status broadcast. A success status on either path marks Knox as activated in PDLPApp and
 * InitIO.
 */
package com.evberel.android.app.knox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.InitIO;
import com.quavomex.android.lib.parentalcontrol.storage.Local;
import com.evberel.android.app.core.PDLPApp;
import com.samsung.android.knox.license.EnterpriseLicenseManager;
import com.samsung.android.knox.license.KnoxEnterpriseLicenseManager;

public class KnoxLicenseReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		
		boolean licenseStatus = false;
		String action = intent.getAction();
		if(action.equals("com.samsung.android.knox.intent.action.LICENSE_STATUS") || action.equals("edm.intent.action.license.status")) {
			// The edm extra is read first, and the com.samsung extra only if the edm one is
			// absent.
			String status = intent.getStringExtra("edm.intent.extra.license.status");
			if(status == null) {
				status = intent.getStringExtra("com.samsung.android.knox.intent.extra.LICENSE_STATUS");
			}
			licenseStatus = status.equals("success");
			int errorCode = intent.getIntExtra("com.samsung.android.knox.intent.extra.LICENSE_ERROR_CODE", -1);
			// -1 marks the com.samsung error extra as absent, which triggers the fallback to the
			// edm extra with 0 as its default.
			if(errorCode == -1) {
				 errorCode = intent.getIntExtra("edm.intent.extra.license.error", 0);
			}
            if(!licenseStatus) {
                // With a stored count of 2, one more attempt runs and 3 is saved, so any later
                // failure stops retrying. The count is only incremented here.
                long nbTry = Local.loadLong(context, "TRY_KNOX_NB_KEY");
                if(nbTry < 3) {
                    Local.saveLong(context, "TRY_KNOX_NB_KEY", nbTry + 1);
                    KnoxEnterpriseLicenseManager.getInstance(context).activateLicense("YOUR_KPE_LICENSE_KEY");
                }
            }

		} else if(action.equals("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS") || action.equals("edm.intent.action.knox_license.status")) {
			String status = intent.getStringExtra("edm.intent.extra.knox_license.status");
			if(status == null) {
				status = intent.getStringExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_STATUS");
			}
			// Only the literal status "success" counts as licensed.
			licenseStatus = status.equals("success");
			int errorCode = intent.getIntExtra("com.samsung.android.knox.intent.extra.LICENSE_ERROR_CODE", -1);
			if(errorCode == -1) {
				errorCode = intent.getIntExtra("edm.intent.extra.knox_license.error", -1);
			}
			EnterpriseLicenseManager manager = EnterpriseLicenseManager.getInstance(context);
			String licenseKey = "YOUR_ELM_LICENSE_KEY";
			manager.activateLicense(licenseKey);
		}

		// This stays false for unrelated actions and for failed statuses, so activation is
		// recorded only on success.
		if(licenseStatus) {
            PDLPApp.setKnoxActivated(context, true);
            InitIO.setIsKnox(context, true);
        }

	}
}
