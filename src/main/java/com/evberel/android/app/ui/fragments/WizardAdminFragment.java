/*
 * Wizard step that asks the user to open the device admin setting, and forwards the button click
 * to the activity's openAdminSetting. Each time the step starts, it loads compatibility warnings
 * in the background through InitIO and caches the result in Local storage. With no warnings it
 * stores the noWarning flag; otherwise it stores the joined texts under warningText and a title
 * under warningTitle, which the compatibility-warning step reads when it starts.
 */
package com.evberel.android.app.ui.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.InitIO;
import com.quavomex.android.lib.parentalcontrol.model.Warning;
import com.quavomex.android.lib.parentalcontrol.storage.Local;
import com.evberel.android.app.R;

import java.util.List;

public class WizardAdminFragment extends WizardFragmentBase implements View.OnClickListener {
    /**
     * Written by doInBackground and read in onPostExecute; it ends up holding the title of the
     * last warning in the list.
     */
    private String warningTitle = "";

    public static WizardAdminFragment newInstance() {
        return new WizardAdminFragment();
    }

    @Override
    public int getDoneView() {
        return R.id.fragment_wizard_admin_done;
    }

    @Override
    public int getTodoView() {
        return R.id.fragment_wizard_admin_todo;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_wizard_admin_setting:
                if (mListener != null)
                    mListener.openAdminSetting();
                break;
            default:
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setContentLayout(R.layout.fragment_wizard_admin);

        Button settingButton = view.findViewById(R.id.fragment_wizard_admin_setting);
        settingButton.setOnClickListener(this);

        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        // The application context is taken here, so the task never calls getActivity() after the
        // fragment may have detached.
        final Context appContext = getActivity().getApplicationContext();
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... v) {
                List<Warning> warnings = null;
                try {
                    InitIO init = InitIO.getInstance(appContext);
                    warnings = init.loadCompatibilityWarning();
                } catch (Exception e ) {
                }
                String text = "";
                if (null != warnings) {
                    for (Warning warning : warnings) {
                        warningTitle = warning.getTitle();
                        // Texts are joined with a blank line between them: for two warnings A and
                        // B, the result is A, two newlines, then B.
                        text += (text.isEmpty() ? "" : "\n\n") + warning.getText();
                    }
                }
                return text;


            }

            @Override
            protected void onPostExecute(String result) {
                // An empty result covers both a failed load and an empty list.
                if(result.isEmpty()) {
                    Local.saveBoolean(appContext, "noWarning", true);
                } else {
                    Local.saveString(appContext, "warningText", result);
                    Local.saveString(appContext, "warningTitle", warningTitle);
                }

            }
        }.execute();
    }

}
