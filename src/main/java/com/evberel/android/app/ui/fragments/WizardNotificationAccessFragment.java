package com.evberel.android.app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evberel.android.app.R;

/**
 * Wizard step whose button calls onNotificationAccess on the host.
 */
public class WizardNotificationAccessFragment extends WizardFragmentBase implements View.OnClickListener {

    public static WizardNotificationAccessFragment newInstance() {
        return new WizardNotificationAccessFragment();
    }

    @Override
    public int getDoneView() {
        return R.id.fragment_wizard_notification_access_done;
    }

    @Override
    public int getTodoView() {
        return R.id.fragment_wizard_notification_access_todo;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_wizard_notification_access_button:
                if (mListener != null)
                    mListener.onNotificationAccess();
                break;
            default:
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The content is inflated before the button lookup below.
        setContentLayout(R.layout.fragment_wizard_notification_access);

        Button button = view.findViewById(R.id.fragment_wizard_notification_access_button);
        button.setOnClickListener(this);

        return view;
    }
}
