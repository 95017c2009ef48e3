package com.evberel.android.app.videoplayer.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evberel.android.app.R;

/**
 * This fragment shows a form so the user can add a category that is not listed
 */
public class RequestCategoryFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener {

    public static final String TAG = RequestCategoryFragment.class.getSimpleName();

    /* Input value */
    private EditText categoryInput;

    /* A callback to detect user clicks and pass them to the activity */
    private OnCategoryRequestSentListener requestListener;

    /**
     * Validates the input and passes the value to the activity
     */
    private void sendRequest() {
        // categoryInput is null until onCreateView has run.
        if (categoryInput == null) {
            return;
        }

        // Check if the input is empty
        if (TextUtils.isEmpty(categoryInput.getText())) {
            // Add toast
            Toast.makeText(getActivity(), R.string.video_category_request_empty, Toast.LENGTH_LONG).show();

        } else {
            // Pass click to the activity
            if (requestListener != null) {
                // TextUtils.isEmpty only checks length, so text made only of spaces counts as
                // filled in and is passed on unchanged.
                requestListener.onCategoryRequestSend(categoryInput.getText().toString());
            }
        }
    }

    /**
     * Single point to get an instance of this class
     *
     * @return a new fragment instance
     */
    public static RequestCategoryFragment newInstance() {
        return new RequestCategoryFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host that does not implement OnCategoryRequestSentListener is tolerated. The listener
        // stays null and a send does nothing.
        try {
            requestListener = (OnCategoryRequestSentListener) activity;

        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the send button is handled, and clicks from any other id are dropped.
        switch(v.getId()) {
            case R.id.fragment_requestcategory_send_bt:
                sendRequest();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_requestcategory, container, false);

        // Initialize listeners
        Button sendButton = (Button) view.findViewById(R.id.fragment_requestcategory_send_bt);
        sendButton.setOnClickListener(this);

        // Get the input and put a listener to detect sent actions
        categoryInput = (EditText) view.findViewById(R.id.fragment_requestcategory_category_input);
        categoryInput.setOnEditorActionListener(this);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener here keeps a send after detach from reaching the old host.
        requestListener = null;
    }

    /**
     * Returning false leaves the keyboard action to default handling. The request is only sent
     * from the button.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Do nothing
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Remove the keyboard
        if (getActivity() != null && categoryInput != null) {
            // The soft keyboard is hidden on stop so it does not stay open once this form is no
            // longer shown.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(categoryInput.getWindowToken(), 0);
        }
    }

    /**
     * Defines the interface to detect a request send
     */
    public interface OnCategoryRequestSentListener {

        /**
         * Method to detect a category request send
         *
         * @param category
         *            requested category
         */
        void onCategoryRequestSend(String category);
    }
}
