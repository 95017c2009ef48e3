/*
 * Offers three actions, disable, configure and cancel, and reports the one chosen to a
 * MainDialogFragmentListener. Each action first dismisses the dialog if it is showing and then
 * calls the matching listener method. setListener must therefore be called before any of the three
 * views can be clicked, because onClick uses listener without a null check.
 */
package com.evberel.android.app.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evberel.android.app.R;

/**
 * Main dialog with 3 choices: disable, configure or cancel
 */
public class MainDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Set through setListener. Because onCreate retains the instance, this reference survives
     * configuration changes.
     */
    private MainDialogFragmentListener listener;

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.dialog_fragment_main_disable:
                // getDialog can return null, hence the check. Dismissing first means the listener
                // runs after the dialog has started closing.
                Dialog dialog = getDialog();
                if(dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                listener.onDisable();
                break;

            case R.id.dialog_fragment_main_configure:
                dialog = getDialog();
                if(dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                listener.onConfigure();
                break;

            case R.id.dialog_fragment_main_cancel:
                dialog = getDialog();
                if(dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                listener.onCancel();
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

        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_main, null);

        // The configure and disable rows are looked up as LinearLayout and cancel as a plain View;
        // all three send their clicks to onClick.
        LinearLayout buttonLayout = (LinearLayout) dialogView.findViewById(R.id.dialog_fragment_main_configure);
        buttonLayout.setOnClickListener(this);

        buttonLayout = (LinearLayout) dialogView.findViewById(R.id.dialog_fragment_main_disable);
        buttonLayout.setOnClickListener(this);

        View cancelLayout = dialogView.findViewById(R.id.dialog_fragment_main_cancel);
        cancelLayout.setOnClickListener(this);

        ImageView disableLayoutImage = (ImageView) dialogView.findViewById(R.id.dialog_fragment_main_disable_image);
        // Both icons are tinted with the same accent color, which is read from resources once.
        int accentColor = getResources().getColor(R.color.accent_wizard);
        disableLayoutImage.setColorFilter(accentColor);

        ImageView configureLayoutImage = (ImageView) dialogView.findViewById(R.id.dialog_fragment_main_configure_image);
        configureLayoutImage.setColorFilter(accentColor);

        alertDialog.setView(dialogView);
        AlertDialog dialog = alertDialog.create();

        return dialog;
    }

    public void setListener(MainDialogFragmentListener listener) {

        this.listener = listener;
    }

    /**
     * Callbacks for the three actions; each click on a row calls exactly one of them.
     */
    public static interface MainDialogFragmentListener {

        void onDisable();

        void onConfigure();

        void onCancel();
    }
}
