package com.quavomex.android.lib.parentalcontrol.io.contracts;

import com.android.arsnova.utils.stats.Slots;
import com.quavomex.android.lib.parentalcontrol.model.App;
import com.quavomex.android.lib.parentalcontrol.model.DeviceSetting;
import com.quavomex.android.lib.parentalcontrol.model.Location;
import com.quavomex.android.lib.parentalcontrol.model.Request;
import com.quavomex.android.lib.parentalcontrol.model.RequestedApp;
import com.quavomex.android.lib.parentalcontrol.model.RequestedWebsite;
import com.quavomex.android.lib.parentalcontrol.model.ScheduleRequest;
import com.quavomex.android.lib.parentalcontrol.model.Website;

import java.util.List;
import java.util.Map;

/**
 * Reads the fields of a child configuration. configurationId is the configuration id (null means
 * the local "Configuration" store); remote true fetches from the server first, false reads the
 * local copy only.
 */
public interface LoadContract {

    void loadAppList(String configurationId, boolean remote, AppListLoadedListener listener);

    void loadDeviceName(String configurationId, boolean remote, DeviceNameLoadedListener listener);

    void loadDeviceSettings(String configurationId, boolean remote, DeviceSettingsLoadedListener listener);

    void loadEmail(String configurationId, boolean remote, EmailLoadedListener listener);

    void loadEverything(String configurationId, boolean remote, OnEverythingLoadedListener listener);

    void loadFilteringEnabled(String configurationId, boolean remote, FilteringEnabledLoadedListener listener);

    void loadLastLocations(String configurationId, boolean remote, LastLocationsLoadedListener listener);

    void loadLocationEnabled(String configurationId, boolean remote, LocationEnabledLoadedListener listener);

    void loadPin(String configurationId, boolean remote, PinLoadedListener listener);

    void loadPlanning(String configurationId, boolean remote, PlanningLoadedListener listener);

    void loadRequestedApps(String configurationId, boolean remote, RequestedAppsLoadedListener listener);

    void loadRequestedWebsites(String configurationId, boolean remote, RequestedWebsitesLoadedListener listener);

    void loadRequests(String configurationId, boolean remote, RequestsLoadedListener listener);

    void loadScheduleRequests(String configurationId, boolean remote, ScheduleRequestsLoadedListener listener);

    void loadWebsites(String configurationId, boolean remote, WebsitesLoadedListener listener);

    interface AppListLoadedListener {
        void onAppListLoaded(List<App> apps);
    }

    interface ChildPinLoadedListener {
        void onChildPinLoaded(String pin);
    }

    interface DeviceNameLoadedListener {
        void onDeviceNameLoaded(String name);
    }

    interface DeviceSettingsLoadedListener {
        void onDeviceSettingsLoaded(List<DeviceSetting> settings);
    }

    interface EmailLoadedListener {
        void onEmailLoaded(String email);
    }

    interface FilteringEnabledLoadedListener {
        void onFilteringEnabledLoaded(boolean filteringEnabled);
    }

    interface LastLocationsLoadedListener {
        void onLastLocationsLoaded(List<Location> locations);
    }

    interface LocationEnabledLoadedListener {
        void onLocationEnabledLoaded(boolean locationEnabled);
    }

    interface NewAppsEnabledLoadedListener {
        void onNewAppsEnabledLoadedListener(boolean value);
    }

    /**
     * Values are keyed by field name (Protocol.FIELDS_CONFIGURATION): String or Boolean.
     */
    interface OnEverythingLoadedListener {
        void everythingIsLoaded(Map<String, Object> everything);
    }

    interface PinLoadedListener {
        void onPinLoaded(String pin);
    }

    interface PlanningLoadedListener {
        void onPlanningLoaded(Slots slots);
    }

    interface RequestedAppsLoadedListener {
        void onRequestedAppsLoaded(List<RequestedApp> requestedApps);
    }

    interface RequestedWebsitesLoadedListener {
        void onRequestedWebsitesLoaded(List<RequestedWebsite> requestedWebsites);
    }

    interface RequestsLoadedListener {
        void onRequestsLoaded(List<Request> requests);
    }

    interface ScheduleRequestsLoadedListener {
        void onScheduleRequestsLoaded(List<ScheduleRequest> scheduleRequests);
    }

    interface WebsitesLoadedListener {
        void onWebsitesLoaded(List<Website> websites);
    }
}
