/*
 * Shows a PIN login screen with an optional countdown that closes it and a lockout mode after too
 * many errors. The host must implement LoginListener; a text watcher submits the PIN as soon as it
 * reaches the configured length and then clears the field. A Handler repeats timerTask every
 * second: normally it counts remainingTime down and calls onClose at zero, while in forbidden mode
 * it shows the lockout message with LoginActivity's time to reset and leaves forbidden once that
 * time is zero or less. The timer starts only when a positive maximum display time is given.
 * remainingTime and forbidden survive recreation through onSaveInstanceState and are read back in
 * onCreateView.
 */
package com.evberel.android.app.ui.fragments;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quavomex.android.lib.parentalcontrol.ui.views.PinEntryView;
import com.evberel.android.app.R;
import com.evberel.android.app.ui.activities.LoginActivity;

public class LoginFragment extends Fragment implements View.OnClickListener {

    private LoginListener listener;
    
    private PinEntryView pinEntry;

    private TextView timerText;
    private TextView tooManyErrorsText;
    private TextView titleText;
    /**
     * Seconds left before onClose; 0 means no countdown.
     */
    private long remainingTime;
    /**
     * Lockout flag; true hides the PIN entry and shows the too-many-errors message.
     */
    private boolean forbidden = false;

    /**
     * Created lazily by startTimer and set to null by stopTimer, so it is non-null only while the
     * tick chain may be running.
     */
    private Handler handler;

    final Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            // Returning without reposting ends the tick chain once the fragment is detached.
            if(isDetached())
                return;

            // A null timerText means the view was never built, so the tick only refreshes the
            // lockout message.
            if(forbidden || timerText == null) {
                // Fallback used when the host is not a LoginActivity; it never reaches zero, so
                // only an outside setForbidden(false) can end the lockout then.
                long timeToReset = 60;
                if (getActivity() instanceof LoginActivity) {
                    timeToReset = ((LoginActivity) getActivity()).getTimeToReset();
                }
                if(tooManyErrorsText != null) {
                    tooManyErrorsText.setVisibility(View.VISIBLE);
                    tooManyErrorsText.setText(getString(R.string.fragment_login_timer_to_many_errors, String.valueOf(timeToReset)));
                }

                // Once LoginActivity reports no time left, the PIN entry comes back and later
                // ticks count down again.
                if (timeToReset <= 0) {
                    setForbidden(false);
                }
            } else {
                // For example remainingTime 3 shows 2, then 1, and on the third tick reaches 0,
                // calls onClose and stops reposting.
                remainingTime--;

                if(remainingTime <= 0 && listener != null) {
                    listener.onClose();
                    return;
                }

                timerText.setText(!isAdded() ? "" : getString(R.string.fragment_login_timer, String.valueOf(remainingTime)));
            }

