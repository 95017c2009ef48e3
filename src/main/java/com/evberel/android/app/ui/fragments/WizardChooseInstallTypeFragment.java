/*
 * First wizard choice: tapping one of two containers reports the install type to the activity as
 * the string child or parent through chooseType.
 */
package com.evberel.android.app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evberel.android.app.R;

public class WizardChooseInstallTypeFragment extends WizardFragmentBase implements View.OnClickListener {

    public static WizardChooseInstallTypeFragment newInstance() {
        return new WizardChooseInstallTypeFragment();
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
            case R.id.fragment_wizard_install_type_child_container:
                // The literal strings child and parent are the only values the activity receives
                // from this step.
                mListener.chooseType("child");
                break;
            case R.id.fragment_wizard_install_type_parent_container:
                mListener.chooseType("parent");
                break;
            default:
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setContentLayout(R.layout.fragment_wizard_install_type);

        // The listeners are set on the containers, so the whole area of each choice responds to
        // taps.
        view.findViewById(R.id.fragment_wizard_install_type_child_container).setOnClickListener(this);
        view.findViewById(R.id.fragment_wizard_install_type_parent_container).setOnClickListener(this);

        return view;
    }
}
