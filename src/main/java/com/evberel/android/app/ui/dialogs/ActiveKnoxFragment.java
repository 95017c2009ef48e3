/*
 * Shows a dialog that offers Knox license activation, with a checkbox that records whether the
 * dialog should appear again. shouldStart reads a stored boolean, which is true when nothing has
 * been stored. Checking the box writes the opposite of the checked state to the same key. OK
 * activates a license through KnoxEnterpriseLicenseManager and then dismisses the dialog, while
 * Cancel only dismisses it.
 */
package com.evberel.android.app.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.quavomex.android.lib.parentalcontrol.storage.Local;
import com.evberel.android.app.R;
import com.samsung.android.knox.license.KnoxEnterpriseLicenseManager;

/**
 * Dialog for Knox activation
 */
public class ActiveKnoxFragment extends DialogFragment implements View.OnClickListener ,CompoundButton.OnCheckedChangeListener{

    public static boolean shouldStart(Context context) {

        return Local.loadBoolean(context, "ACTIVE_KNOX_SHOULD_START_KEY", true);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        switch (compoundButton.getId()) {

            case R.id.dialog_active_knox_checkbox:
                // Checking the box stores false, so shouldStart returns false from then on;
                // unchecking it before closing stores true again.
                Local.saveBoolean(getActivity(), "ACTIVE_KNOX_SHOULD_START_KEY", !isChecked);
                break;

        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.dialog_active_knox_button_ok:
                KnoxEnterpriseLicenseManager.getInstance(getActivity()).activateLicense("YOUR_KNOX_LICENSE_KEY");
                // falls through: the dialog is dismissed after activation too

            case R.id.dialog_active_knox_button_cancel:
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes such as rotation instead of
        // recreating it.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

        // The view is inflated with no parent because AlertDialog.setView attaches it. The
        // listeners below point at this fragment, so onClick and onCheckedChanged receive the
        // button and checkbox events.
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_active_knox, null);

        alertDialog.setView(dialogView);

        Button button = (Button) dialogView.findViewById(R.id.dialog_active_knox_button_ok);
        button.setOnClickListener(this);

        button = (Button) dialogView.findViewById(R.id.dialog_active_knox_button_cancel);
        button.setOnClickListener(this);

        CheckBox checkbox = (CheckBox) dialogView.findViewById(R.id.dialog_active_knox_checkbox);
        checkbox.setOnCheckedChangeListener(this);


        AlertDialog dialog = alertDialog.create();

        return dialog;
    }
}
