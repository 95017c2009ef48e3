/*
 * Shows one screen explaining a single protection problem, chosen by an integer request type, with
 * a button that asks the hosting activity to correct it. getInstance stores the type, and
 * onCreateView picks the text, button label and which extra views appear for it. onClick maps the
 * main button back to the matching SecurityEvenListener callback, while the PIN, recheck and
 * uninstall buttons call their own callbacks. The type survives recreation through
 * onSaveInstanceState and onCreate, and the host must implement the listener or attaching throws.
 */
package com.evberel.android.app.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.arsnova.utils.compatibility.LollipopUtils;
import com.evberel.android.app.R;

public class SecurityFragment extends Fragment implements View.OnClickListener {
    /**
     * Matches no case in onCreateView or onClick, so the screen keeps the layout's own text and
     * the main button does nothing.
     */
    public static final int REQUEST_TYPE_NONE = -1;
    /**
     * Bundle key under which onSaveInstanceState stores the request type and onCreate reads it
     * back.
     */
    public static final String REQUEST_TYPE_KEY = "com.belmevel.android.child.ui.fragments.SecurityFragment.REQUEST_TYPE_KEY";
    public static final int REQUEST_TYPE_ADMIN_MODE_DISABLED = 0;
    public static final int REQUEST_TYPE_TIME_CHANGED = 1;
    public static final int REQUEST_TYPE_STATS_DISABLED = 2;
    public static final int REQUEST_TYPE_OVERLAY_DISABLED = 3;
    public static final int REQUEST_TYPE_ACCESS_DISABLED = 4;
    public static final int REQUEST_TYPE_ADMIN_MODE_DISABLED_AFTER_RECOVERY = 5;
    public static final int REQUEST_TYPE_ACCESS_DISABLED_AFTER_RECOVERY = 6;
    public static final int REQUEST_TYPE_LAUNCHER_DISABLED = 7;
    public static final int REQUEST_TYPE_ASK_KNOX = 8;
    public static final int REQUEST_TYPE_ACCESS_NOTIF_DISABLED = 9;
    public static final int REQUEST_TYPE_IGNORE_OPTI_DISABLED = 10;
    public static final int REQUEST_TYPE_VPN_DISABLED = 11;

    /**
     * Defaults to 0, REQUEST_TYPE_ADMIN_MODE_DISABLED, when neither getInstance nor a saved state
     * sets it.
     */
    private int requestType;

    private SecurityEvenListener listener;

    public SecurityFragment() {}

    private void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    /**
     * The type is set on the new instance's field rather than in an arguments bundle, so after
     * recreation it comes only from the saved instance state.
     */
    public static SecurityFragment getInstance(int requestType) {
        SecurityFragment fragment = new SecurityFragment();
        fragment.setRequestType(requestType);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // Attaching to a host that does not implement SecurityEvenListener fails with a
            // ClassCastException carrying the host's description.
            listener = (SecurityEvenListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement SecurityEventListener");
        }
    }

