/*
 * Shows a full-screen error for a subscription state. onCreateView inflates the error layout,
 * picks a title and description string from the state string, and wires two buttons whose clicks
 * go to the hosting activity through OnSubscriptionErrorFragmentListener. The state arrives
 * through newInstance or setState and is saved in the instance bundle under EXTRA_SUBSCRIPTION, so
 * a recreated fragment whose field is still null reads it back before the texts are chosen. The
 * listener is set in onAttach and cleared in onDetach, so clicks after detaching do nothing.
 */
package com.evberel.android.app.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evberel.android.app.R;

public class SubscriptionErrorFragment extends Fragment implements View.OnClickListener {
    private String                                  state;
    private TextView                                titleView;
    private TextView                                descriptionView;
    private Button                                  uninstallButton;
    private Button                                  closeButton;

    private OnSubscriptionErrorFragmentListener     listener;

    public static final String TAG = SubscriptionErrorFragment.class.getSimpleName();

    /**
     * Stores the state in a field rather than in fragment arguments, so it survives recreation
     * only through onSaveInstanceState.
     */
    public static SubscriptionErrorFragment newInstance(String subscription) {
        SubscriptionErrorFragment fragment = new SubscriptionErrorFragment();
        fragment.setState(subscription);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement the listener; otherwise attaching fails with a
            // ClassCastException that names the context.
            listener = (OnSubscriptionErrorFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnSubscriptionErrorFragmentListener");
        }
    }

    @Override
    public void onClick(View view) {
        // The button ids come from the login error layout that this fragment inflates; clicks from
        // any other id are ignored.
        switch (view.getId()) {
            case R.id.fragment_login_error_close:
                if (listener != null)
                    listener.onCancel();
                break;
            case R.id.fragment_login_error_uninstall:
                if (listener != null)
                    listener.onUninstall();
                break;
            default:
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_error_login, container, false);

        // Restores the saved state only when none was set directly, so a value from setState takes
        // precedence over the bundle.
        if (savedInstanceState != null && state == null) {
            String subscription = savedInstanceState.getString("EXTRA_SUBSCRIPTION", null);
            if (subscription != null)
                state = subscription;
        }

        titleView = view.findViewById(R.id.fragment_login_error_title);
        descriptionView = view.findViewById(R.id.fragment_login_error_description);
        uninstallButton = view.findViewById(R.id.fragment_login_error_uninstall);
        closeButton = view.findViewById(R.id.fragment_login_error_close);
        uninstallButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // The defaults are the generic error texts, which stay for SUBSCRIPTION_STATE_ERROR and
        // for any state not listed below.
        int title = R.string.ad_default_error_title;
        int content = R.string.ad_default_error_content;

        switch (state) {
            // A blacklisted subscription shows the same expired-trial texts as an ended trial.
            case "SUBSCRIPTION_BLACKLIST":
            case "SUBSCRIPTION_STATE_END_TRIAL":
                title = R.string.ad_trial_period_has_expired_title;
                content = R.string.ad_trial_period_has_expired_content;
                break;
            case "SUBSCRIPTION_STATE_END":
                title = R.string.ad_subscription_expired_title;
                content = R.string.ad_subscription_expired_content;
                break;
            case "SUBSCRIPTION_STATE_ERROR":
            default:
        }

        titleView.setText(getResources().getString(title));
        descriptionView.setText(getResources().getString(content));

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // If the bundle is null, the state goes into a fresh one, and that bundle is what the
        // superclass receives.
        if (outState == null)
            outState = new Bundle();
        outState.putString("EXTRA_SUBSCRIPTION", state);
        super.onSaveInstanceState(outState);
    }

    /*
    Public methods
     */

    public void setState(String state) {
        this.state = state;
    }

    /*
    Internal classes
     */

    public interface OnSubscriptionErrorFragmentListener {
        /**
         * Implemented by the host activity: onUninstall is called for the uninstall button and
         * onCancel for the close button.
         */
        void onUninstall();
        void onCancel();
    }
}
