/*
 * Wizard step that shows compatibility warnings and waits for the user to continue. On start it
 * first shows any text and title cached in Local storage, then reloads the warnings in the
 * background with InitIO and replaces the views with the fresh result. When the fresh list is
 * empty, it records noWarning and asks the activity to move on at once. The button also sends
 * onNextCompatibilityWarning to the activity.
 */
package com.evberel.android.app.ui.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.InitIO;
import com.quavomex.android.lib.parentalcontrol.model.Warning;
import com.quavomex.android.lib.parentalcontrol.storage.Local;
import com.evberel.android.app.R;

import java.util.List;

public class WizardCompatibilityWarningFragment extends WizardFragmentBase implements View.OnClickListener {
    private TextView warningTextView;
    private TextView warningTitleView;
    /**
     * Set by doInBackground to the title of the last warning loaded, and shown in onPostExecute.
     */
    private String warningTitle;

    public static WizardCompatibilityWarningFragment newInstance() {
        return new WizardCompatibilityWarningFragment();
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
            case R.id.fragment_wizard_compatibility_warning_button:
                if (mListener != null)
                    mListener.onNextCompatibilityWarning();
                break;
            default:
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setContentLayout(R.layout.fragment_wizard_compatibility_warning);

        Button button = view.findViewById(R.id.fragment_wizard_compatibility_warning_button);
        button.setOnClickListener(this);

        warningTextView = view.findViewById(R.id.fragment_wizard_compatibility_warning_text);
        warningTitleView = view.findViewById(R.id.fragment_wizard_compatibility_warning_title);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The cached values are shown first, so the step has content while the reload runs;
        // missing or empty values leave the layout's own text.
        String warningText = Local.loadString(getActivity(), "warningText");
        if(!(null == warningText || warningText.isEmpty()))
            warningTextView.setText(warningText);
        String warningTitleStored =  Local.loadString(getActivity(), "warningTitle");
        if(!(null == warningTitleStored || warningTitleStored.isEmpty()))
            warningTitleView.setText(warningTitleStored);
        // Same load as the admin step: errors keep the cached values, texts are joined with blank
        // lines, and the last warning's title is kept.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... v) {
                List<Warning> warnings = null;
                try {
                    InitIO init = InitIO.getInstance(getActivity());
                    warnings = init.loadCompatibilityWarning();
                } catch (Exception e ) {
                    // null marks a failed load, which is kept apart from the empty string of an
                    // empty list.
                    return null;
                }
                String text = "";
                if (null != warnings) {
                    for (Warning warning : warnings) {
                        warningTitle = warning.getTitle();
                        text += (text.isEmpty() ? "" : "\n\n") + warning.getText();
                    }
                }
                return text;


            }

            @Override
            protected void onPostExecute(String result) {
                // Also stops when the fragment no longer has an activity, since Local storage and
                // the listener calls below need it.
                if (result == null || getActivity() == null)
                    return;
                if(result.isEmpty()) {
                    // With no warnings the wizard advances, and the views below are still set to
                    // the empty result.
                    Local.saveBoolean(getActivity(), "noWarning", true);
                    if (mListener != null)
                        mListener.onNextCompatibilityWarning();
                }
                warningTextView.setText(result);
                warningTitleView.setText(warningTitle);

            }
        }.execute();
    }
}