    @Override
    public void onClick(View v) {
        // Only the main button depends on the request type; every callback is skipped while no
        // listener is attached.
        if(v.getId() == R.id.fragment_security_correctit) {
            switch (requestType) {
                case REQUEST_TYPE_ACCESS_DISABLED:
                    if(listener != null) {
                        listener.onAccessSettingsRequested();
                    }
                    break;
                case REQUEST_TYPE_STATS_DISABLED:
                    if(listener != null) {
                        listener.onStatsSettingsRequested();
                    }
                    break;
                case REQUEST_TYPE_TIME_CHANGED:
                    if(listener != null) {
                        listener.onTimeSettingsRequested();
                    }
                    break;
                case REQUEST_TYPE_OVERLAY_DISABLED:
                    if(listener != null) {
                        listener.onOverlaySettingsRequested();
                    }
                    break;
                case REQUEST_TYPE_LAUNCHER_DISABLED:
                    if(listener != null) {
                        listener.onLauncher();
                    }
                    break;
                // Both admin-mode types open the same admin settings, just as the access type and
                // its after-recovery variant both call onAccessSettingsRequested.
                case REQUEST_TYPE_ADMIN_MODE_DISABLED:
                case REQUEST_TYPE_ADMIN_MODE_DISABLED_AFTER_RECOVERY:
                    if(listener != null) {
                        listener.onAdminModeSettingsRequested();
                    }
                    break;
                case REQUEST_TYPE_ACCESS_DISABLED_AFTER_RECOVERY:
                    if(listener != null) {
                        listener.onAccessSettingsRequested();
                    }
                    break;
                case REQUEST_TYPE_ASK_KNOX:
                    if(listener != null) listener.onEnableKnox();
                    break;
                case REQUEST_TYPE_IGNORE_OPTI_DISABLED:
                    if(listener != null) listener.onIgnoreOptimizationRequest();
                    break;
                // VPN, Knox, ignore-optimization and notification-access types each have a
                // callback of their own.
                case REQUEST_TYPE_VPN_DISABLED:
                    if(listener != null) listener.onVPN();
                    break;
                case REQUEST_TYPE_ACCESS_NOTIF_DISABLED:
                    if(listener != null) listener.onAccessNotifRequest();
                    break;
    
            }
        } else if(v.getId() == R.id.fragment_security_pin_button) {
            if(listener != null) {
                listener.onPinRequested();
            }
        } else if(v.getId() == R.id.fragment_security_recheck_time) {
            if(listener != null) {
                listener.onRecheckTime();
            }
        } else if(v.getId() == R.id.fragment_security_uninstall) {
            if(listener != null) {
                listener.onUninstallRequested();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(savedInstanceState != null) {
            // Restores the type written in onSaveInstanceState; without a saved state the value
            // set by getInstance stays.
            requestType = savedInstanceState.getInt(REQUEST_TYPE_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Views are looked up once here and configured directly; none are kept in fields, so
        // onClick tells the buttons apart by id.
        View v = inflater.inflate(R.layout.fragment_security, container, false);

        Button pinButton = (Button) v.findViewById(R.id.fragment_security_pin_button);
        pinButton.setOnClickListener(this);
        // The PIN button starts hidden and only the time-changed case shows it.
        pinButton.setVisibility(View.GONE);

        Button button = (Button) v.findViewById(R.id.fragment_security_correctit);
        button.setOnClickListener(this);

        Button recheck = (Button) v.findViewById(R.id.fragment_security_recheck_time);
        recheck.setOnClickListener(this);

        TextView textView = (TextView) v.findViewById(R.id.fragment_security_text);

        Button uninstall = (Button) v.findViewById(R.id.fragment_security_uninstall);
        uninstall.setOnClickListener(this);

        ImageView image = (ImageView) v.findViewById(R.id.fragment_security_icon);
        TextView titleView = (TextView) v.findViewById(R.id.fragment_security_title);

        // Icon and title start hidden; the after-recovery cases show both, and several other cases
        // show only the icon.
        image.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);

        // Each case sets the explanation text and the main button label; any view a case does not
        // touch keeps the visibility set above or in the layout.
        switch (requestType) {
            case REQUEST_TYPE_TIME_CHANGED:
                textView.setText(R.string.fragment_security_time_text);

                button.setText(R.string.fragment_security_time_button);

                // A changed clock also offers the PIN button and the recheck button next to the
                // main action.
                pinButton.setVisibility(View.VISIBLE);
                recheck.setVisibility(View.VISIBLE);
            break;

            case REQUEST_TYPE_OVERLAY_DISABLED:
                textView.setText(R.string.fragment_security_overlay_text);

                button.setText(R.string.fragment_security_overlay_button);
            break;

            case REQUEST_TYPE_ACCESS_DISABLED:
                // Picks between two text and label pairs depending on whether
                // amIRegisteredForStats returns true for the activity.
                if(LollipopUtils.amIRegisteredForStats(getActivity())) {
                    textView.setText(R.string.fragment_security_access_new_text);

                    button.setText(R.string.fragment_security_access_new_button);

                } else {
                    textView.setText(R.string.fragment_security_access_text);

                    button.setText(R.string.fragment_security_access_button);
                }
            break;

            case REQUEST_TYPE_STATS_DISABLED:
                textView.setText(R.string.fragment_security_stats_text);

                button.setText(R.string.fragment_security_stats_button);
            break;

            case REQUEST_TYPE_ADMIN_MODE_DISABLED:
                textView.setText(R.string.fragment_security_admin_text);

                button.setText(R.string.fragment_security_admin_button);
            break;


            case REQUEST_TYPE_ADMIN_MODE_DISABLED_AFTER_RECOVERY:
                textView.setText(R.string.activity_security_admin_mandatory);

                button.setText(R.string.activity_security_admin_button);
                // The after-recovery variants hide the uninstall button, show the icon and title,
                // and use activity_security strings instead of fragment_security ones.
                uninstall.setVisibility(View.GONE);
                image.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
            break;
            case REQUEST_TYPE_ACCESS_DISABLED_AFTER_RECOVERY:
                textView.setText(R.string.activity_security_access_mandatory);

                button.setText(R.string.activity_security_access_button);
                uninstall.setVisibility(View.GONE);
                image.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
            break;
       
            // The launcher, notification-access, ignore-optimization and VPN cases all show the
            // uninstall button and the icon but leave the title hidden.
            case REQUEST_TYPE_LAUNCHER_DISABLED:
                textView.setText(R.string.fragment_security_launcher_text);
                button.setText(R.string.fragment_security_launcher_button);
                uninstall.setVisibility(View.VISIBLE);
                image.setVisibility(View.VISIBLE);
            break;
            case REQUEST_TYPE_ASK_KNOX:
                textView.setText(R.string.fragment_security_knox_text);
                button.setText(R.string.fragment_security_knox_button);
                // Unlike the cases around it, the Knox request hides the uninstall button while
                // still showing the icon.
                uninstall.setVisibility(View.GONE);
                image.setVisibility(View.VISIBLE);
            break;
            case REQUEST_TYPE_ACCESS_NOTIF_DISABLED:
                textView.setText(R.string.fragment_security_notif_access_text);
                button.setText(R.string.fragment_security_notif_access_button);
                uninstall.setVisibility(View.VISIBLE);
                image.setVisibility(View.VISIBLE);
            break;
            
            case REQUEST_TYPE_IGNORE_OPTI_DISABLED:
                textView.setText(R.string.fragment_security_ignore_optimization_text);
                button.setText(R.string.fragment_security_ignore_optimization_button);
                uninstall.setVisibility(View.VISIBLE);
                image.setVisibility(View.VISIBLE);
            break;
            case REQUEST_TYPE_VPN_DISABLED:
                textView.setText(R.string.fragment_security_vpn_text);
                button.setText(R.string.fragment_security_vpn_button);
                uninstall.setVisibility(View.VISIBLE);
                image.setVisibility(View.VISIBLE);
            break;
        }

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Clearing the reference turns every callback in onClick into a no-op once the host is
        // gone.
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A null bundle is replaced before writing, then the type is saved so onCreate can restore
        // it.
        if(outState == null) {
            outState = new Bundle();
        }

        outState.putInt(REQUEST_TYPE_KEY, requestType);

        super.onSaveInstanceState(outState);
    }

    /**
     * Callbacks the host implements; onClick chooses among them by button id and, for the main
     * button, by request type.
     */
    public interface SecurityEvenListener {
        void onAdminModeSettingsRequested();
        void onTimeSettingsRequested();
        void onAccessSettingsRequested();
        void onStatsSettingsRequested();
        void onOverlaySettingsRequested();
        void onPinRequested();
        void onRecheckTime();
        void onUninstallRequested();
        void onLauncher();
        void onEnableKnox();
        void onAccessNotifRequest();
        void onIgnoreOptimizationRequest();
        void onVPN();

    }
}
