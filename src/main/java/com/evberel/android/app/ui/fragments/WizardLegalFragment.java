package com.evberel.android.app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evberel.android.app.R;

public class WizardLegalFragment extends WizardFragmentBase implements View.OnClickListener {

    public static WizardLegalFragment newInstance() {
        return new WizardLegalFragment();
    }

    @Override
    public int getDoneView() {
        return 0;
    }

    @Override
    public int getTodoView() {
        return 0;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_wizard_legal_button:
                mListener.onNext();
                break;
            default:
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Inflated into the stub found by super.onCreateView, so this call must follow it.
        setContentLayout(R.layout.fragment_wizard_legal);

        Button button = view.findViewById(R.id.fragment_wizard_legal_button);
        button.setOnClickListener(this);

        return view;
    }
}
