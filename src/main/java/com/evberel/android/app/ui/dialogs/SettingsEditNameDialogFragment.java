/*
 * Shows an alert dialog with one text field prefilled with a given name, and reports the edited
 * value to a listener when OK is pressed, but only if the value is non-empty. The name comes in
 * through newInstance and setData, and the listener through setListener. Both are held only in
 * fields, and setRetainInstance keeps this instance, with them, across configuration changes. The
 * field reference is captured when the dialog is built and is read again by the OK handler.
 */
package com.evberel.android.app.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.evberel.android.app.R;

public class SettingsEditNameDialogFragment extends DialogFragment {

    public interface SettingsEditNameFragmentListener {
        void onNameEntered(String name);
    }

    public static final String TAG = SettingsEditNameDialogFragment.class.getSimpleName();

    private String name;

    private SettingsEditNameFragmentListener listener;

    private EditText nameEdit;

    /**
     * Only sets the field and puts nothing into arguments, so the value survives through the
     * retained instance rather than a saved bundle.
     */
    public static SettingsEditNameDialogFragment newInstance(String name) {
        SettingsEditNameDialogFragment fragment = new SettingsEditNameDialogFragment();
        fragment.setData(name);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this the fragment would be recreated after a configuration change with a null
        // name and no listener, since neither is kept in a bundle.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The builder, the title string and the layout inflater all need the activity, so with
        // none attached there is no dialog to build.
        if (getActivity() == null) {
            return null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(getActivity().getString(R.string.fragment_child_dialog_edit_name_title))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Empty text is rejected with a long toast instead of calling the
                        // listener. In both branches the OK button closes the dialog.
                        if(!TextUtils.isEmpty(nameEdit.getText().toString())) {
                            if(listener!=null) {
                                listener.onNameEntered(nameEdit.getText().toString());
                            }
                        } else {
                            if(getActivity()!=null) {
                                Toast.makeText(getActivity(), R.string.dialog_settings_email_error, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        if (getActivity()!=null) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_settings_name, null);

            nameEdit = view.findViewById(R.id.dialog_settings_name);
            // A null name leaves the field empty.
            nameEdit.setText(name);

            builder.setView(view);
        }

        return builder.create();
    }

    public void setData(String name) {
        this.name = name;
    }

    public void setListener(SettingsEditNameFragmentListener listener) {
        this.listener = listener;
    }

}
