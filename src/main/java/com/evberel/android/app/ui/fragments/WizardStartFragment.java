package com.evberel.android.app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evberel.android.app.R;

/**
 * The Class WizardStartFragment is the first fragment in the UI process, where users are introduced
 * to the application.
 */
public class WizardStartFragment extends WizardFragmentBase implements View.OnClickListener {
	/**
	 * Instantiates a new wizard start fragment.
	 */
	public WizardStartFragment() { }
	
	/**
	 * Creates a new instance of {@link WizardStartFragment}.
	 *
	 * @return the wizard start fragment object
	 */
	public static WizardStartFragment newInstance() {
		// The factory passes no arguments. All set-up happens in onCreateView.
		WizardStartFragment fragment = new WizardStartFragment();
		return fragment;
	}
	
	/* (non-Javadoc)
	 * @see com.evberel.android.app.ui.fragments.WizardFragmentBase#getDoneView()
	 */
	@Override
	public int getDoneView() {
		return 0;
	}
	
	/* (non-Javadoc)
	 * @see com.evberel.android.app.ui.fragments.WizardFragmentBase#getTodoView()
	 */
	@Override
	public int getTodoView() {
		return 0;
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.fragment_wizard_start_button:
			// The start button moves the wizard on to the next step through the listener.
			mListener.onNext();
			break;
		}
	}
	
	/* (non-Javadoc)
	 * @see com.evberel.android.app.ui.fragments.WizardFragmentBase#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// The base view must exist first, because the start button is looked up inside it.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		setContentLayout(R.layout.fragment_wizard_start);
		Button startButton = (Button) view.findViewById(R.id.fragment_wizard_start_button);
		startButton.setOnClickListener(this);
		return view;
	}
}
