package com.evberel.android.app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evberel.android.app.R;

public class WizardAppDetectFragment extends WizardFragmentBase implements View.OnClickListener {

    public static WizardAppDetectFragment newInstance() {
        return new WizardAppDetectFragment();
    }

    @Override
    public int getDoneView() {
        return R.id.fragment_wizard_app_detect_done;
    }

    @Override
    public int getTodoView() {
        return R.id.fragment_wizard_app_detect_todo;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_wizard_app_detect_setting:
                if (mListener != null)
                    mListener.openAppDetectSetting();
                break;
            default:
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // setContentLayout must run after super.onCreateView, which finds the stub it inflates
        // into.
        setContentLayout(R.layout.fragment_wizard_app_detect);

        // The text and the button label are set in code to the stats variants of the strings,
        // replacing whatever the layout holds.
        TextView appDetectText = view.findViewById(R.id.fragment_wizard_app_detect_text);
        appDetectText.setText(R.string.fragment_wizard_app_detect_stats_text);

        Button statsAppSettingBT = view.findViewById(R.id.fragment_wizard_app_detect_setting);
        statsAppSettingBT.setText(R.string.fragment_wizard_app_detect_stats_button);
        statsAppSettingBT.setOnClickListener(this);

        return view;
    }
}
