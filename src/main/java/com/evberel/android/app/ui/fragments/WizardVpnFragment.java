package com.evberel.android.app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evberel.android.app.R;

/**
 * A wizard step with a single button that asks the listener to run onVPN.
 */
public class WizardVpnFragment extends WizardFragmentBase implements View.OnClickListener {
	
	/**
	 * Instantiates a new wizard vpn fragment.
	 */
	public WizardVpnFragment() { }
	
	/**
	 * Creates a new instance of {@link WizardVpnFragment}.
	 *
	 * @return the wizard vpn fragment object
	 */
	public static WizardVpnFragment newInstance() {
		// The factory passes no arguments. All set-up happens in onCreateView.
		WizardVpnFragment fragment = new WizardVpnFragment();
		return fragment;
	}
	
	/* (non-Javadoc)
	 * @see com.evberel.android.app.ui.fragments.WizardFragmentBase#getDoneView()
	 */
	@Override
	public int getDoneView() {
		return R.id.fragment_wizard_overlay_done;
	}
	
	/* (non-Javadoc)
	 * @see com.evberel.android.app.ui.fragments.WizardFragmentBase#getTodoView()
	 */
	@Override
	public int getTodoView() {
		return R.id.fragment_wizard_overlay_todo;
	}
	
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.fragment_wizard_vpn_button:
			// The click is ignored while no listener is attached.
			if(mListener != null){
				mListener.onVPN();
			}
			break;
		}
	}
	
	/* (non-Javadoc)
	 * @see com.evberel.android.app.ui.fragments.WizardFragmentBase#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// The base view must exist first, because the button is looked up inside it.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		setContentLayout(R.layout.fragment_wizard_vpn);
		//Set-up the button listener
		Button setting = (Button) view.findViewById(R.id.fragment_wizard_vpn_button);
		setting.setOnClickListener(this);
		
		return view;
	}
}
