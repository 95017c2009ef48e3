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

/**
 * Dialog reminding the parent that one account protects several children and devices
 */
public class RemindMultiFragment extends DialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public static boolean shouldStart(Context context) {

        // Defaults to true, so the reminder shows until the checkbox has been ticked once.
        return Local.loadBoolean(context, "REMIND_MULTI_SHOULD_START_KEY", true);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        switch (compoundButton.getId()) {

            case R.id.dialog_remind_multi_checkbox:
                // Stored inverted: ticking means "don't show again" and saves false.
                Local.saveBoolean(getActivity(), "REMIND_MULTI_SHOULD_START_KEY", !isChecked);
                break;

        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.dialog_remind_multi_button_ok:
                dismiss();
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_remind_multi, null);

        alertDialog.setView(dialogView);

        Button button = (Button) dialogView.findViewById(R.id.dialog_remind_multi_button_ok);
        button.setOnClickListener(this);

        CheckBox checkbox = (CheckBox) dialogView.findViewById(R.id.dialog_remind_multi_checkbox);
        checkbox.setOnCheckedChangeListener(this);

        // The checkbox and button are wired above, so the dialog has no builder buttons of its
        // own.
        AlertDialog dialog = alertDialog.create();

        return dialog;
    }
}
