/*
 * Shows a location toggle switch and a warning band for the location settings and permission
 * states, and passes user taps to the host activity. The host must implement
 * LocationFragmentListener, which onAttach checks; the switch and the two ask buttons reach the
 * listener through onClick. setLoading and setLocationDisplay may run before the view exists, so
 * they record displayState and locationEnabled, and onCreateView replays them once the widgets are
 * built. updateDisplay shows the warning band only while at least one of the two states is not OK,
 * and then picks the text and button for each row.
 */
package com.evberel.android.app.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evberel.android.app.R;

public class LocationFragment extends Fragment implements View.OnClickListener {

    /**
     * Permission states used by updateDisplay; the settings constants below use the same numbers
     * 0, 1 and 2.
     */
    public final static int LOCATION_PERMS_OK                = 0;
    public final static int LOCATION_PERMS_NEED_SETTINGS     = 1;
    public final static int LOCATION_PERMS_KO                = 2;

    public final static int LOCATION_SETTINGS_NEED_SETTINGS  = 1;
    public final static int LOCATION_SETTINGS_OK             = 0;
    public final static int LOCATION_SETTINGS_KO             = 2;


    /**
     * Set in onAttach and cleared in onDetach, so every callback checks it for null.
     */
    private LocationFragmentListener listener;

    /**
     * Initial switch value, taken from newInstance(boolean) and updated by setLocationDisplay.
     */
    private boolean locationEnabled;

    /**
     * 0 means the spinner is shown and 1 means the switch is shown; onCreateView switches on this
     * value to restore the right one.
     */
    private int displayState = 0;

    private Switch statusSwitch;

    private ProgressBar loadingProgress;

    private TextView settingsStatus;
    private TextView permsStatus;
    private Button settingsAskButton;
    private Button permsAskButton;

    private View warningLayout, enableLayout;

    private void setLocationEnabled(boolean isEnabled) {
        this.locationEnabled = isEnabled;
    }

    public static LocationFragment newInstance() {
        return new LocationFragment();
    }

