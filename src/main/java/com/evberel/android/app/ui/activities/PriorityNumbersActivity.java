/*
 * Lists priority phone numbers for userId in a PriorityNumbersFragment and opens the dialer for
 * the one picked. Personal numbers come from LoadIO and arrive in onPriorityNumbersLoad; emergency
 * numbers come synchronously from EmergencyNumber for the device's country. A call stores the
 * number in Session, lets the dialer package through TemporarilyAllowAppHelper for a short time,
 * opens the dialer and finishes this activity, which also finishes whenever it stops. onStart
 * requests the phone-state permission if it is missing and then loads the contacts; the result for
 * request 789 writes the device id into the current installation record.
 */
package com.evberel.android.app.ui.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.LoadIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomInstallation;
import com.quavomex.android.lib.parentalcontrol.model.Contact;
import com.evberel.android.app.R;
import com.evberel.android.app.core.Session;
import com.evberel.android.app.ui.fragments.PriorityNumbersFragment;
import com.evberel.android.app.utils.EmergencyNumber;
import com.evberel.android.app.utils.TemporarilyAllowAppHelper;

import java.util.ArrayList;
import java.util.List;

public class PriorityNumbersActivity extends BaseActivity
		implements PriorityNumbersFragment.PriorityNumbersFragmentListener, LoadIO.PriorityNumbersLoadedListener {

	private final static String EXTRA_USER_ID =
			"com.evberel.PriorityNumberActivity.EXTRA_USER_ID";

	/**
	 * Looked up by tag in onCreate so that a restored fragment is reused; every load path writes
	 * its list into this fragment.
	 */
	private PriorityNumbersFragment fragment;

	private View progressView;
	private String userId;
	/**
	 * Holds whichever list was shown last, either emergency or personal.
	 */
	private List<Contact> contacts;

	/**
	 * The emergency list is built synchronously, so the progress view is shown and hidden within
	 * this one call.
	 */
	@Override
	public void loadEmergency() {
		if (progressView != null) {
			progressView.setVisibility(View.VISIBLE);
		}

		contacts = EmergencyNumber.getEmergencyContactsOfMyCountry(this);
		fragment.setContactsList(contacts, true);

		if (progressView != null) {
			progressView.setVisibility(View.GONE);
		}
	}

	@Override
	public void loadPerso() {
		if (progressView != null) {
			progressView.setVisibility(View.VISIBLE);
		}
		// Two requests, the first with the flag false and the second with it true; each response
		// replaces the list in onPriorityNumbersLoad, so the fragment shows whichever response
		// arrives last.
		LoadIO.getInstance(this).loadPriorityNumbers(userId, false, this);
		LoadIO.getInstance(this).loadPriorityNumbers(userId, true, this);
	}

	@Override
	public void onCall(Contact contact) {
		if (contact == null) {
			return;
		}
		// A contact that is missing or has no number is ignored.
		String fixedNumber = contact.getmNumber();
		if (fixedNumber == null || fixedNumber.isEmpty()) {
			return;
		}
		// Stored in Session so that the handler for request 112 in onRequestPermissionsResult can
		// dial the number after a grant.
		Session.getInstance(this).setCurrentPhoneNumber(fixedNumber);
		dialNumber(fixedNumber);
	}

	private void dialNumber(String finalNumber) {
		// Open the dialer with the number
		Intent intent = new Intent(Intent.ACTION_DIAL);
		// ACTION_DIAL with a tel: URI opens the dialer with the number filled in and does not
		// place the call itself.
		intent.setData(Uri.parse("tel:" + finalNumber));
		// If no app handles the dial intent, nothing is allowed or started and this activity stays
		// open.
		if (intent.resolveActivity(getPackageManager()) == null) {
			return;
		}
		// The dialer app is allowed for 3 minutes
		TemporarilyAllowAppHelper.saveTemporarilyAllowAppWithoutLogin(this,
				intent.resolveActivity(getPackageManager()).getPackageName(), 3 * 60 * 1000L);
		startActivity(intent);
		// we finish the activity once the dialer is started
		finish();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_priority_numbers);

		// Saved state takes priority over the launching intent, matching what onSaveInstanceState
		// writes.
		userId = (savedInstanceState != null) ?
				savedInstanceState.getString(EXTRA_USER_ID) :
				getIntent().getStringExtra(EXTRA_USER_ID);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			getSupportActionBar().setDisplayShowHomeEnabled(false);
		}

		progressView = findViewById(R.id.activity_priority_numbers_progress);

		disableElevation();

		// The tag is the fragment's simple class name, the same one used when adding it below.
		fragment = (PriorityNumbersFragment)
				getSupportFragmentManager().findFragmentByTag(
				PriorityNumbersFragment.class.getSimpleName());

		if (fragment == null) {
			fragment = new PriorityNumbersFragment();

			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.activity_priority_numbers_container,
							fragment, PriorityNumbersFragment.class.getSimpleName())
					.commit();
		}
	}

	@Override
	public void onPriorityNumbersLoad(List<Contact> contacts) {
		// Replaces the list on every response, so a later response overrides an earlier one.
		this.contacts = contacts;
		fragment.setContactsList(this.contacts);

		if (progressView != null) {
			progressView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case 112:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					dialNumber(Session.getInstance(this).getCurrentPhoneNumber());
				} else {
					// permission denied! can't do call
					Toast.makeText(this, "The app was not allowed to call.", Toast.LENGTH_LONG).show();
				}
				break;
			case 789:{
				// For 789 the current permission state is checked instead of grantResults, so it
				// does not matter which entry in the request held READ_PHONE_STATE.
				if (hasPhoneStatePermission()) {
					try {
						TelephonyManager telephonyManager = (TelephonyManager)
								this.getSystemService(Context.TELEPHONY_SERVICE);
                    /*
                     * getDeviceId() returns Current Device ID Precise Device
                     * ID if the device is a CDMA phone, Device's IMEI for GSM
                     * and null if the device ID is not available.
                     */
						String imei = telephonyManager.getDeviceId();
						// The device id is written to the current installation and saved in the
						// background; any exception from the telephony call or the save is printed
						// and otherwise ignored.
						CustomInstallation.getCurrentInstallation(this).setImei(imei);
						CustomInstallation.getCurrentInstallation(this).saveInBackground(this);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// permission denied: explain why it is needed

					new AlertDialog.Builder(this)
							.setTitle(R.string.activity_wizard_writing_permission_alert_title)
							.setMessage(R.string.activity_wizard_call_permission_alert_message)
							.setPositiveButton(android.R.string.ok, null)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
				}
			}
			break;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString(EXTRA_USER_ID, userId);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start: a missing permission leads to either the rationale dialog or the
		// system request, and the contacts load at once without waiting for the answer.
		if (!hasPhoneStatePermission()) {
			openPermissionSetting();
		}
		loadContacts(true);
	}

	@Override
	public void onStop() {
		// Because finish runs in onStop, leaving the screen (for example to the dialer) closes it,
		// and the next visit starts fresh through start.
		finish();
		super.onStop();
	}

	public static void start(Context context, String userId) {
		Intent intent = new Intent(context, PriorityNumbersActivity.class);
		intent.putExtra(EXTRA_USER_ID, userId);
		// NEW_TASK allows a non-activity context to launch this screen; combined with CLEAR_TASK
		// it clears the task so this activity becomes its root.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}

	private boolean hasPhoneStatePermission() {
		return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) ==
				PackageManager.PERMISSION_GRANTED;
	}

	private void loadContacts(boolean alwaysRefresh) {
		if (progressView != null) {
			progressView.setVisibility(View.VISIBLE);
		}
		// An id that is null, empty or equal to the USER_LOGIN_ID literal gets a null list and no
		// network request.
		if (userId == null || userId.isEmpty() || userId.equals("USER_LOGIN_ID")) {
			/** The userId is not a valid one, we do not support perso numbers */
			fragment.setContactsList(null);
			if (progressView != null) {
				progressView.setVisibility(View.GONE);
			}
		} else {
			// Same two-request pattern as loadPerso, except that the second request's flag comes
			// from alwaysRefresh.
			LoadIO.getInstance(this).loadPriorityNumbers(
					userId, false, this);
			LoadIO.getInstance(this).loadPriorityNumbers(
					userId, alwaysRefresh, this);
		}
	}

    /**
     * Builds a request for storage and phone-state permissions together, under code 789.
     */
    public void openPermissionSetting(){
        List<String> permsNeeded = new ArrayList<>();
        permsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        // The rationale is shown only when the platform reports that it should be; its button
        // opens this app's system settings page instead of asking again.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
            new AlertDialog.Builder(this).setTitle(R.string.activity_wizard_writing_permission_alert_title)
                    .setMessage(R.string.activity_wizard_call_permission_alert_message)
                    .setPositiveButton(getResources().getString(R.string.activity_wizard_writing_permission_alert_button), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        } else {
            // The outcome arrives in onRequestPermissionsResult under case 789.
            ActivityCompat.requestPermissions(this, permsNeeded.toArray(new String[permsNeeded.size()]), 789);
        }
    }
}
