package com.evberel.android.app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evberel.android.app.R;

/**
 * The Class WizardPermissionFragment is used to open the permission setting of the
 * application.
 */
public class WizardPermissionFragment extends WizardFragmentBase implements View.OnClickListener {
	
	/**
	 * Instantiates a new wizard permission fragment.
	 */
	public WizardPermissionFragment() { }
	
	/**
	 * Creates a new instance of {@link WizardPermissionFragment}.
	 *
	 * @return the wizard permission fragment object
	 */
	public static WizardPermissionFragment newInstance() {
		// The factory passes no arguments. All set-up happens in onCreateView.
		WizardPermissionFragment fragment = new WizardPermissionFragment();
		return fragment;
	}
	
	/* (non-Javadoc)
	 * @see com.evberel.android.app.ui.fragments.WizardFragmentBase#getDoneView()
	 */
	@Override
	public int getDoneView() {
		return R.id.fragment_wizard_permission_done;
	}
	
	/* (non-Javadoc)
	 * @see com.evberel.android.app.ui.fragments.WizardFragmentBase#getTodoView()
	 */
	@Override
	public int getTodoView() {
		return R.id.fragment_wizard_permission_todo;
	}
	
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.fragment_wizard_permission_setting:
			// Opening the permission setting is left to the listener, and the click is ignored
			// while no listener is attached.
			if(mListener != null){
				mListener.openPermissionSetting();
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
		setContentLayout(R.layout.fragment_wizard_permissions);
		
		//Set-up the button listener
		Button setting = (Button) view.findViewById(R.id.fragment_wizard_permission_setting);
		setting.setOnClickListener(this);
		
		return view;
	}
}
