/*
 * Collects a new PIN typed twice, in two PinEntryView fields shown one at a time by a
 * ViewSwitcher, and reports the outcome to the host activity. One TextWatcher is attached to both
 * fields and calls validatePins on every change. Once the first PIN reaches the length set in
 * resources, the switcher moves on to the confirmation field. When both fields are full, the PIN
 * is either accepted or an error is shown and reset returns to the first field. The host must
 * implement EnterRuPinFragmentFragmentListener; it is captured in onAttach, cleared in onDetach,
 * and receives onNewPinReceived after every check.
 */
package com.evberel.android.app.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;

import com.quavomex.android.lib.parentalcontrol.ui.views.PinEntryView;
import com.evberel.android.app.R;

public class EnterRuPinFragment extends Fragment implements View.OnClickListener {
    /**
     * Set from the host context in onAttach and nulled in onDetach, so every use is guarded by a
     * null check.
     */
    protected EnterRuPinFragmentFragmentListener mListener;
    private PinEntryView pinEntry;
    private PinEntryView pinConfirmEntry;
    private TextView errorMessage;
    private ViewSwitcher pinSwitcher;

    /**
     * Re-evaluates both fields on each keystroke. With a required length of 4: "1234" in the first
     * field and an empty confirmation switches to the confirmation view; "1234"/"1234" yields
     * resultNewPin "1234"; "1234"/"1235" shows the error and resets. The listener is told each
     * time, with null unless the two entries match.
     */
    private void validatePins() {
        String pin = pinEntry.getText().toString();
        String pinConfirm = pinConfirmEntry.getText().toString();
        if (pin != null && pinConfirm != null) {
            String resultNewPin = null;

            // The required length comes from an integer resource, so changing the PIN size needs
            // no code change here.
            int pinRequiredLength = getResources().getInteger(R.integer.system_pin_code_length);

            // Both fields are full, so this attempt is decided now.
            if (pin.length() == pinRequiredLength && pinConfirm.length() == pinRequiredLength) {
                if (pin.equals(pinConfirm)) {
                    errorMessage.setVisibility(View.GONE);
                    resultNewPin = pin;
                } else {
                    errorMessage.setVisibility(View.VISIBLE);
                    // reset moves the switcher back to the first field and clears both entries, so
                    // the user starts the whole entry again.
                    reset();
                }

                // The keyboard is hidden only when an attempt is decided; getActivity can be null
                // while the fragment is detached.
                if (getActivity() != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(pinConfirmEntry.getWindowToken(), 0);
                }
            } else {
                if (pin.length() == pinRequiredLength) {
                    // Switching only from the first-entry view means later keystrokes, made while
                    // the confirmation view is already shown, do not clear the confirmation again.
                    if (pinSwitcher.getCurrentView().getId() == R.id.fragment_wizard_pin_switcher_pin) {
                        pinSwitcher.showNext();
                        pinConfirmEntry.clearText();
                    }
                    errorMessage.setVisibility(View.GONE);
                } else if (pin.length() != 0) {
                    errorMessage.setVisibility(View.GONE);
                }
            }

            // A null argument means no agreed PIN yet, so the host can receive many nulls before a
            // real value.
            if (mListener != null) {
                mListener.onNewPinReceived(resultNewPin);
            }
        }
    }

    /**
     * Required empty public constructor
     */
    public EnterRuPinFragment() {
    }

    public static EnterRuPinFragment newInstance() {
        EnterRuPinFragment fragment = new EnterRuPinFragment();
        return fragment;
    }

    /**
     * Returns a layout id for the host to use; the fragment itself does not read it.
     */
    public int getDoneView() {
        return R.id.fragment_wizard_pin_done;
    }

    public int getTodoView() {
        return R.id.fragment_wizard_pin_todo;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The host activity must implement the listener; any other context fails here with a
            // ClassCastException.
            mListener = (EnterRuPinFragmentFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement WizardFragmentListener");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_wizard_pin, container, false);

        TextView desc = (TextView) v.findViewById(R.id.pin_description);
        desc.setText(getResources().getString(R.string.fragment_enter_ru_pin_description));
        if (getActivity() != null) {
            desc.setTextColor(getActivity().getResources().getColor(R.color.dark_gray));
        }

        TextView confirmDesc = (TextView) v.findViewById(R.id.pin_description_confirmation);
        if (getActivity() != null) {
            confirmDesc.setTextColor(getActivity().getResources().getColor(R.color.dark_gray));
        }

        errorMessage = (TextView) v.findViewById(R.id.fragment_wizard_pin_error_message);
        errorMessage.setVisibility(View.GONE);

        pinSwitcher = (ViewSwitcher) v.findViewById(R.id.fragment_wizard_pin_switcher);

        // Validation runs in onTextChanged, so it already sees the new text of whichever field
        // changed.
        TextWatcher tw = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                validatePins();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };

        pinEntry = (PinEntryView) v.findViewById(R.id.fragment_wizard_pin_entry);
        pinEntry.addTextChangedListener(tw);

        pinConfirmEntry = (PinEntryView) v.findViewById(R.id.fragment_wizard_pin_entry_confirm);
        pinConfirmEntry.addTextChangedListener(tw);

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Public so the host can restart entry. The null checks allow calls before onCreateView has
     * created the views. The switcher steps back only when the confirmation view is showing.
     */
    public void reset() {
        if (pinSwitcher != null && pinSwitcher.getCurrentView().getId() == R.id.fragment_wizard_pin_switcher_pin_confirm) {
            pinSwitcher.showPrevious();
        }

        if (pinEntry != null && pinConfirmEntry != null) {
            pinEntry.clearText();
            pinConfirmEntry.clearText();
        }
    }

    public interface EnterRuPinFragmentFragmentListener {
        void onNewPinReceived(String newPin);

        void onPinReset();
    }
}
