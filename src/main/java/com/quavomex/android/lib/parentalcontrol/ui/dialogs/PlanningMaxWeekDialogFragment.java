/*
 * Asks for a weekly maximum as a whole number of hours typed into an EditText, and reports it in
 * seconds to the registered listener on OK. newInstance turns the starting duration into hours for
 * the field. When OK is pressed, getMaxSeconds parses, converts and caps the typed value. The
 * keyboard's Done action only hides the soft keyboard, so the OK button is still needed to
 * confirm. Title and hours live in fields, and retaining the instance keeps them across
 * configuration changes.
 */
package com.quavomex.android.lib.parentalcontrol.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.quavomex.android.lib.parentalcontrol.R;

public class PlanningMaxWeekDialogFragment extends DialogFragment implements TextView.OnEditorActionListener {

    public static final String TAG = PlanningMaxWeekDialogFragment.class.getSimpleName();

    private PlanningMaxWeekDialogFragmentListener listener;
    private String title;
    private EditText hoursEditText;

    /**
     * Whole hours shown when the dialog is built; the value is not updated from the text field
     * afterwards.
     */
    private int hours;

    public PlanningMaxWeekDialogFragment() {
    }

    /**
     * Converts the typed hours to seconds, treating unparsable text as 0 and capping the result at
     * one week, 604800 seconds. Example: "10" gives 36000. "200" gives 720000, which is over the
     * cap, so 604800 is returned and the field is rewritten to 168. "-5" gives -18000, which is
     * also set to the full week rather than zero. Without a field the method returns 0.
     */
    private int getMaxSeconds() {
        int value = 0;
        if (hoursEditText != null) {
            try {
                value = Integer.parseInt(hoursEditText.getText().toString()) * 3600;
            } catch (NumberFormatException e) {
                // unparsable input counts as zero
            }

            if ((value < 0) || (value> 7 * 24 * 3600)) {
                value = 7 * 24 * 3600;
                hoursEditText.setText(String.valueOf(value / 3600));
            }
        }
        return value;
    }

    /**
     * Keeps whole hours only, so 9000 seconds becomes 2 hours and the extra half hour is dropped.
     */
    private void setHours(int duration) {
        hours = duration / 3600;
    }

    private void setDialogTitle(String title) {
        this.title = title;
    }

    public static PlanningMaxWeekDialogFragment newInstance(int duration, String title) {
        PlanningMaxWeekDialogFragment f = new PlanningMaxWeekDialogFragment();
        f.setHours(duration);
        f.setDialogTitle(title);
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
                .setTitle(title)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialogInterface, final int i) {
                                if (listener != null) {
                                    // The value is read and capped at click time, from whatever
                                    // the field holds then.
                                    listener.onMaxTimeValidated(getMaxSeconds());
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

        final LayoutInflater inflater = this.getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_fragment_planning_max_week, null);

        hoursEditText = (EditText) view.findViewById(R.id.dialog_planning_max_week);
        hoursEditText.setOnEditorActionListener(this);
        // Fills the field with the hours stored by newInstance.
        hoursEditText.setText(String.valueOf(hours));

        builder.setView(view);

        return builder.create();
    }

    /**
     * Consumes only the Done action, hiding the keyboard. Returning false for other actions lets
     * the text view handle them as usual.
     */
    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (getActivity() != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(hoursEditText.getWindowToken(), 0);
            }
            return true;
        }
        return false;
    }

    public void setListener(final PlanningMaxWeekDialogFragmentListener l) {
        listener = l;
    }

    /**
    * Receives the chosen weekly maximum time, in seconds, when the dialog is confirmed.
    */
    public interface PlanningMaxWeekDialogFragmentListener {
        void onMaxTimeValidated(final int maxTime);
    }

}
