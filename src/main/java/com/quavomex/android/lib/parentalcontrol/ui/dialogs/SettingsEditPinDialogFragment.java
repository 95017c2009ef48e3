/*
 * Collects a new PIN in two steps, entry then confirmation, shown on the two pages of a
 * ViewSwitcher. The PIN goes to the registered listener once both entries match at the length set
 * by system_pin_code_length. Both entries share one TextWatcher that runs checkEnteredPins on
 * every change, so the dialog needs no OK button. Filling the first entry flips to the confirm
 * page. Filling the second either accepts the PIN, or shows an error and resets to the first page.
 */
package com.quavomex.android.lib.parentalcontrol.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.quavomex.android.lib.parentalcontrol.R;
import com.quavomex.android.lib.parentalcontrol.ui.views.PinEntryView;

public class SettingsEditPinDialogFragment extends DialogFragment {

    public static final String TAG = SettingsEditPinDialogFragment.class.getSimpleName();

    private SettingsEditPinFragmentListener listener;
    private ViewSwitcher switcher;
    private PinEntryView pinEntry, confirmPinEntry;
    /**
     * Shown after a mismatch and hidden again once the user starts typing a new PIN.
     */
    private TextView errorView;

    public SettingsEditPinDialogFragment() {}

    /**
     * Runs after every keystroke in either entry. It also runs after the clearText calls made
     * inside this method and in reset.
     */
    private void checkEnteredPins() {
        String pin = pinEntry.getText().toString();
        String confirmPin = confirmPinEntry.getText().toString();

        if ((pin == null) || (confirmPin == null)) {
            return;
        }

        int length = getResources().getInteger(R.integer.system_pin_code_length);
        if ((pin.length() != length)
                || (confirmPin.length() != length)) {
            // Only the first page flips. Once the confirm page is showing, a full first PIN with a
            // partial confirm PIN falls through to hiding the error.
            if (pin.length() == length) {
                if (switcher.getCurrentView().getId() == R.id.dialog_fragment_settings_pin_pin) {
                    switcher.showNext();
                    // Clearing the confirm entry fires the watcher again. By then the confirm page
                    // is showing, so that nested call only hides the error.
                    confirmPinEntry.clearText();
                }
            } else if (pin.length() == 0) {
                return;
            }
            errorView.setVisibility(View.GONE);
        } else {
            // Example with a length of 4: 1234 then 1234 calls the listener and dismisses the
            // dialog, while 1234 then 4321 shows the error and returns to an empty first page. The
            // dialog is dismissed only when a listener is set.
            if (pin.equals(confirmPin)) {
                if (listener != null) {
                    listener.onValidPinEntered(pin);
                    getDialog().dismiss();
                }
            } else {
                errorView.setVisibility(View.VISIBLE);
                reset();
            }
            // Hides the keyboard in both the match and the mismatch case.
            if (getActivity() != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(confirmPinEntry.getWindowToken(), 0);
            }
        }
    }

    public static SettingsEditPinDialogFragment newInstance() {
        SettingsEditPinDialogFragment f = new SettingsEditPinDialogFragment();
        return f;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_settings_pin_title)
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialogInterface, final int i) {
                                dialogInterface.dismiss();
                            }
                        }
                );

        final LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_fragment_settings_pin, null);

        // One watcher serves both entries, because checkEnteredPins reads both texts itself.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                checkEnteredPins();
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        };

        switcher = (ViewSwitcher) view.findViewById(R.id.dialog_fragment_settings_pin_switcher);
        pinEntry = (PinEntryView) view.findViewById(R.id.dialog_settings_pin);
        pinEntry.addTextChangedListener(textWatcher);
        confirmPinEntry = (PinEntryView) view.findViewById(R.id.dialog_settings_pin_confirm);
        confirmPinEntry.addTextChangedListener(textWatcher);
        errorView = (TextView) view.findViewById(R.id.dialog_fragment_settings_pin_error);
        // The error starts hidden in a freshly built dialog.
        errorView.setVisibility(View.GONE);

        builder.setView(view);

        return builder.create();
    }

    /**
     * Flips back to the first page if the confirm page is showing, then empties both entries. Each
     * clear fires checkEnteredPins, which returns early because the first PIN is empty. The null
     * checks let reset be called before the dialog is built.
     */
    public void reset() {
        if (switcher != null) {
            if (switcher.getCurrentView().getId() == R.id.dialog_fragment_settings_pin_confirm) {
                switcher.showPrevious();
            }
        }
        if ((pinEntry != null) && (confirmPinEntry != null)) {
            pinEntry.clearText();
            confirmPinEntry.clearText();
        }
    }

    public void setListener(final SettingsEditPinFragmentListener l) {
        listener = l;
    }

    /**
    * Receives the new PIN once it has been entered and confirmed identically.
    */
    public interface SettingsEditPinFragmentListener {
        void onValidPinEntered(final String pinCode);
    }

}
