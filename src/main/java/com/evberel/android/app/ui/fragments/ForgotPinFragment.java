/*
 * Login form of email and password whose values go to the host's
 * ForgotPinFragmentListener.onLogin. The user can submit with the button or with the keyboard's
 * Done action on the password field. Only the button path also hides the soft keyboard.
 */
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evberel.android.app.R;

public class ForgotPinFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener {

    private EditText emailField;
    private EditText passwordField;

    private ForgotPinFragmentListener listener;

    /**
     * Required empty public constructor
     */
    public ForgotPinFragment() {
    }

    public static ForgotPinFragment newInstance() {
        ForgotPinFragment f = new ForgotPinFragment();
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The host activity must implement ForgotPinFragmentListener; any other context fails
            // here with a ClassCastException.
            listener = (ForgotPinFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement UserLoginFragmentListener");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Sends the raw field text, which may be empty, and then hides the keyboard when a
            // context and root view exist.
            case R.id.fragment_wizard_login_go:
                if (listener != null) {
                    listener.onLogin(emailField.getText().toString(), passwordField.getText().toString());
                }

                if (getContext() != null && getView() != null) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                }

                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_forgot_pin, container, false);

        emailField = (EditText) v.findViewById(R.id.fragment_wizard_login_email);
        passwordField = (EditText) v.findViewById(R.id.fragment_wizard_login_password);
        // Setting the Done action is what makes onEditorAction receive IME_ACTION_DONE for this
        // field.
        passwordField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        passwordField.setOnEditorActionListener(this);

        Button loginButton = (Button) v.findViewById(R.id.fragment_wizard_login_go);
        loginButton.setOnClickListener(this);

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

    /**
     * Returns false so the event is not consumed and the editor's default handling still runs
     * after onLogin.
     */
    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        switch (textView.getId()) {
            case R.id.fragment_wizard_login_password:
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (listener != null) {
                        listener.onLogin(emailField.getText().toString(), passwordField.getText().toString());
                    }
                }
                break;
        }

        return false;
    }

    public interface ForgotPinFragmentListener {
        void onLogin(String email, String password);

        void onLoginReset();
    }
}
