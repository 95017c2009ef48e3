/*
 * Lets the user toggle two schedule overrides for one user: extra time and a disconnect. The
 * dialog opens with both switches hidden behind spinners until LoadIO returns the user's
 * ScheduleRequest list, and updateViews then shows that list's state in the switches. A switch
 * click computes a new list through ScheduleRequest and saves it through SaveIO when the result
 * asks for it. On success the list is reloaded and updateViews runs again. The scheduleRequests
 * field is the shared state that every step reads and replaces.
 */
package com.evberel.android.app.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.ProgressBar;

import com.quavomex.android.lib.parentalcontrol.io.contracts.LoadContract;
import com.quavomex.android.lib.parentalcontrol.io.contracts.SaveContract;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.LoadIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.SaveIO;
import com.quavomex.android.lib.parentalcontrol.model.ScheduleRequest;
import com.kyleduo.switchbutton.SwitchButton;
import com.evberel.android.app.R;
import com.evberel.android.app.utils.WSErrorUtils;

import java.util.List;

/**
 * Dialog disconnect or add one hour
 */
public class InstantConfDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Held only in this field; because onCreate retains the instance, the value survives
     * configuration changes.
     */
    private String userId;
    /**
     * Latest list delivered by LoadIO; it stays null until the first load completes.
     */
    private List<ScheduleRequest> scheduleRequests;

    private SwitchButton disconnectSwitch;
    private ProgressBar addHourProgress;
    private SwitchButton addHourSwitch;
    private ProgressBar disconnectProgress;

    /**
     * Returns both rows to their idle state: spinners hidden, and switches shown and checked from
     * the first value of the Pair that isOneHour or isDisconnected computes over the current list.
     * Each view is null-checked because these fields are assigned only in onCreateDialog.
     */
    private void updateViews() {
        if (null != addHourProgress) {
            addHourProgress.setVisibility(View.GONE);
        }
        if (null != disconnectProgress) {
            disconnectProgress.setVisibility(View.GONE);
        }
        if (null != addHourSwitch) {
            addHourSwitch.setVisibility(View.VISIBLE);
            addHourSwitch.setChecked(ScheduleRequest.isOneHour(scheduleRequests).first);
        }
        if (null != disconnectSwitch) {
            disconnectSwitch.setVisibility(View.VISIBLE);
            disconnectSwitch.setChecked(ScheduleRequest.isDisconnected(scheduleRequests).first);
        }
    }

    private void setUserId(String userId) {
        this.userId = userId;
    }

    public static InstantConfDialogFragment newInstance(String userId) {
        InstantConfDialogFragment fragment = new InstantConfDialogFragment();
        fragment.setUserId(userId);
        return fragment;
    }

    @Override
    public void onClick(View view) {
        Pair<Boolean, List<ScheduleRequest>> param = null;
        switch (view.getId()) {
            case R.id.dialog_fragment_instant_conf_addhour_switch:
                // The spinner replaces the switch while the change is processed. A view set to
                // GONE gets no clicks, so a second tap is blocked until updateViews runs.
                addHourProgress.setVisibility(View.VISIBLE);
                addHourSwitch.setVisibility(View.GONE);
                if (addHourSwitch.isChecked()) {
                    // The switch's checked state picks the direction: checked adds a request with
                    // 3600L, and unchecked removes it. In the returned Pair, the first value
                    // decides whether anything is saved and the second is the list to save.
                    param = ScheduleRequest.addMoreTimeRequest(scheduleRequests, 3600L);
                } else {
                	param = ScheduleRequest.removeMoreTime(scheduleRequests);
                }
                break;
            case R.id.dialog_fragment_instant_conf_disconnect_switch:
                disconnectProgress.setVisibility(View.VISIBLE);
                disconnectSwitch.setVisibility(View.GONE);
                if (disconnectSwitch.isChecked()) {
                    param = ScheduleRequest.addDisconnectRequest(scheduleRequests, 3600L);
                } else {
                    param = ScheduleRequest.removeDisconnect(scheduleRequests);
                }

                break;
            // Cancel leaves param null, so nothing after the switch statement runs.
            case R.id.dialog_fragment_instant_conf_cancel:
                Dialog dialog = getDialog();
                if(dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                break;
        }
        // Example: checking the extra-time switch yields a Pair whose first value is true, so the
        // new list is saved. On success the list is reloaded, stored in the field and shown by
        // updateViews.
        if (param != null && param.first) {
            SaveIO.getInstance(getActivity()).saveScheduleRequests(userId, param.second, true, new SaveContract.OnSaveCompleteListener() {
                @Override
                public void onError() {
                    // On failure the field still holds the old list, so updateViews returns the
                    // switch to its previous state before the error is reported.
                    updateViews();
                    WSErrorUtils.onSaveError(getActivity());
                }

                @Override
                public void onSuccess() {
                    // The field is replaced with what LoadIO returns rather than with the list
                    // just sent, so the switches reflect the loaded result.
                    LoadIO.getInstance(getActivity()).loadScheduleRequests(userId, false, new LoadContract.ScheduleRequestsLoadedListener() {
						@Override
						public void onScheduleRequestsLoaded(List<ScheduleRequest> scheduleRequests) {
			                InstantConfDialogFragment.this.scheduleRequests = scheduleRequests;
                            updateViews();
						}
                    });
                }
            });
        } else if (param != null) {
            // There is nothing to save, so updateViews resets the switch to match the unchanged
            // list.
            updateViews();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dial = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_instant_conf, null);
        builder.setView(dial);
        View dialogCancel = dial.findViewById(R.id.dialog_fragment_instant_conf_cancel);
        dialogCancel.setOnClickListener(this);
        addHourSwitch = (SwitchButton) dial.findViewById(R.id.dialog_fragment_instant_conf_addhour_switch);
        addHourSwitch.setOnClickListener(this);
        // Both switches start hidden and both spinners visible until the first load arrives.
        addHourSwitch.setVisibility(View.GONE);
        disconnectSwitch = (SwitchButton) dial.findViewById(R.id.dialog_fragment_instant_conf_disconnect_switch);
        disconnectSwitch.setOnClickListener(this);
        disconnectSwitch.setVisibility(View.GONE);
        addHourProgress = (ProgressBar) dial.findViewById(R.id.dialog_fragment_instant_conf_addhour_loading);
        addHourProgress.setVisibility(View.VISIBLE);
        disconnectProgress = (ProgressBar) dial.findViewById(R.id.dialog_fragment_instant_conf_disconnect_loading);
        disconnectProgress.setVisibility(View.VISIBLE);

        // Starts the first load; its callback stores the list and calls updateViews to reveal the
        // switches.
        LoadIO.getInstance(getActivity()).loadScheduleRequests(userId, true, new LoadContract.ScheduleRequestsLoadedListener() {
            @Override
            public void onScheduleRequestsLoaded(List<ScheduleRequest> scheduleRequests) {
                InstantConfDialogFragment.this.scheduleRequests = scheduleRequests;
                updateViews();
            }
        });
        return builder.create();
    }
}
