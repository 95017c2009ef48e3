/*
 * Shows a console reminder dialog that can send an e-mail and can be silenced. shouldStart reads a
 * stored boolean that defaults to true, and the checkbox stores the opposite of its checked state
 * under the same key. Tapping the link view sends an e-mail through UserIO.sendEmail with a
 * subject and body taken from string resources. It then greys out and disables the link and shows
 * a toast, while OK only dismisses the dialog.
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
import android.widget.TextView;
import android.widget.Toast;

import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.UserIO;
import com.quavomex.android.lib.parentalcontrol.storage.Local;
import com.evberel.android.app.R;

/**
 * Dialog reminding the user about the console, with an option to send it by e-mail
 */
public class RemindConsoleFragment extends DialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Kept as a field so onClick can disable and recolor the link after the e-mail is sent.
     */
    private TextView urlView;

    public static boolean shouldStart(Context context) {

        return Local.loadBoolean(context, "REMIND_CONSOLE_SHOULD_START_KEY", true);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        switch (compoundButton.getId()) {

            case R.id.dialog_remind_console_checkbox:
                // Checking the box stores false, so shouldStart returns false afterwards;
                // unchecking it stores true again.
                Local.saveBoolean(getActivity(), "REMIND_CONSOLE_SHOULD_START_KEY", !isChecked);
                break;

        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.dialog_remind_console_button_ok:
                dismiss();
                break;
            case R.id.dialog_remind_console_url:
                UserIO.sendEmail(getActivity(), getString(R.string.dialog_remind_console_title_email), getString(R.string.dialog_remind_console_content_email));
                // Once the link is unclickable, further taps send no more e-mails while the dialog
                // stays open.
                urlView.setClickable(false);
                urlView.setTextColor(getActivity().getResources().getColor(R.color.grey_background_list));
                Toast.makeText(getActivity(), getActivity().getString(R.string.email_sent), Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Retains the fragment instance across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_remind_console, null);

        alertDialog.setView(dialogView);

        Button button = (Button) dialogView.findViewById(R.id.dialog_remind_console_button_ok);
        button.setOnClickListener(this);

        urlView = (TextView) dialogView.findViewById(R.id.dialog_remind_console_url);
        urlView.setOnClickListener(this);
        // The link starts in the accent color, and onClick turns it grey once it has been used.
        urlView.setTextColor(getActivity().getResources().getColor(R.color.colorAccent));

        CheckBox checkbox = (CheckBox) dialogView.findViewById(R.id.dialog_remind_console_checkbox);
        checkbox.setOnCheckedChangeListener(this);

        AlertDialog dialog = alertDialog.create();

        return dialog;
    }
}
