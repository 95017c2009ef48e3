/*
 * Writes parental-control configuration fields either to local storage alone or to a remote
 * configuration object followed by local storage, then announces each change with a broadcast.
 * Typed savers turn their value into text (JSON for lists, SlotUtils for planning) or pass a
 * boolean, and delegate to saveString or saveBoolean. Those either write Local and report success
 * at once, or run an AtomicNetworkTask that loads the configuration, puts the field, saves it and
 * then updates Local, reporting through OnSaveCompleteListener. Each path that reaches a listener
 * call then calls broadcastConfigurationEdited with the field name, whether the save succeeded or
 * not.
 */
package com.quavomex.android.lib.parentalcontrol.io.belmeVel;

import android.content.Context;
import android.content.Intent;

import com.android.arsnova.utils.stats.Slots;
import com.quavomex.android.lib.parentalcontrol.io.contracts.SaveContract;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.model.CustomConfiguration;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.model.CustomObject;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.tasks.AtomicNetworkTask;
import com.quavomex.android.lib.parentalcontrol.model.App;
import com.quavomex.android.lib.parentalcontrol.model.DeviceSetting;
import com.quavomex.android.lib.parentalcontrol.model.Location;
import com.quavomex.android.lib.parentalcontrol.model.Request;
import com.quavomex.android.lib.parentalcontrol.model.RequestedApp;
import com.quavomex.android.lib.parentalcontrol.model.RequestedWebsite;
import com.quavomex.android.lib.parentalcontrol.model.ScheduleRequest;
import com.quavomex.android.lib.parentalcontrol.model.Website;
import com.quavomex.android.lib.parentalcontrol.storage.Local;
import com.quavomex.android.lib.parentalcontrol.utils.Logger;
import com.quavomex.android.lib.parentalcontrol.utils.SlotUtils;

import java.util.List;

public class SaveIO implements SaveContract {

    /**
     * Shared instance, created lazily by getInstance. The public constructor allows other
     * instances too.
     */
    protected static SaveIO sMe;

    /**
     * Used for Local writes, configuration.save and sending broadcasts. Instances from getInstance
     * hold the application context.
     */
    protected final Context mContext;

    public SaveIO(Context context) {
        mContext = context;
    }

    /**
     * The extra carries only the field key, for example "pin", not the new value, so receivers
     * must read the value themselves, for instance through LoadIO.
     */
    private void broadcastConfigurationEdited(String field) {
        Intent intent = new Intent("com.quavomex.android.lib.parentalcontrol.io.contracts.SaveContract.CONFIGURATION_EDITED_ACTION");
        intent.putExtra("com.quavomex.android.lib.parentalcontrol.io.contracts.SaveContract.CONFIGURATION_EDITED_EXTRA_FIELD", field);

        mContext.sendBroadcast(intent);
    }

    /**
     * Returns null for a null context. Otherwise the first call creates the shared instance from
     * the application context, and later calls return it, ignoring their context.
     */
    public static SaveIO getInstance(Context context) {
        if (context == null) {
            return null;
        }

        if (sMe == null) {
            sMe = new SaveIO(context.getApplicationContext());
        }

        return sMe;
    }

    @Override
    public void saveAppList(String configurationId, List<App> apps, boolean remote, OnSaveCompleteListener listener) {
        if (apps == null) {
            return;
        }

        saveString(
                configurationId,
                "applist",
                App.saveListToJson(apps),
                remote,
                listener
        );
    }

    /**
     * When remote is false, the listener and the broadcast fire synchronously. When remote is
     * true, they fire later from the task callbacks. A null mContext returns without calling the
     * listener.
     */
    public void saveBoolean(final String configurationId, final String field, final boolean value, boolean remote, final OnSaveCompleteListener listener) {
        if (mContext == null) {
            return;
        }

        // The local write comes before onSuccess and the broadcast, so a listener or receiver that
        // reads the field at once sees the new value.
        if (!remote) {
            saveBooleanOffline(configurationId, field, value);

            if (listener != null) {
                listener.onSuccess();
            }

            broadcastConfigurationEdited(field);
        }

        if (remote) {
            // The remote save and the local update both run in doInBackground, and the local write
            // follows configuration.save. If load or save throws, Local keeps its old value.
            new AtomicNetworkTask<CustomObject>() {
                @Override
                public CustomObject doInBackground() {
                    // A null configuration skips both writes but still reaches onResult. The
                    // listener then hears onError, since nothing was stored.
                    CustomObject configuration = CustomConfiguration.load(configurationId);
                    if (configuration != null) {
                        configuration.put(field, value);
                        configuration.save(mContext);

                        //saving to local storage
                        saveBooleanOffline(configurationId, field, value);
                    }
                    // The configuration is returned only so onResult can tell success (non-null)
                    // from failure (null).
                    return configuration;
                }

                @Override
                public void onResult(CustomObject data) {
                    if (listener != null) {
                        if (data == null) {
                            listener.onError();
                        } else {
                            listener.onSuccess();
                        }
                    }

                    // Sent after the listener call whether data was null or not.
                    broadcastConfigurationEdited(field);
                }

                @Override
                public void onError(Throwable e) {
                    if (listener != null) {
                        listener.onError();
                    }

                    // Sent on failure too; the local copy then still holds its old value.
                    broadcastConfigurationEdited(field);
                }
            }.execute();
        }
    }

    /**
     * A null id is stored under "Configuration", the key LoadIO reads for a null id.
     */
    public void saveBooleanOffline(String configurationId, String field, boolean value) {
        Local.saveBoolean(mContext, configurationId == null ? "Configuration" : configurationId, field, value);
    }

