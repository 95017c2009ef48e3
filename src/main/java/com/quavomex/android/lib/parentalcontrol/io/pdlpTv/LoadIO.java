/*
 * Most typed loaders pick a fixed key, call loadString or loadBoolean, and convert the raw value
 * (a JSON list, an integer, a slot planning or a pass-through) before calling their listener.
 * Local values live in a store named by the object id, or "Configuration" when the id is null.
 * loadString and loadBoolean write a fetched value into that same store, so later offline reads
 * return it. Remote string loads also broadcast the key when the fetch completes. loadEverything
 * covers every field in Protocol.FIELDS_CONFIGURATION at once, and getInstance shares one instance
 * built on the application context.
 */
package com.quavomex.android.lib.parentalcontrol.io.pdlpTv;

import android.content.Context;
import android.content.Intent;

import com.android.arsnova.utils.stats.SlotItem;
import com.android.arsnova.utils.stats.Slots;
import com.quavomex.android.lib.parentalcontrol.io.contracts.LoadContract;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomConfiguration;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomException;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomObject;
import com.quavomex.android.lib.parentalcontrol.model.App;
import com.quavomex.android.lib.parentalcontrol.model.Contact;
import com.quavomex.android.lib.parentalcontrol.model.DeviceSetting;
import com.quavomex.android.lib.parentalcontrol.model.Location;
import com.quavomex.android.lib.parentalcontrol.model.Request;
import com.quavomex.android.lib.parentalcontrol.model.RequestedApp;
import com.quavomex.android.lib.parentalcontrol.model.RequestedWebsite;
import com.quavomex.android.lib.parentalcontrol.model.ScheduleRequest;
import com.quavomex.android.lib.parentalcontrol.model.Website;
import com.quavomex.android.lib.parentalcontrol.storage.Local;
import com.quavomex.android.lib.parentalcontrol.storage.Protocol;
import com.quavomex.android.lib.parentalcontrol.utils.SlotUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads configuration values from local storage, or with remote true fetches
 * CustomConfiguration first and falls back to the local copy.
 */
public class LoadIO implements LoadContract {
    public interface PriorityNumbersLoadedListener {
        void onPriorityNumbersLoad(final List<Contact> priorityNumbers);
    }

    /**
     * Raw-value callback that each string-keyed loader wraps before converting the content for its
     * own listener.
     */
    public interface OnStringLoadedListener {
        void onStringLoaded(String content);
    }

    public interface OnBooleanLoadedListener {
        void onBooleanLoaded(boolean value);
    }

    public interface FilteringStatusLoadedListener {
        void onFilteringStatusLoaded(int status);
    }

    /**
     * Action sent after each remote string load finishes, whether the value came from the fetch or
     * from the local fallback; the extra under BROADCAST_CONFIGURATION_LOAD_KEY names the loaded
     * key, e.g. "pin". Offline loads, boolean loads and loadEverything send nothing.
     */
    public static final String BROADCAST_CONFIGURATION_LOAD = LoadIO.class.getCanonicalName() + ".BROADCAST_CONFIGURATION_LOAD";
    public static final String BROADCAST_CONFIGURATION_LOAD_KEY = LoadIO.class.getCanonicalName() + ".BROADCAST_CONFIGURATION_LOAD_KEY";

    protected static LoadIO sMe;

    /**
     * A null context gives null even after the instance exists. The first non-null call builds the
     * instance on the application context, which outlives any single activity; later calls ignore
     * their context and return that same instance.
     */
    public static LoadIO getInstance(Context context) {
        if (context == null)
            return null;
        if (sMe == null)
            sMe = new LoadIO(context.getApplicationContext());
        return sMe;
    }

    protected final Context mContext;

    /**
     * With a null context, the loadString, loadBoolean and loadEverything paths return without
     * calling any listener.
     */
    public LoadIO(Context context) {
        mContext = context;
    }

    @Override
    public void loadAppList(String objectId, boolean remote, AppListLoadedListener listener) {
        // Goes through AppListCallback, which parses the JSON in an AsyncTask and splits semicolon
        // names before the listener sees the list; loadAppListOffline does the same work
        // synchronously.
        final AppListCallback callback = new AppListCallback(this, listener);
        loadString(objectId, remote, "applist", callback);
    }

