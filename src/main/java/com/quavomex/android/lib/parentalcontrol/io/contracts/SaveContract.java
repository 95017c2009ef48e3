package com.quavomex.android.lib.parentalcontrol.io.contracts;

import com.android.arsnova.utils.stats.Slots;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomObject;
import com.quavomex.android.lib.parentalcontrol.model.App;
import com.quavomex.android.lib.parentalcontrol.model.DeviceSetting;
import com.quavomex.android.lib.parentalcontrol.model.Location;
import com.quavomex.android.lib.parentalcontrol.model.Request;
import com.quavomex.android.lib.parentalcontrol.model.RequestedApp;
import com.quavomex.android.lib.parentalcontrol.model.RequestedWebsite;
import com.quavomex.android.lib.parentalcontrol.model.ScheduleRequest;
import com.quavomex.android.lib.parentalcontrol.model.Website;

import java.util.List;

/**
 * Writes the fields of a child configuration, locally only (remote false) or to the server and
 * then locally (remote true).
 */
public interface SaveContract {

    void saveAppList(String configurationId, List<App> apps, boolean remote, OnSaveCompleteListener listener);

    void saveDeviceName(String configurationId, String name, boolean remote, OnSaveCompleteListener listener);

    void saveDeviceSettings(String configurationId, List<DeviceSetting> settings, boolean remote, OnSaveCompleteListener listener);

    void saveEmail(String configurationId, String email, boolean remote, OnSaveCompleteListener listener);

    void saveFilteringEnabled(String configurationId, boolean filteringEnabled, boolean remote, OnSaveCompleteListener listener);

    void saveLastLocations(String configurationId, List<Location> locations, boolean remote, OnSaveCompleteListener listener);

    void saveLocationEnabled(String configurationId, boolean locationEnabled, boolean remote, OnSaveCompleteListener listener);

    void savePin(String configurationId, String pin, boolean remote, OnSaveCompleteListener listener);

    void savePlanning(String configurationId, Slots slots, boolean remote, OnSaveCompleteListener listener);

    void saveRequestedApps(String configurationId, List<RequestedApp> requestedApps, boolean remote, OnSaveCompleteListener listener);

    void saveRequestedWebsites(String configurationId, List<RequestedWebsite> requestedWebsites, boolean remote, OnSaveCompleteListener listener);

    void saveRequests(String configurationId, List<Request> requests, boolean remote, OnSaveCompleteListener listener);

    void saveScheduleRequests(String configurationId, List<ScheduleRequest> scheduleRequests, boolean remote, OnSaveCompleteListener listener);

    void saveWebsites(String configurationId, List<Website> websites, boolean remote, OnSaveCompleteListener listener);

    interface OnSaveCompleteListener {
        void onSuccess();

        void onError();
    }

    /**
     * For a save that creates a record: the server's copy (with its "id") comes in
     * onSuccessWithRes.
     */
    interface OnSaveCompleteWithResListener {
        void onSuccess();

        void onError();

        void onSuccessWithRes(CustomObject res);
    }
}
