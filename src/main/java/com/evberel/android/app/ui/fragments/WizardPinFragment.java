package com.evberel.android.app.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.quavomex.android.lib.parentalcontrol.ui.views.PinEntryView;
import com.evberel.android.app.R;
import com.evberel.android.app.core.PDLPApp;
import com.samsung.android.knox.license.KnoxEnterpriseLicenseManager;

/**
 * The Class WizardPinFragment is used to set the PIN Code
 */
public class WizardPinFragment extends WizardFragmentBase implements View.OnClickListener {
	/**
	 * View showing the not number error message
	 */
	private TextView notNumberErrorMessage;
	
	/**
	 * The error message indicating the two pin codes are not the same
	 */
	private TextView errorMessage;
	
	/**
	 * The view switcher used to switch between to pin code entry
	 */
	private ViewSwitcher switcher;
	
	/**
	 * The entry to enter the pin code
	 */
	private PinEntryView pinEntry;
	
	/**
	 * The entry to confirm the pin code
	 */
	private PinEntryView pinConfirmEntry;
	
	/**
	 * The watcher attached to the two pin code entries
	 */
	private TextWatcher pinWatcher;
	
	/**
	 * Instantiates a new wizard pin fragment.
	 */
	public WizardPinFragment() { }
	
	/**
	 * Creates a new instance of {@link WizardPinFragment}.
	 *
	 * @return the wizard pin fragment object
	 */
	public static WizardPinFragment newInstance() {
		WizardPinFragment fragment = new WizardPinFragment();
		return fragment;
	}
	
	/* (non-Javadoc)
	 * @see com.evberel.android.app.ui.fragments.WizardFragmentBase#getDoneView()
	 */
	@Override
	public int getDoneView() {
		return R.id.fragment_wizard_pin_done;
	}
	
	/* (non-Javadoc)
	 * @see com.evberel.android.app.ui.fragments.WizardFragmentBase#getTodoView()
	 */
	@Override
	public int getTodoView() {
		return R.id.fragment_wizard_pin_todo;
	}
	
	/**
	 * Check is the two pin code are the same. And if it is
	 * (and that pin code contains only number),
	 * pass it to the listener.
	 */
	private void checkPin() {
		String enterTxt = pinEntry.getText().toString();
		String confTxt = pinConfirmEntry.getText().toString();
		if(enterTxt != null && confTxt != null){
			String pinCode = null;
			// Both entries must reach the configured length before they are compared. With a
			// length of 4, "1234" and "1234" give the PIN "1234". "1234" and "1243" show the
			// mismatch message and clear both entries.
			int pinLen = getResources().getInteger(R.integer.system_pin_code_length);
			if(enterTxt.length() == pinLen && confTxt.length() == pinLen){
				//Indicate the mismatch of pin code if they are not the same!
				if(enterTxt.equals(confTxt) == false){
					errorMessage.setVisibility(View.VISIBLE);
					// reset() clears both entries and returns to the first one, so the user enters
					// the PIN again from the start.
					reset();
				} else {
					//The pin code needs to be numbers only
					if(enterTxt.matches("\\d+")) {
						errorMessage.setVisibility(View.GONE);
						notNumberErrorMessage.setVisibility(View.GONE);
						pinCode = enterTxt;
					} else {
						notNumberErrorMessage.setVisibility(View.VISIBLE);
						reset();
					}
				}
				//Dismiss the visual keyboard
				if(getActivity() != null) {
					// Once both entries are full the keyboard is dismissed, whatever the outcome
					// of the comparison.
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(pinConfirmEntry.getWindowToken(), 0);
				}
			} else if(enterTxt.length() == pinLen){
				//If the text field is not synchronized, then switch to confirmation box
				if(switcher.getCurrentView().getId() == R.id.fragment_wizard_pin_switcher_pin){
					// This moves from the first entry to the confirmation entry. The confirmation
					// is cleared so that the comparison starts from an empty field.
					switcher.showNext();
					pinConfirmEntry.clearText();
				}
				errorMessage.setVisibility(View.GONE);
			} else if(enterTxt.length() == 0){
				//Leave error message unchanged
			} else {
				//Hide error message since the needed size of the pin code hasn't been reached yet
				errorMessage.setVisibility(View.GONE);
			}
			//Pass the new pin code (null if not valid) to the listener
			if(mListener != null){
				// This runs on every text change. The listener gets null for any incomplete,
				// mismatched or rejected input, and gets the PIN only when both entries match and
				// pass the pattern.
				mListener.onNewPinReceived(pinCode);
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// This fragment handles no clicks.
		switch(v.getId()){
		
		}
	}
	
	/* (non-Javadoc)
	 * @see com.evberel.android.app.ui.fragments.WizardFragmentBase#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = super.onCreateView(inflater, container, savedInstanceState);
		setContentLayout(R.layout.fragment_wizard_pin);
		errorMessage = (TextView) view.findViewById(R.id.fragment_wizard_pin_error_message);
		// Both error messages start hidden. checkPin() shows them only after a full, failed
		// comparison.
		errorMessage.setVisibility(View.GONE);
		notNumberErrorMessage = (TextView) view.findViewById(R.id.fragment_wizard_pin_not_number_error_message);
		notNumberErrorMessage.setVisibility(View.GONE);
		switcher = (ViewSwitcher) view.findViewById(R.id.fragment_wizard_pin_switcher);
		pinEntry = (PinEntryView) view.findViewById(R.id.fragment_wizard_pin_entry);
		pinConfirmEntry = (PinEntryView) view.findViewById(R.id.fragment_wizard_pin_entry_confirm);
		
		//Setup the pin entry
		pinWatcher = null;
		if(savedInstanceState != null){
			pinWatcher = new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					checkPin();
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

				@Override
				public void afterTextChanged(Editable s) { }
			};
			pinEntry = (PinEntryView) view.findViewById(R.id.fragment_wizard_pin_entry);
			pinEntry.addTextChangedListener(pinWatcher);
			pinConfirmEntry = (PinEntryView) view.findViewById(R.id.fragment_wizard_pin_entry_confirm);
			pinConfirmEntry.addTextChangedListener(pinWatcher);
		}
		
		//Activate the Knox license when the app uses Knox
		if(getActivity() != null  && PDLPApp.isAppUseKnox(getActivity()) == true) {
			// The license manager is requested only when the app uses Knox.
			KnoxEnterpriseLicenseManager manager = KnoxEnterpriseLicenseManager.getInstance(getActivity());
			manager.activateLicense("YOUR_KNOX_LICENSE_KEY");
		}
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		if(pinWatcher != null){
			return;
		}
		//Setup the pin entry watcher
		pinWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				checkPin();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void afterTextChanged(Editable s) { }
		};
		pinEntry.addTextChangedListener(pinWatcher);
		pinConfirmEntry.addTextChangedListener(pinWatcher);
	}
	
	/**
	 * Reset that pin entry not synchronous and clear the two pin code entered.
	 */
	public void reset() {
		// The null checks let reset() run before the views exist.
		if(switcher != null){
			// ViewSwitcher wraps around, so calling showPrevious() from the first entry would show
			// the confirmation entry. That is why it steps back only when the confirmation is
			// current.
			if(switcher.getCurrentView().getId() == R.id.fragment_wizard_pin_switcher_pin_confirm){
				switcher.showPrevious();
			}
		}
		if(pinEntry != null && pinConfirmEntry != null){
			// checkPin() treats an empty first entry as cleared and leaves the error message as it
			// is, so the message stays visible after a reset.
			pinEntry.clearText();
			pinConfirmEntry.clearText();
		}
	}
}
