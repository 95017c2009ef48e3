package com.evberel.android.app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evberel.android.app.R;

public class WizardIgnoreOptimizationFragment extends WizardFragmentBase implements View.OnClickListener {

    public static WizardIgnoreOptimizationFragment newInstance() {
        return new WizardIgnoreOptimizationFragment();
    }

    @Override
    public int getDoneView() {
        // Mode toggling looks these ids up in this step's view; if either is absent, setMode only
        // stores the mode.
        return R.id.fragment_wizard_overlay_done;
    }

    @Override
    public int getTodoView() {
        return R.id.fragment_wizard_overlay_todo;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_wizard_ignore_optimization_button:
                if (mListener != null)
                    mListener.onIgnoreOptimization();
                break;
            default:
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The content goes into the base stub created by super.onCreateView.
        setContentLayout(R.layout.fragment_wizard_ignore_optimization);

        Button button = view.findViewById(R.id.fragment_wizard_ignore_optimization_button);
        button.setOnClickListener(this);

        return view;
    }
}
