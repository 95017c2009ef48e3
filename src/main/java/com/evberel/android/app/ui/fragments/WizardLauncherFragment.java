package com.evberel.android.app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evberel.android.app.R;

/**
 * Wizard step asking to make the app the default launcher. Its buttons call openLauncherSetting
 * or dontUseLauncher on the host.
 */
public class WizardLauncherFragment extends WizardFragmentBase implements View.OnClickListener {

    public static WizardLauncherFragment newInstance() {
        return new WizardLauncherFragment();
    }

    @Override
    public int getDoneView() {
        return R.id.fragment_wizard_launcher_done;
    }

    @Override
    public int getTodoView() {
        return R.id.fragment_wizard_launcher_todo;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_wizard_launcher_setting:
                if (mListener != null)
                    mListener.openLauncherSetting();
                break;
            case R.id.fragment_wizard_launcher_dont_use:
                if (mListener != null)
                    mListener.dontUseLauncher();
                break;
            default:
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The content is inflated before the button lookups below.
        setContentLayout(R.layout.fragment_wizard_launcher);

        Button settingButton = view.findViewById(R.id.fragment_wizard_launcher_setting);
        settingButton.setOnClickListener(this);

        Button dontUseButton = view.findViewById(R.id.fragment_wizard_launcher_dont_use);
        dontUseButton.setOnClickListener(this);

        return view;
    }
}