    /**
     * Runs on the caller's thread; a parse that yields null is returned as null without expansion.
     */
    public List<App> loadAppListOffline(String objectId) {
        final List<App> appList = App.loadListFromJson(loadStringOffline(objectId, "applist"));
        final List<App> applications = new ArrayList<>();
        if (appList != null) {
            for (App application : appList) {
                // split(";", -1)[1] is the text after the first semicolon up to any second one, so
                // "Video;Kids" gives "Kids". New entries keep the package and the allowed,
                // critical and browser values, and they are gathered separately and appended after
                // the loop because adding to appList while iterating it would throw
                // ConcurrentModificationException.
                if (application.getName() != null && application.getName().contains(";")) {
                    application.setSubApp(true);
                    applications.add(new App(application.getPackageName(), application.getName().split(";", -1)[1], application.isAllowed(), false, application.isCritical(),application.isBrowser()));
                }
            }
            appList.addAll(applications);
        }
        return appList;
    }

    public void loadBoolean(String configurationId, boolean remote, final String key, final OnBooleanLoadedListener listener) {
        // A key with nothing stored reads as false.
        loadBoolean(configurationId, remote, key, false, listener);
    }

    /**
     * With remote false the listener is called synchronously. Otherwise it is called from
     * the fetch callback, with the remote value only when the fetch succeeded and the key is
     * present; else the stored value or defaultValue.
     */
    public void loadBoolean(final String configurationId, boolean remote, final String key, final boolean defaultValue, final OnBooleanLoadedListener listener) {
        if (mContext == null || listener == null)
            return;
        if (!remote) {
            listener.onBooleanLoaded(loadBooleanOffline(configurationId, key, defaultValue));
        } else {

            CustomConfiguration.loadInBackground(configurationId, new CustomObject.CustomCallback() {
                @Override
                public void done(CustomObject object, CustomException e) {
                    final boolean result;
                    // The cast unboxes the fetched value, so a value there that is not a Boolean
                    // throws ClassCastException instead of falling back.
                    if (e == null && object != null && object.get(key) != null) {
                        result = (boolean) object.get(key);
                        // Saved under the same store name that loadBooleanOffline reads, so the
                        // next offline read returns this value.
                        Local.saveBoolean(mContext, configurationId == null ? "Configuration" : configurationId, key, result);
                    } else {
                        result = loadBooleanOffline(configurationId, key, defaultValue);
                    }
                    listener.onBooleanLoaded(result);
                }
            });

        }
    }

    public boolean loadBooleanOffline(String configurationId, String key) {
        return loadBooleanOffline(configurationId, key, false);
    }

    public boolean loadBooleanOffline(String configurationId, String key, boolean defaultValue) {
        // A null configuration id maps to the shared "Configuration" store; loadStringOffline and
        // the remote save paths in loadString and loadBoolean use the same mapping.
        return Local.loadBoolean(mContext, configurationId == null ? "Configuration" : configurationId, key, defaultValue);
    }

    public void loadChildPin(String configurationId, boolean remote, LoadContract.ChildPinLoadedListener listener) {
        if (listener != null)
            listener.onChildPinLoaded("1234");
    }

    @Override
    public void loadDeviceName(String configurationId, boolean remote, final DeviceNameLoadedListener listener) {
        // The null check sits inside the wrapper because loadString only rejects a null wrapper,
        // which never happens here. With remote true and no listener, the fetch and local save
        // still run.
        loadString(configurationId, remote, "device_name", new OnStringLoadedListener() {
            @Override
            public void onStringLoaded(String content) {
                if (listener != null)
                    listener.onDeviceNameLoaded(content);
            }
        });
    }

    @Override
    public void loadDeviceSettings(String configurationId, boolean remote, final DeviceSettingsLoadedListener listener) {
        loadString(configurationId, remote, "device_settings", new OnStringLoadedListener() {
            @Override
            public void onStringLoaded(String content) {
                if (listener != null) {
                    // Parsing runs on whichever thread delivers the string: the caller's for
                    // offline loads, the fetch callback's for remote ones.
                    List<DeviceSetting> settings = DeviceSetting.loadListFromJson(content);
                    listener.onDeviceSettingsLoaded(settings);
                }
            }
        });
    }

