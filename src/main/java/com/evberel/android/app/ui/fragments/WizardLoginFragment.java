package com.evberel.android.app.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evberel.android.app.R;

/**
 * The Class WizardLoginFragment is used to log in or to create an account.
 */
public class WizardLoginFragment extends WizardFragmentBase implements View.OnClickListener, TextView.OnEditorActionListener {
	
	/**
	 * The edit text view holding entered Email
	 */
	private EditText emailInput;
	
	/**
	 * The edit text view holding entered password
	 */
	private EditText passwordInput;
	
	/**
	 * The edit text view holding the confirmation of the entered Email
	 */
	private EditText emailConfirmInput;
	
	/**
	 * The edit text view holding the confirmation of the entered password
	 */
	private EditText passwordConfirmInput;
	
	/**
	 * The Login button
	 */
	private Button goButton;
	
	/**
	 * The Create Account button
	 */
	private Button createAccountButton;
	
	/**
	 * The Create Account Finish button
	 */
	private Button createAccountFinishButton;
	
	/**
	 * The Back To Login button
	 */
	private Button backToLoginButton;
	
	/**
	 * The Login loading bar
	 */
	private ProgressBar goLoadingBar;
	
	/**
	 * Instantiates a new wizard login fragment.
	 */
	public WizardLoginFragment() { }
	
	/**
	 * Creates a new instance of {@link WizardLoginFragment}.
	 *
	 * @return the wizard login fragment object
	 */
	public static WizardLoginFragment newInstance() {
		// The factory passes no arguments, so the fragment has no arguments bundle. Its state
		// comes from the views and from the saved "mode" value.
		WizardLoginFragment fragment = new WizardLoginFragment();
		return fragment;
	}
	
	/**
	 * Hide the input for end create account
	 * 
	 */
	public void endCreateAcount() {
		// Goes back to the plain login layout after account creation. The confirmation fields and
		// the finish and back buttons are hidden, and the login and create-account buttons are
		// shown again.
		emailConfirmInput.setVisibility(View.GONE);
		passwordConfirmInput.setVisibility(View.GONE);
		passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		goButton.setVisibility(View.VISIBLE);
		createAccountButton.setVisibility(View.VISIBLE);
		createAccountFinishButton.setVisibility(View.GONE);
		backToLoginButton.setVisibility(View.GONE);
	}
	
	/* (non-Javadoc)
	 * @see com.evberel.android.app.ui.fragments.WizardFragmentBase#getDoneView()
	 */
	@Override
	public int getDoneView() {
		return R.id.fragment_wizard_login_done;
	}
	
