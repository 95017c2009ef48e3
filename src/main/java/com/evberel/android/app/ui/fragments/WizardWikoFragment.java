package com.evberel.android.app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evberel.android.app.R;

/**
 * The Class WizardWikoFragment is used to open the Wiko setting.
 */
public class WizardWikoFragment extends WizardFragmentBase implements View.OnClickListener {
	
	/**
	 * Instantiates a new wizard wiko fragment.
	 */
	public WizardWikoFragment() { }
	
	/**
	 * Creates a new instance of {@link WizardWikoFragment}.
	 *
	 * @return the wizard wiko fragment object
	 */
	public static WizardWikoFragment newInstance() {
		// The factory passes no arguments. All set-up happens in onCreateView.
		WizardWikoFragment fragment = new WizardWikoFragment();
		return fragment;
	}
	
	/* (non-Javadoc)
	 * @see com.evberel.android.app.ui.fragments.WizardFragmentBase#getDoneView()
	 */
	@Override
	public int getDoneView() {
		return R.id.fragment_wizard_wiko_done;
	}
	
	/* (non-Javadoc)
	 * @see com.evberel.android.app.ui.fragments.WizardFragmentBase#getTodoView()
	 */
	@Override
	public int getTodoView() {
		return R.id.fragment_wizard_wiko_todo;
	}
	
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.fragment_wizard_wiko_setting:
			// Opening the Wiko setting is left to the listener, and nothing happens while no
			// listener is attached.
			if(mListener != null){
				mListener.openWikoSetting();
			}
			break;
		}
	}
	
	/* (non-Javadoc)
	 * @see com.evberel.android.app.ui.fragments.WizardFragmentBase#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// The base view must exist first, because the settings button is looked up inside it.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		setContentLayout(R.layout.fragment_wizard_wiko);
		
		//Set-up the button listener
		Button setting = (Button) view.findViewById(R.id.fragment_wizard_wiko_setting);
		setting.setOnClickListener(this);
		
		return view;
	}
}
