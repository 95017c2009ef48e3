package com.evberel.android.app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evberel.android.app.R;

public class WizardDeviceOwnerFragment extends WizardFragmentBase implements View.OnClickListener {

    public static WizardDeviceOwnerFragment newInstance() {
        return new WizardDeviceOwnerFragment();
    }

    @Override
    public int getDoneView() {
        return R.id.fragment_wizard_device_owner_done;
    }

    @Override
    public int getTodoView() {
        return R.id.fragment_wizard_device_owner_todo;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_wizard_device_owner_setting:
                // Clicks are dropped while no listener is attached.
                if (mListener != null)
                    mListener.onNextDeviceOwner();
                break;
            default:
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The content is inflated into the stub found by super.onCreateView, so these two calls
        // must stay in this order.
        setContentLayout(R.layout.fragment_wizard_device_owner);

        Button button = view.findViewById(R.id.fragment_wizard_device_owner_setting);
        button.setOnClickListener(this);

        return view;
    }
}
