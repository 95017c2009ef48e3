/*
 * Small Knox helpers around a shared, lazily cached EnterpriseDeviceManager. initialize must run
 * before isAPISupported can return true. The class also shows toasts and alerts and looks up
 * message strings by code.
 */
package com.quavomex.android.lib.parentalcontrol.knox;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.util.SparseIntArray;
import android.widget.Toast;

import com.samsung.android.knox.EnterpriseDeviceManager;

public class KnoxUtilsBase {
	
	/**
	 * Static, so one initialize call serves every instance.
	 */
	private static EnterpriseDeviceManager enterpriseManager;
	private final static SparseIntArray messageCodes = new SparseIntArray();
	
	protected boolean isKnox() {
		return false;
	}
	
	@SuppressLint("all")
	public void initialize(Context context) {
		try {
			
			if(enterpriseManager == null)
				enterpriseManager = EnterpriseDeviceManager.getInstance(context);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (NoClassDefFoundError e) {
			e.printStackTrace();
		}
	}
	
	public boolean isAPISupported(int requiredLevel) {
		
		// isKnox returns false by default, so this method returns false unless isKnox is
		// overridden.
		if(!isKnox()) {
			return false;
		}
		
		if (enterpriseManager == null) {
			return false;
		}

		// -1 accepts any API level
		if (requiredLevel == -1)
			return true;

		if (EnterpriseDeviceManager.getAPILevel() >= requiredLevel)
			return true;

		return false;
	}
	
	public String getEntrepriseSDKVersion() {
		// Reads the static API level directly and does not check whether initialize has run.
		return String.valueOf(EnterpriseDeviceManager.getAPILevel());
	}
	
	
	public void displayToast(Context context, String message) {
		Toast.makeText( context, message, Toast.LENGTH_LONG).show();
	}
	
	public void showAlert(Context context, String title, String message, String buttonLabel) {
		
		if(context != null) {
			// A null listener on the button just closes the dialog. A null context shows nothing.
			new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
	
				.setPositiveButton(buttonLabel, null)
				.show();
			
		}
		
	}
	
	/**
	 * Provide the message from strings.xml according to unique code
	 *
	 * @param context Current Activity context
	 * @param messageCode unique message code
	 * @return value of the string which contains the message
	 */
	public String getMessage(Context context, final int messageCode) {
		// SparseIntArray returns 0 for a missing key, so 0 means "no mapping". This class only
		// ever clears the table, so every code yields an empty string.
		if (messageCodes.get(messageCode) != 0) {
			return context.getString(messageCodes.get(messageCode));
		}
		return "";
	}
	
	public void populateCodes(Context context) {
		
		messageCodes.clear();
		
	}

}
