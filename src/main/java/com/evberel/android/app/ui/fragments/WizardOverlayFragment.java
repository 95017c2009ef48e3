package com.evberel.android.app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evberel.android.app.R;

/**
 * The Class WizardOverlayFragment is used to open the overlay setting of the
 * application.
 */
public class WizardOverlayFragment extends WizardFragmentBase implements View.OnClickListener {
	
	/**
	 * Instantiates a new wizard overlay fragment.
	 */
	public WizardOverlayFragment() { }
	
	/**
	 * Creates a new instance of {@link WizardOverlayFragment}.
	 *
	 * @return the wizard overlay fragment object
	 */
	public static WizardOverlayFragment newInstance() {
		// The factory passes no arguments. All set-up happens in onCreateView.
		WizardOverlayFragment fragment = new WizardOverlayFragment();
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
		// Only the settings button is handled. Opening the overlay setting is left to the
		// listener, and nothing happens while no listener is attached.
		case R.id.fragment_wizard_overlay_setting:
			if(mListener != null){
				mListener.openOverlaySetting();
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
		setContentLayout(R.layout.fragment_wizard_overlay);
		
		//Set-up the button listener
		Button setting = (Button) view.findViewById(R.id.fragment_wizard_overlay_setting);
		setting.setOnClickListener(this);
		
		return view;
	}
}
