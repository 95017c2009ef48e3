package com.quavomex.android.lib.parentalcontrol.io.pdlpTv;

import android.content.Context;
import android.content.Intent;

import com.android.arsnova.utils.stats.Slots;
import com.quavomex.android.lib.parentalcontrol.io.contracts.SaveContract;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomConfiguration;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomException;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomInstallation;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomObject;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomUser;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.tasks.AtomicNetworkTask;
import com.quavomex.android.lib.parentalcontrol.model.App;
import com.quavomex.android.lib.parentalcontrol.model.DeviceSetting;
import com.quavomex.android.lib.parentalcontrol.model.Location;
import com.quavomex.android.lib.parentalcontrol.model.Request;
import com.quavomex.android.lib.parentalcontrol.model.RequestedApp;
import com.quavomex.android.lib.parentalcontrol.model.RequestedWebsite;
import com.quavomex.android.lib.parentalcontrol.model.ScheduleRequest;
import com.quavomex.android.lib.parentalcontrol.model.Website;
import com.quavomex.android.lib.parentalcontrol.storage.Local;
import com.quavomex.android.lib.parentalcontrol.storage.Protocol;
import com.quavomex.android.lib.parentalcontrol.utils.Logger;
import com.quavomex.android.lib.parentalcontrol.utils.SlotUtils;

import java.util.List;
import java.util.Map;

/**
 * Writes configuration fields either to local storage only, or to the remote CustomConfiguration
 * and then locally. Every call that gets past its null checks broadcasts the edited field name.
 * Local copies are the SharedPreferences file named after the configuration id ("Configuration"
 * for a null id), the ones LoadIO reads.
 */
public class SaveIO implements SaveContract {

    protected static SaveIO sMe;

    protected final Context mContext;

    public SaveIO(Context context) {
        mContext = context;
    }

    /**
     * Carries only the field name, not the new value, so receivers must reload the field
     * themselves.
     */
    private void broadcastConfigurationEdited(String field) {
        Intent intent = new Intent("com.quavomex.android.lib.parentalcontrol.io.contracts.SaveContract.CONFIGURATION_EDITED_ACTION");
        intent.putExtra("com.quavomex.android.lib.parentalcontrol.io.contracts.SaveContract.CONFIGURATION_EDITED_EXTRA_FIELD", field);

        mContext.sendBroadcast(intent);
    }