    @Override
    public void loadEmail(String configurationId, boolean remote, final EmailLoadedListener listener) {
        loadString(configurationId, remote, "email", new OnStringLoadedListener() {
            @Override
            public void onStringLoaded(String content) {
                if (listener != null)
                    listener.onEmailLoaded(content);
            }
        });
    }

    @Override
    public void loadEverything(final String objectId, boolean remote, final OnEverythingLoadedListener callback) {
        if (mContext == null)
            return;
        // A key is added only when a value is found, so a string field with nothing stored is
        // absent from the map rather than mapped to null.
        final Map<String, Object> everything = new HashMap<>();
        if (remote) {

            CustomConfiguration.loadInBackground(objectId, new CustomObject.CustomCallback() {
                @Override
                public void done(CustomObject object, CustomException e) {
                    if (e == null && object != null) {
                        // Each fetched field is written back through SaveIO as the type Protocol
                        // declares for it, and a value of the wrong type makes the cast throw. A
                        // field with any other type code still enters the map but is not saved.
                        for (Map.Entry<String, Integer> field : Protocol.FIELDS_CONFIGURATION.entrySet()) {
                            Object value = object.get(field.getKey());
                            if (value == null)
                                continue;
                            everything.put(field.getKey(), value);
                            // Field type: 0 is a string, 1 is a boolean
                            switch (field.getValue()) {
                                case Protocol.TYPE_STRING:
                                    SaveIO.getInstance(mContext).saveString(objectId, field.getKey(), (String) value, false, null);
                                    break;
                                case Protocol.TYPE_BOOLEAN:
                                    SaveIO.getInstance(mContext).saveBoolean(objectId, field.getKey(), (boolean) value, false, null);
                                    break;
                            }
                        }
                    }
                    // Runs whether or not the fetch succeeded and reads every field not yet in the
                    // map from local storage. When the fetch fails, all fields come from storage;
                    // when it lacks only "pin", just that one does. Boolean fields are always
                    // added, defaulting to false, and string fields only when a value is stored.
                    for (Map.Entry<String, Integer> field : Protocol.FIELDS_CONFIGURATION.entrySet()) {
                        if (everything.containsKey(field.getKey()))
                            continue;
                        switch (field.getValue()) {
                            case Protocol.TYPE_STRING:
                                String stringValue = loadStringOffline(objectId, field.getKey());
                                if (stringValue != null)
                                    everything.put(field.getKey(), stringValue);
                                break;
                            case Protocol.TYPE_BOOLEAN:
                                everything.put(field.getKey(), loadBooleanOffline(objectId, field.getKey()));
                                break;
                        }
                    }
                    if (callback != null)
                        callback.everythingIsLoaded(everything);
                }
            });

        } else {

            // The offline path runs synchronously, so the callback fires before loadEverything
            // returns.
            String stringValue;
            boolean boolValue;
            for (Map.Entry<String, Integer> field : Protocol.FIELDS_CONFIGURATION.entrySet()) {
                Object value = null;
                switch (field.getValue()) {
                    case Protocol.TYPE_STRING:
                        stringValue = loadStringOffline(objectId, field.getKey());
                        value = stringValue;
                        break;
                    case Protocol.TYPE_BOOLEAN:
                        boolValue = loadBooleanOffline(objectId, field.getKey());
                        value = boolValue;
                        break;
                }
                // A boxed boolean is never null, so boolean fields are always present; any other
                // type code leaves value null and the field is left out.
                if (value != null)
                    everything.put(field.getKey(), value);
            }
            if (callback != null)
                callback.everythingIsLoaded(everything);

        }
    }

    @Override
    public void loadFilteringEnabled(String objectId, final boolean remote, final FilteringEnabledLoadedListener listener) {
        // Relies on the four-argument loadBoolean default, so a missing key reports false.
        loadBoolean(objectId, remote, "filtering_enabled", new OnBooleanLoadedListener() {
            @Override
            public void onBooleanLoaded(boolean content) {
                if (listener != null)
                    listener.onFilteringEnabledLoaded(content);
            }
        });
    }

    /**
     * Nothing stored gives 0, as the other readers of "filtering_status" take it; text that is not
     * numeric throws NumberFormatException.
     */
    public void loadFilteringStatus(String objectId, final boolean remote, final FilteringStatusLoadedListener listener) {
        loadString(objectId, remote, "filtering_status", new OnStringLoadedListener() {
            @Override
            public void onStringLoaded(String content) {
                if (listener != null)
                    listener.onFilteringStatusLoaded(content == null ? 0 : Integer.parseInt(content));
            }
        });
    }

