package com.quavomex.android.lib.parentalcontrol.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quavomex.android.lib.parentalcontrol.R;

public class SettingsEditEmailDialogFragment extends DialogFragment {

    public static final String TAG = SettingsEditEmailDialogFragment.class.getSimpleName();

    private SettingsEditEmailFragmentListener listener;
    private String currentMail;
    private EditText emailEdit;

    public SettingsEditEmailDialogFragment() {}

    public static SettingsEditEmailDialogFragment newInstance(String currentMail) {
        SettingsEditEmailDialogFragment f = new SettingsEditEmailDialogFragment();
        f.currentMail = currentMail;
        return f;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        if (getActivity() == null) {
            return null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.lib_dialog_settings_email_title)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialogInterface, final int i) {
                                String mail = emailEdit.getText().toString().trim();
                                // Only a well-formed address reaches the listener; otherwise a
                                // toast is shown and the dialog closes.
                                if (Patterns.EMAIL_ADDRESS.matcher(mail).matches()) {
                                    if (listener != null) {
                                        listener.onValidEmailEntered(mail);
                                    }
                                } else if (getActivity() != null) {
                                    Toast.makeText(getActivity(), R.string.lib_dialog_settings_email_error, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                )
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialogInterface, final int i) {
                                dialogInterface.dismiss();
                            }
                        }
                );

        final LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.lib_dialog_fragment_settings_email, null);

        emailEdit = (EditText) view.findViewById(R.id.lib_dialog_settings_email);
        emailEdit.setText(currentMail);

        builder.setView(view);

        return builder.create();
    }

    public void setListener(final SettingsEditEmailFragmentListener l) {
        listener = l;
    }

    /**
     * Receives the new e-mail address once a valid one has been confirmed.
     */
    public interface SettingsEditEmailFragmentListener {
        void onValidEmailEntered(final String email);
    }

}