    /**
     * Returns null for a null context. The first caller's application context is kept for the
     * lifetime of the shared instance.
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
        // A null list returns before saveString, so there is no listener callback and no
        // broadcast. The other list and string savers behave the same way.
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
     * Offline saves report onSuccess synchronously. Remote saves report from the background task.
     */
    public void saveBoolean(final String configurationId, final String field, final boolean value, boolean remote, final OnSaveCompleteListener listener) {
        if (mContext == null) {
            return;
        }

        if (!remote) {
            saveBooleanOffline(configurationId, field, value);

            if (listener != null) {
                listener.onSuccess();
            }

            broadcastConfigurationEdited(field);
        }

        if (remote) {
            new AtomicNetworkTask<CustomObject>() {
                @Override
                public CustomObject doInBackground() throws CustomException {
                    // load throws when the configuration cannot be fetched, which reaches onError.
                    CustomObject configuration = CustomConfiguration.load(configurationId);
                    if (configuration != null) {
                        configuration.put(field, value);
                        // Local storage is written only after this call. If save throws, the local
                        // copy keeps its old value and onError is reported.
                        configuration.save(mContext);

                        //saving to local storage
                        saveBooleanOffline(configurationId, field, value);
                    }
                    return configuration;
                }

                @Override
                public void onResult(CustomObject data) {
                    if (listener != null) {
                        listener.onSuccess();
                    }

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
     * Same flow as saveBoolean, for strings. value may be null here, since only the typed savers
     * reject null.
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
                public CustomObject doInBackground() throws CustomException {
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
                        listener.onSuccess();
                    }

                    broadcastConfigurationEdited(field);
                }

                @Override
                public void onError(Throwable e) {
                    // The exception is logged before the listener is told, so the failure is
                    // recorded even when no listener is given.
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
     * Uses the same null-id-to-"Configuration" key as LoadIO, so offline saves and loads line up.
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

    public void saveBirthday(String configurationId, String birthday, boolean remote, OnSaveCompleteListener listener) {
        if (birthday == null) {
            return;
        }

        saveString(
                configurationId,
                "birthday",
                birthday,
                remote,
                listener
        );
    }

    /**
     * Always sent to the server (callers send it once per child), then kept locally.
     */
    public void saveCanCall(String configurationId, boolean canCall, OnSaveCompleteListener listener) {
        saveBoolean(
                configurationId,
                "has_phone_call",
                canCall,
                true,
                listener
        );
    }

    /**
     * Stored as text, since LoadIO.loadFilteringStatus parses it with Integer.parseInt.
     */
    public void saveFilteringStatus(String configurationId, int filteringStatus, boolean remote, OnSaveCompleteListener listener) {
        saveString(
                configurationId,
                "filtering_status",
                String.valueOf(filteringStatus),
                remote,
                listener
        );
    }

    public void saveName(String configurationId, String name, boolean remote, OnSaveCompleteListener listener) {
        if (name == null) {
            return;
        }

        saveString(
                configurationId,
                "name",
                name,
                remote,
                listener
        );
    }

    public void saveNewAppsEnabled(String configurationId, boolean newAppsEnabled, boolean remote, OnSaveCompleteListener listener) {
        saveBoolean(
                configurationId,
                "new_apps_enabled",
                newAppsEnabled,
                remote,
                listener
        );
    }

    public void saveSecureSpace(String configurationId, boolean secureSpace, boolean remote, OnSaveCompleteListener listener) {
        saveBoolean(
                configurationId,
                "secure_space",
                secureSpace,
                remote,
                listener
        );
    }

    /**
     * Called for the user of the running session (sessionUserId); the list is saved as by the
     * four-argument form.
     */
    public void saveAppList(String configurationId, List<App> apps, String sessionUserId, boolean remote, OnSaveCompleteListener listener) {
        saveAppList(configurationId, apps, remote, listener);
    }

    /**
     * Removes the configuration: its local copy at once, then the server record in the background.
     */
    public void delete(final String configurationId, final OnSaveCompleteListener listener) {
        if (mContext == null || configurationId == null) {
            return;
        }

        mContext.getSharedPreferences(configurationId, Context.MODE_PRIVATE).edit().clear().commit();

        new AtomicNetworkTask<Boolean>() {
            @Override
            public Boolean doInBackground() throws CustomException {
                new CustomConfiguration(configurationId).delete(mContext);
                return true;
            }

            @Override
            public void onResult(Boolean data) {
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onError(Throwable e) {
                Logger.log("delete configuration: " + e.getMessage());
                if (listener != null) {
                    listener.onError();
                }
            }
        }.execute();
    }

    /**
     * Creates on the server the configuration whose fields were staged locally under localId
     * (e.g. "USER_CREATION"), paired with this installation and owned by the signed-in user. On
     * success the fields are copied locally under the new id, the staging copy is cleared and the
     * server's object (with its "id") is passed to onSuccessWithRes.
     */
    public void firstSave(final String localId, final OnSaveCompleteWithResListener listener) {
        if (mContext == null) {
            return;
        }

        final String localStore = localId == null ? "Configuration" : localId;
        final CustomConfiguration configuration = new CustomConfiguration();
        configuration.addInstallation(CustomInstallation.getCurrentInstallation(mContext));
        CustomUser user = UserIO.getInstance(mContext).getUser();
        if (user != null && user.get("user_exe_id") != null) {
            configuration.setExeId(user.get("user_exe_id").toString());
        }

        for (Map.Entry<String, Integer> entry : Protocol.FIELDS_CONFIGURATION.entrySet()) {
            switch (entry.getValue()) {
                case Protocol.TYPE_STRING:
                    String s = Local.loadString(mContext, localStore, entry.getKey());
                    if (s != null) {
                        configuration.put(entry.getKey(), s);
                    }
                    break;
                case Protocol.TYPE_BOOLEAN:
                    configuration.put(entry.getKey(), Local.loadBoolean(mContext, localStore, entry.getKey()));
                    break;
            }
        }

        configuration.createInBackground(mContext, new CustomObject.CustomCallback() {
            @Override
            public void done(CustomObject object, CustomException e) {
                if (e == null && object != null && object.getId() != null) {
                    String id = object.getId();
                    for (Map.Entry<String, Integer> entry : Protocol.FIELDS_CONFIGURATION.entrySet()) {
                        Object value = configuration.get(entry.getKey());
                        if (value == null) {
                            continue;
                        }
                        switch (entry.getValue()) {
                            case Protocol.TYPE_STRING:
                                Local.saveString(mContext, id, entry.getKey(), (String) value);
                                break;
                            case Protocol.TYPE_BOOLEAN:
                                Local.saveBoolean(mContext, id, entry.getKey(), (boolean) value);
                                break;
                        }
                    }
                    mContext.getSharedPreferences(localStore, Context.MODE_PRIVATE).edit().clear().commit();

                    if (listener != null) {
                        listener.onSuccessWithRes(object);
                    }
                } else {
                    Logger.log("first save failed: " + (e != null ? e.getMessage() : "no id"));
                    if (listener != null) {
                        listener.onError();
                    }
                }
            }
        });
    }
}