    /**
     * Reads "full_setting" but reports through NewAppsEnabledLoadedListener's callback, as
     * loadYoutubeSafeSearch also does; it gives false when nothing is stored.
     */
    public void loadIsFullSettings(String configurationId, boolean remote, final NewAppsEnabledLoadedListener listener) {
        loadBoolean(configurationId, remote, "full_setting", new OnBooleanLoadedListener() {
            @Override
            public void onBooleanLoaded(boolean content) {
                if (listener != null)
                    listener.onNewAppsEnabledLoadedListener(content);
            }
        });
    }

    /**
     * Synchronous counterpart that reads the same key and gives false when nothing is stored.
     */
    public boolean loadIsFullSettingsOffline(String configurationId) {
        return loadBooleanOffline(configurationId, "full_setting");
    }

    @Override
    public void loadLastLocations(String objectId, boolean remote, final LastLocationsLoadedListener listener) {
        loadString(objectId, remote, "last_locations", new OnStringLoadedListener() {
            @Override
            public void onStringLoaded(String content) {
                if (listener != null) {
                    List<Location> locations = Location.loadListFromJson(content);
                    listener.onLastLocationsLoaded(locations);
                }
            }
        });
    }

    @Override
    public void loadLocationEnabled(String objectId, boolean remote, final LocationEnabledLoadedListener listener) {
        loadBoolean(objectId, remote, "location_enabled", new OnBooleanLoadedListener() {
            @Override
            public void onBooleanLoaded(boolean content) {
                if (listener != null)
                    listener.onLocationEnabledLoaded(content);
            }
        });
    }

    public void loadNewAppsEnabled(String objectId, final boolean remote, final NewAppsEnabledLoadedListener listener) {
        loadBoolean(objectId, remote, "new_apps_enabled", new OnBooleanLoadedListener() {
            @Override
            public void onBooleanLoaded(boolean content) {
                if (listener != null)
                    listener.onNewAppsEnabledLoadedListener(content);
            }
        });
    }

    @Override
    public void loadPin(String objectId, boolean remote, final PinLoadedListener listener) {
        loadString(objectId, remote, "pin", new OnStringLoadedListener() {
            @Override
            public void onStringLoaded(String content) {
                if (listener != null)
                    listener.onPinLoaded(content);
            }
        });
    }

    @Override
    public void loadPlanning(final String objectId, final boolean remote, final PlanningLoadedListener listener) {
        loadString(objectId, remote, "planning", new OnStringLoadedListener() {
            @Override
            public void onStringLoaded(String content) {
                // Returns before parsing when there is no listener, though a remote fetch has
                // already refreshed the stored value.
                if (listener == null)
                    return;
                Slots slots = SlotUtils.fromString(mContext, content);
                // A zero weekly quota becomes 604800 seconds (7 × 86400, one week), and each slot
                // item with a zero daily quota gets 86400 seconds (24 × 3600, one day), so a zero
                // quota never reaches the listener.
                if (slots.getQuotaWeekSeconds() == 0) {
                    slots.setQuotaWeekSeconds(604800);
                }
                for (Map.Entry<String, SlotItem> entry : slots.getSlotsItems().entrySet()) {
                    if (entry.getValue().getQuotaDaySeconds() == 0) {
                        entry.getValue().setQuotaDaySeconds(86400);
                    }
                }
                listener.onPlanningLoaded(slots);
            }
        });
    }

    public void loadPriorityNumbers(String objectId, boolean remote, final PriorityNumbersLoadedListener listener) {
        // PriorityNumbersCallback passes the string to PriorityNumbersTask, which parses the
        // contacts in an AsyncTask and reports from onPostExecute; loadPriorityNumbersOffline
        // instead parses on the caller's thread.
        final PriorityNumbersCallback callback = new PriorityNumbersCallback(this, listener);
        loadString(objectId, remote, "priority_numbers", callback);
    }

    public List<Contact> loadPriorityNumbersOffline(String objectId) {
        return Contact.loadListFromJson(loadStringOffline(objectId, "priority_numbers"));
    }

