/*
 * Drives a preference screen loaded from fragment_settings_prefs and turns its switches and
 * entries into calls on the hosting activity's SettingsFragmentListener. onCreate loads the
 * preferences. onActivityCreated fills the version summary, sets the service, launcher and Knox
 * switches from PDLPApp state and registers this fragment for their changes. Toggling a switch
 * goes through onPreferenceChange and tapping an entry through onPreferenceTreeClick; both match
 * the preference key against string resources.
 */
package com.evberel.android.app.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

import com.android.arsnova.utils.info.DeviceUtil;
import com.quavomex.android.lib.parentalcontrol.utils.Logger;
import com.evberel.android.app.R;
import com.evberel.android.app.core.PDLPApp;

public class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

    private SettingsFragmentListener listener;

    public SettingsFragment() {
        super();
    }

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(getActivity() != null) {
        	// getString needs the fragment attached, so isAdded() guards every key lookup here and
        	// in the handlers below.
        	Preference version = findPreference(isAdded() ? getString(R.string.fragment_settings_version_key) : "");
			if(getActivity() != null) {
                String versionCode = DeviceUtil.getAppVersionName(getActivity());
                // The summary is only replaced when both a version name and the preference exist.
                if (versionCode != null && version != null) {
                    version.setSummary(versionCode);
                }
            }

            // The variable is reused for each preference in turn, and each block skips a
            // preference missing from the screen.
            version = findPreference(isAdded() ? getString(R.string.fragment_settings_service_key) : "");
			if(version != null) {
                version.setOnPreferenceChangeListener(this);
				boolean isChecked = PDLPApp.isActive(getActivity());
				// The stored state is only applied when the preference is a SwitchPreference.
				if (version instanceof SwitchPreference) ((SwitchPreference) version).setChecked(isChecked);
			}

            version = findPreference(isAdded() ? getString(R.string.fragment_settings_default_launcher_key) : "");
            if(version != null) {
                version.setOnPreferenceChangeListener(this);
				boolean isChecked = PDLPApp.isAppUseLauncher(getActivity());
                if (version instanceof SwitchPreference) ((SwitchPreference) version).setChecked(isChecked);
            }

			version = findPreference(isAdded() ? getString(R.string.fragment_settings_use_knox_key) : "");
			if(version != null) {
                // The Knox switch is enabled only when isAppUseKnox and isKnoxActivated both hold,
                // while its checked state comes from getUserEnableKnox.
                version.setEnabled(PDLPApp.isAppUseKnox(getActivity())
                        && PDLPApp.isKnoxActivated(getActivity()));
                version.setOnPreferenceChangeListener(this);
				boolean isChecked = PDLPApp.getUserEnableKnox(getActivity());
				if (version instanceof SwitchPreference) ((SwitchPreference) version).setChecked(isChecked);
			}

        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host that is not a SettingsFragmentListener makes attaching throw a
            // ClassCastException.
            listener = (SettingsFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SettingsFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loading here, before onActivityCreated, makes the preferences available to the
        // findPreference calls there.
        addPreferencesFromResource(R.xml.fragment_settings_prefs);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning true lets the preference store the new value; the service switch accepts it
        // whether or not the listener was called.
        if(preference.getKey().equals(isAdded() ? getString(R.string.fragment_settings_service_key) : "")) {
            if (listener != null && newValue instanceof Boolean) {
                listener.onActiveRequested((boolean) newValue);

                return true;
            }
	    } else if(preference.getKey().equals(isAdded() ? getString(R.string.fragment_settings_default_launcher_key) : "")) {
            if(listener != null && newValue instanceof Boolean) {
                // The launcher switch lets the listener decide: a false return rejects the change
                // and the switch keeps its old state.
                return listener.onUseLauncherRequested((boolean) newValue);
            }
        } else if(preference.getKey().equals(isAdded() ? getString(R.string.fragment_settings_use_knox_key) : "")) {
            if(listener != null && newValue instanceof Boolean) {
                // The Knox switch reports the change but always accepts it through the final
                // return.
                listener.onActiveKnoxRequested((boolean) newValue);
            }
		}

        return true;
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Entries without a key go straight to the superclass; each matched key triggers one
        // listener call, and the superclass result is returned in every case.
        if(preference != null && preference.getKey() != null) {
            if(preference.getKey().equals(isAdded() ? getString(R.string.fragment_settings_default_launcher_choice_key) : "")) {
                if(listener != null) {
                    listener.onLauncherChangeRequested();
                }
            } else if(preference.getKey().equals(isAdded() ? getString(R.string.fragment_settings_pin_key) : "")) {
                if(listener != null) {
                    listener.onPinRequested();
                }
            } else if(preference.getKey().equals(isAdded() ? getString(R.string.fragment_settings_email_key) : "")) {
                if(listener != null) {
                    listener.onEmailRequested();
                }
            } else if(preference.getKey().equals(isAdded() ? getString(R.string.fragment_settings_uninstall_key) : "")) {
                if(listener != null) {
                    listener.onUninstallRequested();
                }
            } else if(preference.getKey().equals(isAdded() ? getString(R.string.fragment_settings_location_key) : "")) {
                if(listener != null) {
                    listener.onLocationRequested();
                }
            } else if(preference.getKey().equals(isAdded() ? getString(R.string.fragment_settings_reset_key) : "")) {
                if(listener != null) {
                    listener.onResetRequested();
                }
            }
        }

        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    public void setData(String userId) {
        // Only logs the given ID; nothing is stored.
        Logger.log("Going with user ID " + userId);
    }

    public interface SettingsFragmentListener {
        void onActiveRequested(boolean toggle);
        boolean onUseLauncherRequested(boolean toggle);
        void onLauncherChangeRequested();
        void onPinRequested();
        void onEmailRequested();
        void onLocationRequested();
        void onResetRequested();
        void onUninstallRequested();
        void onActiveKnoxRequested(boolean value);
        
    }
}