            // Each run schedules the next one, which makes a one-second loop until it is removed
            // or a branch above returns.
            handler.postDelayed(timerTask, 1000);
        }
    };

    /**
     * A max time of 0 means no countdown, and the forgot and uninstall buttons are shown.
     */
    public static LoginFragment newInstance() {
        return newInstance(0, true);
    }

    public static LoginFragment newInstance(long maxDisplayTime, boolean shouldDisplayBottomButton) {
        LoginFragment frag = new LoginFragment();

        Bundle bun = new Bundle();
        bun.putLong(LoginFragment.EXTRA_MAX_DISPLAY_TIME, maxDisplayTime);
        bun.putBoolean(LoginFragment.EXTRA_SOULD_DISPLAY_BOTTOM_BUTTON, shouldDisplayBottomButton);
        frag.setArguments(bun);

        return frag;
    }

    /**
     * Argument keys read back in onCreateView.
     */
    public final static String EXTRA_MAX_DISPLAY_TIME = "com.quavomex.android.lib.parentalcontrol.ui.fragments.LoginFragment.EXTRA_MAX_DISPLAY_TIME";
    public final static String EXTRA_SOULD_DISPLAY_BOTTOM_BUTTON = "com.quavomex.android.lib.parentalcontrol.ui.fragments.LoginFragment.EXTRA_SOULD_DISPLAY_BOTTOM_BUTTON";

    void startTimer() {
        // Removing any pending tick first keeps a single chain running, so repeated calls do not
        // speed the countdown up.
        if(handler == null) {
            handler = new Handler();
        } else {
            handler.removeCallbacks(timerTask);
        }

        handler.postDelayed(timerTask, 1000);
    }

    void stopTimer() {
        if(handler != null) {
            handler.removeCallbacks(timerTask);

            // Setting it to null makes the next startTimer create a fresh Handler.
            handler = null;
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host without the listener fails at attach time with a message naming the context.
        try {
            listener = (LoginListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement LoginListener");
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fragment_login_forgot_button) {
            if (listener != null) {
                listener.onForgotRequested();
            }
        } else if (view.getId() == R.id.fragment_login_uninstall_button) {
            if (listener != null) {
                listener.onUninstallRequested();
            }
        } else if (view.getId() == R.id.fragment_login_priority_numbers) {
            if (listener != null) {
                listener.onPriorityNumbers();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        // With no arguments the forgot and uninstall buttons stay hidden.
        if(getArguments() != null && getArguments().getBoolean(EXTRA_SOULD_DISPLAY_BOTTOM_BUTTON)) {
            view.findViewById(R.id.fragment_login_forgot_button).setVisibility(View.VISIBLE);
            view.findViewById(R.id.fragment_login_uninstall_button).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.fragment_login_forgot_button).setVisibility(View.GONE);
            view.findViewById(R.id.fragment_login_uninstall_button).setVisibility(View.GONE);
        }

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Reads the whole PIN from the view instead of the change range given to the
                // callback.
                String enteredText = pinEntry.getText().toString();
                // Default length, kept when the integer resource cannot be read.
                int codeLength = 4;
                try {
                    codeLength = getResources().getInteger(R.integer.system_pin_code_length);
                } catch (Exception e) {
                }

                // Submits exactly once, when the length reaches the configured value; for example
                // with a length of 4 the fourth digit triggers onLoginRequested with all four
                // digits.
                if(enteredText.length() == codeLength) {
                    if(listener != null) {
                        listener.onLoginRequested(enteredText);
                        // Hides the soft keyboard after submitting, but only while the fragment
                        // has an activity to ask for the input service.
                        if(getActivity() != null) {
                            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(pinEntry.getWindowToken(), 0);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String enteredText = pinEntry.getText().toString();

                int codeLength = 4;
                try {
                    codeLength = getResources().getInteger(R.integer.system_pin_code_length);
                } catch (Exception e) {
                }

                // Clears the field after the submit in onTextChanged, so the next attempt starts
                // empty.
                if(enteredText.length() == codeLength) {
                    pinEntry.clearText();
                }
            }
        };

        pinEntry = (PinEntryView) view.findViewById(R.id.fragment_login_pin_entry);
        pinEntry.addTextChangedListener(textWatcher);

        titleText = (TextView) view.findViewById(R.id.fragment_login_title);
        tooManyErrorsText = (TextView) view.findViewById(R.id.fragment_login_timer_to_many_errors);

        Button button = (Button) view.findViewById(R.id.fragment_login_forgot_button);
        button.setOnClickListener(this);

        button = (Button) view.findViewById(R.id.fragment_login_uninstall_button);
        button.setOnClickListener(this);

        // Without an activity the button keeps the visibility the layout gives it.
        button = (Button) view.findViewById(R.id.fragment_login_priority_numbers);
        button.setOnClickListener(this);
        //affichage du bouton numero prioritaire que si sur un terminal ayant le telephone.
        if(getActivity() != null) {
            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                button.setVisibility(View.VISIBLE);
            } else {
                button.setVisibility(View.GONE);
            }
        }

        this.timerText = (TextView) view.findViewById(R.id.fragment_login_timer);

        // The countdown is set up only for a positive max display time taken from the arguments.
        if(getArguments() != null && getArguments().getLong(LoginFragment.EXTRA_MAX_DISPLAY_TIME, 0) > 0) {
            this.remainingTime = getArguments().getLong(LoginFragment.EXTRA_MAX_DISPLAY_TIME, 0);

            // A saved value overrides the argument; for example argument 30 and saved 12 resumes
            // the countdown at 12.
            if(savedInstanceState != null) {
                this.remainingTime = savedInstanceState.getLong("maxDisplayTime", this.remainingTime);
                forbidden = savedInstanceState.getBoolean("forbidden", false);
            }

            // getString needs an attached fragment, so an empty text is shown otherwise.
            this.timerText.setText(!isAdded() ? "" : getString(R.string.fragment_login_timer, String.valueOf(remainingTime)));
            this.timerText.setVisibility(View.VISIBLE);

            startTimer();
        } else {
            this.remainingTime = 0;
            // The lockout state is restored even when there is no countdown, but no timer is
            // started in this branch.
            if(savedInstanceState != null) {
                forbidden = savedInstanceState.getBoolean("forbidden", false);
            }

            this.timerText.setVisibility(View.GONE);
        }

        // Applies the restored or default lockout state to the views that were just built.
        setForbidden(forbidden);
        
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes the pending tick so it does not run after the fragment is destroyed.
        stopTimer();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves under the same keys that onCreateView reads.
        if(outState != null) {
            outState.putLong("maxDisplayTime", remainingTime);
            outState.putBoolean("forbidden", forbidden);
        }
    }

    /**
     * Updates both the flag and the widgets; widgets still null before onCreateView are skipped,
     * and onCreateView reapplies the flag.
     */
    public void setForbidden(boolean forbidden) {
        this.forbidden = forbidden;
        if(this.forbidden) {
            if(pinEntry != null) pinEntry.setVisibility(View.GONE);
            if(titleText != null) titleText.setVisibility(View.GONE);
            if(timerText != null) timerText.setVisibility(View.GONE);
            if(tooManyErrorsText != null) {
                tooManyErrorsText.setVisibility(View.VISIBLE);
                // Same default as in timerTask: 60 when the host is not a LoginActivity.
                long timeToReset = 60;
                if (getActivity() instanceof LoginActivity) {
                    timeToReset = ((LoginActivity) getActivity()).getTimeToReset();
                }
                tooManyErrorsText.setText(getString(R.string.fragment_login_timer_to_many_errors, String.valueOf(timeToReset)));
            }
        } else {
            if(pinEntry != null) pinEntry.setVisibility(View.VISIBLE);
            if(titleText != null) titleText.setVisibility(View.VISIBLE);
            // The timer label returns only when a countdown is active.
            if(timerText != null && remainingTime > 0) timerText.setVisibility(View.VISIBLE);
            if(tooManyErrorsText != null) {
                tooManyErrorsText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Implemented by the host context; onLoginRequested receives the full PIN, and onClose is
     * called when the countdown reaches zero.
     */
    public interface LoginListener {
        void onLoginRequested(String pin);
        void onForgotRequested();
        void onUninstallRequested();
        /**
         * Callback for numero prioritaire
         */
        void onPriorityNumbers();

        void onClose();
    }
}
