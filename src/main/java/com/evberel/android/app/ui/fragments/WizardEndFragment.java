/*
 * Last wizard step. Its button calls onEnd on the activity and at the same moment swaps itself for
 * a progress bar, so the button stays hidden while the work started by onEnd goes on.
 */
package com.evberel.android.app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.evberel.android.app.R;

public class WizardEndFragment extends WizardFragmentBase implements View.OnClickListener {
    private Button endButton;
    private ProgressBar progressBar;

    public static WizardEndFragment newInstance() {
        return new WizardEndFragment();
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
            case R.id.fragment_wizard_end_button:
                // The button is hidden only when a listener is present, so a click with none
                // attached leaves the screen unchanged.
                if (mListener != null) {
                    endButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    mListener.onEnd();
                }
                break;
            default:
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setContentLayout(R.layout.fragment_wizard_end);

        endButton = view.findViewById(R.id.fragment_wizard_end_button);
        endButton.setOnClickListener(this);
        // Visibility is reset on each view creation, so a recreated view starts with the button
        // shown and the progress bar hidden.
        endButton.setVisibility(View.VISIBLE);

        progressBar = view.findViewById(R.id.fragment_wizard_end_progress);
        progressBar.setVisibility(View.GONE);

        return view;
    }


}
