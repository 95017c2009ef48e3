/*
 * Shows settings for one child user as a preference screen backed by the preference manager's
 * shared preferences. On create, it copies the user's stored values for new apps, secure space and
 * search engine into those preferences, then inflates the screen from XML. While the screen is
 * resumed, it listens for preference changes and forwards each of those three keys to the host's
 * SettingsFragmentListener. Clicks on the PIN and remove entries are forwarded as well. The host
 * activity must implement that interface.
 */
package com.evberel.android.app.ui.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.LoadIO;
import com.quavomex.android.lib.parentalcontrol.storage.Local;
import com.quavomex.android.lib.parentalcontrol.utils.Logger;
import com.evberel.android.app.R;

public class ChildSettingsFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    public interface SettingsFragmentListener {
        void onAllowNewApps(boolean enable);
        void onChangeSecureSpace(boolean enable);
        void onChangeDefaultSearchEngine(String value);
        void onPinRequested();
        void onRemoveRequested();
    }

    private SettingsFragmentListener listener;

    private static final String ARG_USER_ID = "user_id";

    private String userId;

    /**
     * The id goes both into the field and into the arguments. After recreation the field is empty,
     * and onCreate reads the id back from the arguments.
     */
    public static ChildSettingsFragment newInstance(String userId) {
        ChildSettingsFragment fragment = new ChildSettingsFragment();
        fragment.setData(userId);
        Bundle args = new Bundle();
        args.putString(ARG_USER_ID, userId);
        fragment.setArguments(args);
        return fragment;
    }

    public ChildSettingsFragment() { }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            listener = (SettingsFragmentListener) activity;
        } catch (ClassCastException e) {
            // Fails at attach time for a host that does not implement the interface.
            throw new ClassCastException(activity.toString() + " must implement SettingsFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Values are seeded before addPreferencesFromResource so the inflated preferences show
        // them instead of their XML defaults. userId must already be set through setData or
        // the fragment arguments.
        if (userId == null && getArguments() != null) {
            userId = getArguments().getString(ARG_USER_ID);
        }
        SharedPreferences sharedPreferences = getPreferenceManager().getSharedPreferences();

        // These writes happen before the change listener is registered in onResume, so they do not
        // reach the host as changes.
        boolean enabled = LoadIO.getInstance(getActivity()).loadBooleanOffline(userId, "new_apps_enabled");
        sharedPreferences.edit().putBoolean(getString(R.string.fragment_settings_newapps_key), enabled).apply();

        enabled = LoadIO.getInstance(getActivity()).loadBooleanOffline(userId, "secure_space");
        sharedPreferences.edit().putBoolean(getString(R.string.fragment_settings_secure_space_key), enabled).apply();

        // Unlike the two flags, the search engine value is read through Local, under the same key
        // the preference itself uses.
        String value = Local.loadString(getActivity(), userId, getString(R.string.fragment_settings_search_engine_choice_key));
        sharedPreferences.edit().putString(getString(R.string.fragment_settings_search_engine_choice_key), value).apply();

        addPreferencesFromResource(R.xml.fragment_settings_child_prefs);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onPause() {
        // The listener is unregistered here and registered in onResume, so only changes made while
        // the screen is resumed are forwarded.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {

        if(preference!=null && preference.getKey()!=null) {
            String key = preference.getKey();
            // getString needs the fragment to be added; when it is not, the key is compared with
            // an empty string instead.
            if(key.equals(isAdded() ? getString(R.string.fragment_settings_pin_key) : "")) {
                if(listener!=null) {
                    listener.onPinRequested();
                }
            } else if(preference.getKey().equals(isAdded() ? getString(R.string.fragment_settings_child_remove_key) : "")) {
                if(listener!=null) {
                    listener.onRemoveRequested();
                }
            }
        }

        // Handling still falls through to the default click behavior after any listener call.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Each branch reads the new value back from the preferences, falling back to false or an
        // empty string, and passes it to the matching listener method.
        if (key.equals(isAdded() ? getString(R.string.fragment_settings_newapps_key) : "")) {
            if (listener != null) {
                boolean enabled = sharedPreferences.getBoolean(isAdded() ? getString(R.string.fragment_settings_newapps_key) : "", false);
                listener.onAllowNewApps(enabled);
            }
        } else if (key.equals(isAdded() ? getString(R.string.fragment_settings_secure_space_key) : "")) {
            if (listener != null) {
                boolean enabled = sharedPreferences.getBoolean(isAdded() ? getString(R.string.fragment_settings_secure_space_key) : "", false);
                listener.onChangeSecureSpace(enabled);
            }
        } else if(key.equals(isAdded() ? getString(R.string.fragment_settings_search_engine_choice_key) : "")) {
            if(listener != null) {
                String value = sharedPreferences.getString(isAdded() ? getString(R.string.fragment_settings_search_engine_choice_key) : "", "");
                listener.onChangeDefaultSearchEngine(value);
            }
        }
    }

    public void setData(String userId) {
        // Logs the id before storing it.
        Logger.log("Going with user ID " + userId);
        this.userId = userId;
    }

}