    @Override
    public void loadRequestedApps(String objectId, boolean remote, final RequestedAppsLoadedListener listener) {
        loadString(objectId, remote, "requested_apps", new OnStringLoadedListener() {
            @Override
            public void onStringLoaded(String content) {
                if (listener != null) {
                    List<RequestedApp> apps = RequestedApp.loadListFromJson(content);
                    listener.onRequestedAppsLoaded(apps);
                }
            }
        });
    }

    @Override
    public void loadRequestedWebsites(String objectId, boolean remote, final RequestedWebsitesLoadedListener listener) {
        loadString(objectId, remote, "requested_websites", new OnStringLoadedListener() {
            @Override
            public void onStringLoaded(String content) {
                if (listener != null) {
                    List<RequestedWebsite> requestedWebsites = RequestedWebsite.loadListFromJson(content);
                    listener.onRequestedWebsitesLoaded(requestedWebsites);
                }
            }
        });
    }

    @Override
    public void loadRequests(String objectId, boolean remote, final RequestsLoadedListener listener) {
        loadString(objectId, remote, "requests", new OnStringLoadedListener() {
            @Override
            public void onStringLoaded(String content) {
                if (listener != null) {
                    List<Request> requests = Request.loadListFromJson(content);
                    listener.onRequestsLoaded(requests);
                }
            }
        });
    }

    @Override
    public void loadScheduleRequests(String objectId, boolean remote, final ScheduleRequestsLoadedListener listener) {
        loadString(objectId, remote, "schedule_requests", new OnStringLoadedListener() {
            @Override
            public void onStringLoaded(String content) {
                if (listener != null) {
                    List<ScheduleRequest> requests = ScheduleRequest.loadListFromJson(content);
                    listener.onScheduleRequestsLoaded(requests);
                }
            }
        });
    }

    /**
     * Core of every string-keyed loader. With remote false, the listener runs synchronously with
     * the stored value. With remote true, it runs from the fetch callback, after the broadcast has
     * been sent.
     */
    public void loadString(final String objectId, final boolean remote, final String key, final OnStringLoadedListener listener) {
        if (mContext == null || listener == null)
            return;
        if (!remote) {
            listener.onStringLoaded(loadStringOffline(objectId, key));
        } else {
            CustomConfiguration.loadInBackground(objectId, new CustomObject.CustomCallback() {
                @Override
                public void done(CustomObject object, CustomException e) {
                    final String result;
                    if (e == null && object != null && object.get(key) != null) {
                        // A fetched value that is not a String makes this cast throw
                        // ClassCastException instead of falling back.
                        result = (String) object.get(key);
                        // Only a successful fetch overwrites the stored offline value
                        Local.saveString(mContext, objectId == null ? "Configuration" : objectId, key, result);
                    } else {
                        result = loadStringOffline(objectId, key);
                    }
                    // Sent on every remote completion, including ones that fell back to the local
                    // value, and always before the listener is called.
                    Intent intent = new Intent(BROADCAST_CONFIGURATION_LOAD);
                    intent.putExtra(BROADCAST_CONFIGURATION_LOAD_KEY, key);
                    mContext.sendBroadcast(intent);
                    listener.onStringLoaded(result);
                }
            });

        }
    }

    public String loadStringOffline(String configurationId, String key) {
        // Uses the same null-to-"Configuration" store mapping as the remote save in loadString, so
        // fetched values are read back here.
        return Local.loadString(mContext, configurationId == null ? "Configuration" : configurationId, key);
    }

    @Override
    public void loadWebsites(String objectId, boolean remote, final WebsitesLoadedListener listener) {
        loadString(objectId, remote, "websites", new OnStringLoadedListener() {
            @Override
            public void onStringLoaded(String content) {
                if (listener != null) {
                    List<Website> websites = Website.loadListFromJson(content);
                    listener.onWebsitesLoaded(websites);
                }
            }
        });
    }

    public void loadYoutubeSafeSearch(String configurationId, boolean remote, final NewAppsEnabledLoadedListener listener) {
        // Reads "youtube_safesearch_stb" and reports through NewAppsEnabledLoadedListener's
        // callback; it gives false when nothing is stored.
        loadBoolean(configurationId, remote, "youtube_safesearch_stb", new OnBooleanLoadedListener() {
            @Override
            public void onBooleanLoaded(boolean content) {
                if (listener != null)
                    listener.onNewAppsEnabledLoadedListener(content);
            }
        });
    }

}
