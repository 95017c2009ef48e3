/*
 * Shows LocationFragment and keeps its display in step with two tracked values, the settings state
 * and the permission state. onStart seeds both, then asks LocationHelper to check settings. Its
 * callback, onLocationSettingsLoaded, maps the status to a settings state, records it in
 * LocationHelper and refreshes the fragment. Fragment callbacks open app settings, request the
 * permission with code 13 or resolve settings with code 12, and the answers return through
 * onRequestPermissionsResult and onActivityResult. The toggle is persisted through InitIO and
 * re-read on a "refresh_location_activity" broadcast.
 */
package com.evberel.android.app.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.Nullable;

import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.InitIO;
import com.google.android.gms.common.api.Status;
import com.evberel.android.app.R;
import com.evberel.android.app.ui.fragments.LocationFragment;
import com.evberel.android.app.utils.LocationHelper;

public class LocationActivity extends BaseActivity
        implements LocationHelper.LocationSettingsLoaded, LocationFragment.LocationFragmentListener {
    protected LocationFragment mFragment;
    /**
     * Saved only for status 1, so onLocationSettingsAsked can pass it to resolveSettings; null if
     * that status never arrived.
     */
    private Status resolutionStatus;

    private int settingsState;
    private int permissionState;

    @Override
    protected void onActivityResult(
            final int requestCode,
            final int resultCode,
            final Intent data) {

        // Only RESULT_OK changes the display, marking settings OK and keeping the current
        // permission state; a cancel just logs.
        if (requestCode == 12) {
            switch (resultCode) {
                case RESULT_OK:
                    if (mFragment != null) {
                        mFragment.updateDisplay(LocationFragment.LOCATION_SETTINGS_OK, permissionState);
                    }

                    break;

                case RESULT_CANCELED:
                    // User rejected, does nothing.
                    Log.e("log", "Still not ok");
                    break;
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_location);

        // Looking up by tag reuses a fragment restored after recreation instead of adding a second
        // one.
        mFragment = (LocationFragment) getSupportFragmentManager().findFragmentByTag(LocationFragment.class.getSimpleName());
        // nos aseguramos de que el fragment se crea antes de usar el helper
        if (mFragment == null) {
            mFragment = LocationFragment.newInstance();

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.activity_location_container, mFragment, LocationFragment.class.getSimpleName())
                    .commit();
        }

        // make sure fragment has been set before
        if (mFragment != null) {
            mFragment.setLoading();
            updateLocationDisplay();
        }
    }

    @Override
    public void onLocationEnabledChanged(final boolean enabled) {
        LocationHelper helper = LocationHelper.getInstance(LocationActivity.this);
        if (enabled) {
            helper.startRecurringRequest();
        } else {
            helper.stopRecurringRequest();
        }

        InitIO.saveLocationEnabled(this, enabled);
    }

    @Override
    public void onLocationPermsAsked() {
        // Once the permission has been denied, the app details screen is opened instead of the
        // runtime request dialog.
        if (permissionState == LocationFragment.LOCATION_PERMS_KO) {

            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

            Uri uri = Uri.fromParts("package", this.getPackageName(), null);
            intent.setData(uri);

            startActivity(intent);
        } else {
            LocationHelper.getInstance(this).resolvePermission(this, 13);
        }
    }

    @Override
    public void onLocationSettingsAsked() {
        LocationHelper.getInstance(this).resolveSettings(resolutionStatus, this, 12);
    }

    @Override
    public void onLocationSettingsLoaded(
            final int status,
            @Nullable final Status resolution) {

        // Status 0 means OK, 1 means fixable with the given resolution, and any other value means
        // KO. Each case stores the current permission check with whether settings are usable.
        switch (status) {
            case 0:
                settingsState = LocationFragment.LOCATION_SETTINGS_OK;
                LocationHelper.getInstance(this).setLocationSettings(LocationHelper.getInstance(this).isLocationPermOK(), true);
                break;

            case 1:
                resolutionStatus = resolution;
                settingsState = LocationFragment.LOCATION_SETTINGS_NEED_SETTINGS;
                LocationHelper.getInstance(this).setLocationSettings(LocationHelper.getInstance(this).isLocationPermOK(), false);
                break;

            default:
                settingsState = LocationFragment.LOCATION_SETTINGS_KO;
                LocationHelper.getInstance(this).setLocationSettings(LocationHelper.getInstance(this).isLocationPermOK(), false);
                break;
        }

        if (mFragment != null) {
            mFragment.updateDisplay(settingsState, permissionState);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            unregisterReceiver(refreshReceiver);
        } catch (IllegalArgumentException e) {
        }
    }

    @Override
    public void onRequestPermissionsResult(
            final int requestCode,
            final String permissions[],
            final int[] grantResults) {

        // Only the first result is read. Null or empty arrays are ignored, and a value other than
        // granted or denied returns without updating.
        if (requestCode == 13 &&
                grantResults != null && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionState = LocationFragment.LOCATION_PERMS_OK;

                if (mFragment == null) {
                    return;
                }
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                permissionState = LocationFragment.LOCATION_PERMS_KO;

                if (mFragment == null) {
                    return;
                }
            } else {
                return;
            }

            mFragment.updateDisplay(settingsState, permissionState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceiver(refreshReceiver, new IntentFilter("refresh_location_activity"));

        // The check also runs from onStart, so a normal launch triggers it twice.
        LocationHelper.getInstance(this).areLocationSettingsOK(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Settings are assumed OK until the helper's callback reports otherwise.
        settingsState = LocationFragment.LOCATION_SETTINGS_OK;

        permissionState = (!LocationHelper.getInstance(this).isLocationPermOK() ?
                LocationFragment.LOCATION_PERMS_NEED_SETTINGS : LocationFragment.LOCATION_PERMS_OK);

        LocationHelper.getInstance(this).areLocationSettingsOK(this);
    }

    private void updateLocationDisplay() {
        // Reads the persisted toggle and pushes it to the fragment.
        boolean bLocation = InitIO.loadLocationEnabled(this);
        mFragment.setLocationDisplay(bLocation);
    }

    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateLocationDisplay();
        }
    };

    public void setLocationEnablerEnabled(boolean locationEnabled) {
        if (mFragment != null) {
            mFragment.setLocationEnablerEnabled(locationEnabled);
        }
    }

    private static Intent createIntent(
            final Context context) {

        // A null context yields a null intent, which startFromMenu treats as nothing to do.
        if (context == null) {
            return null;
        }

        return new Intent(context, LocationActivity.class);
    }

    public static void startFromMenu(final Context context) {
        Intent intent = createIntent(context);
        if (intent == null) {
            return;
        }

        context.startActivity(intent);
    }
}
