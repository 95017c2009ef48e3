package com.evberel.android.app.utils;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.InitIO;
import com.quavomex.android.lib.parentalcontrol.model.DeviceSetting;
import com.quavomex.android.lib.parentalcontrol.model.Location;
import com.quavomex.android.lib.parentalcontrol.storage.Local;
import com.quavomex.android.lib.parentalcontrol.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Location of the device, from Android's location manager: recurring fixes saved to the
 * installation, and the state of the location permission and settings.
 */
public class LocationHelper implements LocationListener {

    /**
     * Time between two fixes, 15 minutes.
     */
    private static final long UPDATE_INTERVAL_MILLIS = 15 * 60 * 1000L;

    private static final String LOCATION_STORE = "com.evberel.android.app.utils.LocationHelper";
    private static final String LAST_LOCATIONS_KEY = "com.evberel.android.app.utils.LocationHelper.LAST_LOCATIONS";

    private static LocationHelper sMe = null;

    private final Context mContext;
    private boolean mRequesting = false;

    /**
     * Result of areLocationSettingsOK: status 0 when a location provider is on, 1 when the user
     * can switch one on (resolution then opens the location settings), anything else otherwise.
     */
    public interface LocationSettingsLoaded {
        void onLocationSettingsLoaded(int status, @Nullable Status resolution);
    }

    public static LocationHelper getInstance(Context context) {
        if (sMe == null) {
            sMe = new LocationHelper(context);
        }
        return sMe;
    }

    private LocationHelper(Context context) {
        mContext = (context.getApplicationContext() != null) ? context.getApplicationContext() : context;
    }

    private LocationManager getLocationManager() {
        return (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean isLocationPermOK() {
        return ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public void resolvePermission(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                requestCode);
    }

    public void areLocationSettingsOK(LocationSettingsLoaded listener) {
        if (listener == null) {
            return;
        }
        LocationManager locationManager = getLocationManager();
        if (locationManager == null) {
            listener.onLocationSettingsLoaded(2, null);
            return;
        }
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            listener.onLocationSettingsLoaded(0, null);
            return;
        }
        Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        if (settingsIntent.resolveActivity(mContext.getPackageManager()) == null) {
            listener.onLocationSettingsLoaded(2, null);
            return;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, settingsIntent, 0);
        listener.onLocationSettingsLoaded(1, new Status(CommonStatusCodes.RESOLUTION_REQUIRED, null, pendingIntent));
    }

    /**
     * Opens what the status resolves to (the location settings), or the location settings
     * themselves when there is no resolution.
     */
    public void resolveSettings(@Nullable Status status, Activity activity, int requestCode) {
        if (activity == null) {
            return;
        }
        try {
            if (status != null && status.hasResolution()) {
                status.startResolutionForResult(activity, requestCode);
            } else {
                activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
            }
        } catch (IntentSender.SendIntentException | android.content.ActivityNotFoundException e) {
            Logger.log("can't open location settings");
        }
    }

    /**
     * Records the state of the permission and of the settings in the installation's device
     * settings, for the parent to see.
     */
    public void setLocationSettings(boolean permOK, boolean settingsOK) {
        List<DeviceSetting> settings = InitIO.loadDeviceSettings(mContext);
        settings = DeviceSetting.setLocationPermSetting(settings, permOK);
        settings = DeviceSetting.setLocationSetting(settings, settingsOK);
        InitIO.saveDeviceSettings(mContext, settings);
    }

    @SuppressWarnings("MissingPermission")
    public void startRecurringRequest() {
        if (mRequesting || !isLocationPermOK()) {
            return;
        }
        LocationManager locationManager = getLocationManager();
        if (locationManager == null) {
            return;
        }
        try {
            for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, UPDATE_INTERVAL_MILLIS, 0, this, Looper.getMainLooper());
                    mRequesting = true;
                }
            }
        } catch (SecurityException | IllegalArgumentException e) {
            Logger.log("can't request location");
        }
    }

    public void stopRecurringRequest() {
        LocationManager locationManager = getLocationManager();
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        mRequesting = false;
    }

    /**
     * Adds the fix to the last locations (newest first, at most 50) and saves them to the
     * installation.
     */
    @Override
    public void onLocationChanged(android.location.Location fix) {
        if (fix == null) {
            return;
        }
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(fix.getTime()));
        Location location = new Location(fix.getTime() / 1000L, fix.getLatitude(), fix.getLongitude(), date, "");

        List<Location> locations = null;
        String stored = Local.loadString(mContext, LOCATION_STORE, LAST_LOCATIONS_KEY);
        if (stored != null && !stored.isEmpty()) {
            locations = Location.loadListFromJson(stored);
        }
        locations = Location.addLocation(locations, location);
        Local.saveString(mContext, LOCATION_STORE, LAST_LOCATIONS_KEY, Location.saveListToJson(locations));

        InitIO.saveLastLocation(mContext, locations);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
