/*
 * Shows an alert dialog asking for a PIN and passes it to the registered listener when OK is
 * pressed. The PIN is passed on only if its length matches the system_pin_code_length resource;
 * otherwise a toast is shown instead. The fragment retains its instance, so the listener set
 * through setListener survives configuration changes without being saved in arguments.
 */
package com.quavomex.android.lib.parentalcontrol.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.quavomex.android.lib.parentalcontrol.R;
import com.quavomex.android.lib.parentalcontrol.ui.views.PinEntryView;

public class EnterPinDialogFragment extends DialogFragment {

    public static final String TAG = EnterPinDialogFragment.class.getSimpleName();

    private EnterPinFragmentListener listener;
    /**
     * Set in onCreateDialog from the inflated layout and read only by the OK handler.
     */
    private PinEntryView pinEntryView;

    public EnterPinDialogFragment() {}

    public static EnterPinDialogFragment newInstance() {
        return new EnterPinDialogFragment();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment object across configuration changes, so the listener and view fields
        // stay set.
        this.setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Without an attached activity there is no context for the builder, so no dialog is built.
        if (getActivity() == null) {
            return null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_enter_pin_title)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialogInterface, final int i) {
                                // AlertDialog closes itself after a button press. A PIN of the
                                // wrong length therefore also closes the dialog, and the toast is
                                // the only feedback.
                                String pin = pinEntryView.getText().toString();
                                // Example with a required length of 4: "123" shows the error
                                // toast, while "1234" reaches onPinEntered.
                                if ((pin == null)
                                        || (pin.length() != getResources().getInteger(
                                                R.integer.system_pin_code_length))) {
                                    if (getActivity() != null) {
                                        Toast.makeText(getActivity(), R.string.dialog_enter_pin_error, Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    if (listener != null) {
                                        listener.onPinEntered(pin);
                                    }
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

        if (getActivity() != null) {
            final LayoutInflater inflater = getActivity().getLayoutInflater();
            final View view = inflater.inflate(R.layout.dialog_fragment_enter_pin, null);

            pinEntryView = (PinEntryView) view.findViewById(R.id.dialog_enter_pin);

            builder.setView(view);
        }

        return builder.create();
    }

    public void setListener(final EnterPinFragmentListener l) {
        listener = l;
    }


    /**
     * Receives the PIN once one of the expected length has been confirmed.
     */
    public interface EnterPinFragmentListener {
        void onPinEntered(final String pinCode);
    }

}