    public static LocationFragment newInstance(boolean isEnabled) {
        LocationFragment frag = new LocationFragment();
        frag.setLocationEnabled(isEnabled);

        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host activity without the listener fails at attach time with a message naming the
        // activity, not later on a click.
        try {
            listener = (LocationFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement LocationFragmentListener");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The switch has already toggled when the click arrives, so isChecked is the new value
            // the user picked.
            case R.id.fragment_location_status:
                if(listener != null)
                    listener.onLocationEnabledChanged(((Switch) view).isChecked());
                break;
            case R.id.fragment_location_settings_ask:
                if(listener != null)
                    listener.onLocationSettingsAsked();
                break;
            case R.id.fragment_location_perms_ask:
                if(listener != null)
                    listener.onLocationPermsAsked();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_location, container, false);

        ((ImageView) view.findViewById(R.id.fragment_location_logo)).setColorFilter(getResources().getColor(R.color.bleupdlp));

        // The enable row starts visible; setLocationEnablerEnabled can hide it afterwards.
        enableLayout = view.findViewById(R.id.fragment_location_enable_layout);
        enableLayout.setVisibility(View.VISIBLE);

        statusSwitch = (Switch) view.findViewById(R.id.fragment_location_status);
        statusSwitch.setOnClickListener(this);
        // Restores the value given to newInstance or to an earlier setLocationDisplay call.
        statusSwitch.setChecked(locationEnabled);

        loadingProgress = (ProgressBar) view.findViewById(R.id.fragment_location_loading);

        settingsStatus = (TextView) view.findViewById(R.id.fragment_location_settings_status);
        settingsAskButton = (Button) view.findViewById(R.id.fragment_location_settings_ask);
        settingsAskButton.setOnClickListener(this);

        permsStatus = (TextView) view.findViewById(R.id.fragment_location_settings_perm_status);
        permsAskButton = (Button) view.findViewById(R.id.fragment_location_perms_ask);
        permsAskButton.setOnClickListener(this);

        warningLayout = (View) view.findViewById(R.id.fragment_location_warning_layout);

        // All warning rows start hidden until updateDisplay decides which ones apply.
        settingsStatus.setVisibility(View.GONE);
        permsStatus.setVisibility(View.GONE);
        settingsAskButton.setVisibility(View.GONE);
        permsAskButton.setVisibility(View.GONE);
        warningLayout.setVisibility(View.GONE);

        // Replays the last setLoading or setLocationDisplay call; any value other than 0 or 1
        // leaves both widgets as the layout defines them.
        switch (displayState) {
            case 0:
                setLoading();
                break;
            case 1:
                setLocationDisplay(locationEnabled);
                break;
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Drops the host so that later clicks do not call a detached activity.
        listener = null;
    }

    public void setLoading() {
        // Views are null before onCreateView, and then only displayState is recorded for the
        // replay.
        if (loadingProgress != null) {
            loadingProgress.setVisibility(View.VISIBLE);
        }

        if (statusSwitch != null) {
            statusSwitch.setVisibility(View.GONE);
        }

        displayState = 0;
    }

    public void setLocationDisplay(boolean isEnabled) {
        if(loadingProgress != null) {
            loadingProgress.setVisibility(View.GONE);
        }

        if(statusSwitch != null) {
            statusSwitch.setVisibility(View.VISIBLE);

            statusSwitch.setChecked(isEnabled);
        }

        // Kept so that a view rebuilt later shows the same switch value.
        this.locationEnabled = isEnabled;

        displayState = 1;
    }

    public void setLocationEnablerEnabled(boolean isEnabled) {
        if(enableLayout != null) {
            enableLayout.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Mets à jour les informations affichées dans le bandeau.
     * @param locationSettingsState LOCATION_SETTINGS_OK/NEED_SETTINGS/KO
     * @param locationPermsState LOCATION_PERMS_OK/NEED_SETTINGS/KO
     */
    public void updateDisplay(int locationSettingsState, int locationPermsState) {
        // The band is hidden only when both states are OK; for example settings OK and perms KO
        // shows the band, hides the settings row and shows the perms KO text with its button. The
        // early return leaves the row visibilities as they were.
        if(locationSettingsState == LOCATION_SETTINGS_OK && locationPermsState == LOCATION_PERMS_OK) {
            if (warningLayout != null) {
                warningLayout.setVisibility(View.GONE);
            }
            return;
        } else {
            if(warningLayout != null) {
                warningLayout.setVisibility(View.VISIBLE);
            }
        }

        // settingsStatus and settingsAskButton are assigned together in onCreateView, so one null
        // check covers both.
        if(settingsStatus != null) {
            // A state outside 0, 1 and 2 matches no case, leaves the row visibility unchanged and
            // sets null text.
            String settingsText = null;

            switch(locationSettingsState) {

                case LOCATION_SETTINGS_OK:
                    settingsStatus.setVisibility(View.GONE);
                    settingsAskButton.setVisibility(View.GONE);
                    break;

                case LOCATION_SETTINGS_KO:
                    // getString needs the fragment to be attached, so an empty text is used when
                    // it is not added.
                    settingsText = !this.isAdded() ? "" : getString(R.string.fragment_location_warning_settings_ko);

                    settingsStatus.setVisibility(View.VISIBLE);
                    settingsAskButton.setVisibility(View.VISIBLE);
                    break;

                case LOCATION_SETTINGS_NEED_SETTINGS:
                    settingsText = !this.isAdded() ? "" : getString(R.string.fragment_location_warning_settings_todo);

                    settingsStatus.setVisibility(View.VISIBLE);
                    settingsAskButton.setVisibility(View.VISIBLE);
                    break;

            }

            settingsStatus.setText(settingsText);
        }

        // Same logic as the settings row, applied to the permission state and its own button.
        if(permsStatus != null) {
            String permsText = null;

            switch(locationPermsState) {

                case LOCATION_PERMS_OK:
                    permsStatus.setVisibility(View.GONE);
                    permsAskButton.setVisibility(View.GONE);
                    break;

                case LOCATION_PERMS_KO:
                    permsText = !this.isAdded() ? "" : getString(R.string.fragment_location_warning_perms_ko);

                    permsStatus.setVisibility(View.VISIBLE);
                    permsAskButton.setVisibility(View.VISIBLE);
                    break;

                case LOCATION_PERMS_NEED_SETTINGS:
                    permsText = !this.isAdded() ? "" : getString(R.string.fragment_location_warning_perms_todo);

                    permsStatus.setVisibility(View.VISIBLE);
                    permsAskButton.setVisibility(View.VISIBLE);
                    break;

            }

            permsStatus.setText(permsText);
        }
    }


    /**
     * Must be implemented by the host activity; each method matches one of the three clickable
     * widgets.
     */
    public interface LocationFragmentListener {
        void onLocationEnabledChanged(boolean isEnabled);
        void onLocationSettingsAsked();
        void onLocationPermsAsked();
    }
}