	/* (non-Javadoc)
	 * @see com.evberel.android.app.ui.fragments.WizardFragmentBase#getTodoView()
	 */
	@Override
	public int getTodoView() {
		return R.id.fragment_wizard_login_todo;
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.fragment_wizard_login_go:
				if(mListener != null){
					// The login button is replaced by the progress bar, so it cannot be tapped
					// again while the login is pending. showLogin() brings the button back.
					goButton.setVisibility(View.GONE);
					goLoadingBar.setVisibility(View.VISIBLE);
					mListener.onLogin(emailInput.getText().toString(), passwordInput.getText().toString());
				}
				//Dismiss the virtual keyboard
				if(getContext() != null && getView() != null) {
					// The service comes from the context and the window token from the root view.
					// Both are null once the fragment is detached, so the keyboard is left alone
					// then.
					InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
				}
			break;
			case R.id.fragment_wizard_login_create_account:
				// In account creation the password field's keyboard action becomes "next". It then
				// moves on to the confirmation fields instead of submitting a login through
				// onEditorAction.
				emailConfirmInput.setVisibility(View.VISIBLE);
				passwordConfirmInput.setVisibility(View.VISIBLE);
				passwordInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
				goButton.setVisibility(View.GONE);
				createAccountButton.setVisibility(View.GONE);
				createAccountFinishButton.setVisibility(View.VISIBLE);
				backToLoginButton.setVisibility(View.VISIBLE);
				break;
			case R.id.fragment_wizard_login_back_to_login:
				// This undoes the create-account layout. The password action goes back to "done",
				// so the keyboard submits the login again.
				emailConfirmInput.setVisibility(View.GONE);
				passwordConfirmInput.setVisibility(View.GONE);
				passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
				goButton.setVisibility(View.VISIBLE);
				createAccountButton.setVisibility(View.VISIBLE);
				createAccountFinishButton.setVisibility(View.GONE);
				backToLoginButton.setVisibility(View.GONE);
				break;
			case R.id.fragment_wizard_login_create_account_finish:
				if(mListener != null){
					// All four values are sent as entered. Comparing the email and password with
					// their confirmations is left to the listener.
					mListener.onCreateAccount(emailInput.getText().toString(),
							passwordInput.getText().toString(),
							emailConfirmInput.getText().toString(),
							passwordConfirmInput.getText().toString());
				}
				break;
		}
	}
	
	/* (non-Javadoc)
	 * @see com.evberel.android.app.ui.fragments.WizardFragmentBase#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// The base view must exist first, because every lookup below searches inside it.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		setContentLayout(R.layout.fragment_wizard_login);
		emailInput = (EditText) view.findViewById(R.id.fragment_wizard_login_email);
		passwordInput = (EditText) view.findViewById(R.id.fragment_wizard_login_password);
		emailConfirmInput = (EditText) view.findViewById(R.id.fragment_wizard_login_email_confirm);
		passwordConfirmInput = (EditText) view.findViewById(R.id.fragment_wizard_login_password_confirm);
		
		//Submit the login form from the keyboard action.
		passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		passwordInput.setOnEditorActionListener(this);
		
		//Set-up the button listeners
		goButton = (Button) view.findViewById(R.id.fragment_wizard_login_go);
		goButton.setOnClickListener(this);
		goLoadingBar = (ProgressBar) view.findViewById(R.id.fragment_wizard_login_go_loading);
		createAccountButton = (Button) view.findViewById(R.id.fragment_wizard_login_create_account);
		createAccountButton.setOnClickListener(this);
		createAccountFinishButton = (Button) view.findViewById(R.id.fragment_wizard_login_create_account_finish);
		createAccountFinishButton.setOnClickListener(this);
		backToLoginButton = (Button) view.findViewById(R.id.fragment_wizard_login_back_to_login);
		backToLoginButton.setOnClickListener(this);
		if(savedInstanceState != null){
			//Restore the todo/done state (1 = done, 0 = todo)
			int mode = savedInstanceState.getInt("mode", -1);
			View todoView = view.findViewById(getTodoView());
			View doneView = view.findViewById(getDoneView());
			if(mode == MODE_DONE){
				if(todoView != null && doneView != null){
					todoView.setVisibility(View.GONE);
					doneView.setVisibility(View.VISIBLE);
				}
			} else if(mode == MODE_TODO){
				if(todoView != null && doneView != null){
					todoView.setVisibility(View.VISIBLE);
					doneView.setVisibility(View.GONE);
				}
			}
		}
		return view;
	}
	
	
	/* (non-Javadoc)
	 * @see android.widget.TextView.OnEditorActionListener#onEditorAction(android.widget.TextView, int, android.view.KeyEvent)
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the "done" action from the password field logs in. In create-account mode that
		// field uses "next", so this branch is not reached.
		if(v.getId() == R.id.fragment_wizard_login_password && actionId == EditorInfo.IME_ACTION_DONE){
			if(mListener != null){
				mListener.onLogin(emailInput.getText().toString(), passwordInput.getText().toString());
			}
		}
		// Returning false lets the default handling run as well, which closes the keyboard for the
		// "done" action.
		return false;
	}
	
	/* (non-Javadoc)
	 * @see Fragment#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The mode is saved only when it has been set, which is why onCreateView reads it with a
		// -1 default.
		if(outState != null && mMode != null){
			outState.putInt("mode", mMode);
		}
	}
	
	
	/**
	 * Make sure that the login button is shown and the progress is hidden.
	 */
	public void showLogin(){
		// The views are null until onCreateView runs, so calling this earlier does nothing.
		if(goButton != null) {
			goButton.setVisibility(View.VISIBLE);
		}
		if(goLoadingBar != null) {
			goLoadingBar.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Make sure that the progress button is shown and the login is hidden.
	 */
	public void showLoginLoad(){
		if(goButton != null) {
			goButton.setVisibility(View.GONE);
		}
		if(goLoadingBar != null) {
			goLoadingBar.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * Set the account name. Does nothing.
	 *
	 * @param name The name of the account
	 */
	public void setAccountName(String name){
	}
	
}