    @Override
    public void saveDeviceName(String configurationId, String name, boolean remote, OnSaveCompleteListener listener) {
        if (name == null) {
            return;
        }

        saveString(
                configurationId,
                "device_name",
                name,
                remote,
                listener
        );
    }

    @Override
    public void saveDeviceSettings(String configurationId, List<DeviceSetting> settings, boolean remote, OnSaveCompleteListener listener) {
        if (settings == null) {
            return;
        }

        saveString(
                configurationId,
                "device_settings",
                DeviceSetting.saveListToJson(settings),
                remote,
                listener
        );
    }

    @Override
    public void saveEmail(String configurationId, String email, boolean remote, OnSaveCompleteListener listener) {
        if (email == null) {
            return;
        }

        saveString(
                configurationId,
                "email",
                email,
                remote,
                listener
        );
    }

    @Override
    public void saveFilteringEnabled(String configurationId, boolean filteringEnabled, boolean remote, OnSaveCompleteListener listener) {
        saveBoolean(
                configurationId,
                "filtering_enabled",
                filteringEnabled,
                remote,
                listener
        );
    }

    @Override
    public void saveLastLocations(String configurationId, List<Location> locations, boolean remote, OnSaveCompleteListener listener) {
        if (locations == null) {
            return;
        }

        saveString(
                configurationId,
                "last_locations",
                Location.saveListToJson(locations),
                remote,
                listener
        );
    }

    @Override
    public void saveLocationEnabled(String configurationId, boolean locationEnabled, boolean remote, OnSaveCompleteListener listener) {
        saveBoolean(
                configurationId,
                "location_enabled",
                locationEnabled,
                remote,
                listener
        );
    }

    @Override
    public void savePin(String configurationId, String pin, boolean remote, OnSaveCompleteListener listener) {
        if (pin == null) {
            return;
        }

        saveString(
                configurationId,
                "pin",
                pin,
                remote,
                listener
        );
    }

    @Override
    public void savePlanning(String configurationId, Slots slots, boolean remote, OnSaveCompleteListener listener) {
        if (slots == null) {
            return;
        }

        saveString(
                configurationId,
                "planning",
                SlotUtils.toString(slots),
                remote,
                listener
        );
    }

    @Override
    public void saveRequestedApps(String configurationId, List<RequestedApp> requestedApps, boolean remote, OnSaveCompleteListener listener) {
        if (requestedApps == null) {
            return;
        }

        saveString(
                configurationId,
                "requested_apps",
                RequestedApp.saveListToJson(requestedApps),
                remote,
                listener
        );
    }

    @Override
    public void saveRequestedWebsites(String configurationId, List<RequestedWebsite> requestedWebsites, boolean remote, OnSaveCompleteListener listener) {
        if (requestedWebsites == null) {
            return;
        }

        saveString(
                configurationId,
                "requested_websites",
                RequestedWebsite.saveListToJson(requestedWebsites),
                remote,
                listener
        );
    }

    @Override
    public void saveRequests(String configurationId, List<Request> requests, boolean remote, OnSaveCompleteListener listener) {
        if (requests == null) {
            return;
        }

        saveString(
                configurationId,
                "requests",
                Request.saveListToJson(requests),
                remote,
                listener
        );
    }

    @Override
    public void saveScheduleRequests(String configurationId, List<ScheduleRequest> scheduleRequests, boolean remote, OnSaveCompleteListener listener) {
        if (scheduleRequests == null) {
            return;
        }

        saveString(
                configurationId,
                "schedule_requests",
                ScheduleRequest.saveListToJson(scheduleRequests),
                remote,
                listener
        );
    }

    /**
     * Works like saveBoolean, but for text. value is not checked for null here; the typed savers
     * do that before calling.
     */
    public void saveString(final String configurationId, final String field, final String value, boolean remote, final OnSaveCompleteListener listener) {
        if (mContext == null) {
            return;
        }

        if (!remote) {
            saveStringOffline(configurationId, field, value);

            if (listener != null) {
                listener.onSuccess();
            }

            broadcastConfigurationEdited(field);
        }

        if (remote) {
            new AtomicNetworkTask<CustomObject>() {
                @Override
                public CustomObject doInBackground() {
                    // A null configuration stores nothing and leads to listener.onError in
                    // onResult. Any exception from load or save skips the local write.
                    CustomObject configuration = CustomConfiguration.load(configurationId);
                    if (configuration != null) {
                        configuration.put(field, value);
                        configuration.save(mContext);

                        //saving to local storage
                        saveStringOffline(configurationId, field, value);
                    }
                    return configuration;
                }

                @Override
                public void onResult(CustomObject data) {
                    if (listener != null) {
                        if (data == null) {
                            listener.onError();
                        } else {
                            listener.onSuccess();
                        }
                    }

                    broadcastConfigurationEdited(field);
                }

                @Override
                public void onError(Throwable e) {
                    // Unlike saveBoolean, a failure here is also printed and written through
                    // Logger before the listener hears about it.
                    e.printStackTrace();
                    Logger.log("Easy to find: " + e.getMessage());

                    if (listener != null) {
                        listener.onError();
                    }

                    // Sent on failure too; the local copy then still holds its old value.
                    broadcastConfigurationEdited(field);
                }
            }.execute();
        }
    }

    /**
     * A null id is stored under "Configuration", matching LoadIO.loadStringOffline.
     */
    public void saveStringOffline(String configurationId, String field, String value) {
        Local.saveString(mContext, configurationId == null ? "Configuration" : configurationId, field, value);
    }

    @Override
    public void saveWebsites(String configurationId, List<Website> websites, boolean remote, OnSaveCompleteListener listener) {
        if (websites == null) {
            return;
        }

        saveString(
                configurationId,
                "websites",
                Website.saveListToJson(websites),
                remote,
                listener
        );
    }
}
