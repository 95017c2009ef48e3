/*
 * Reads parental-control configuration fields either from local storage or from a remote
 * configuration object, and reports each value through a callback. Typed loaders choose a field
 * key and pass it to loadString or loadBoolean. Those either answer at once from Local, or fetch
 * the configuration with CustomConfiguration.loadInBackground. A fetched field is cached locally
 * before it is reported, and a failed fetch or an absent field falls back to the local copy.
 * loadEverything does the same for every field in Protocol.FIELDS_CONFIGURATION and writes fetched
 * values back through SaveIO. A null configuration id maps to the local key "Configuration"
 * throughout, matching SaveIO.
 */
package com.quavomex.android.lib.parentalcontrol.io.belmeVel;

import android.content.Context;

import com.android.arsnova.utils.stats.Slots;
import com.quavomex.android.lib.parentalcontrol.io.contracts.LoadContract;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.model.CustomConfiguration;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.model.CustomException;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.model.CustomObject;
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
import com.quavomex.android.lib.parentalcontrol.utils.SlotUtils;

import java.util.HashMap;
import java.util.Map;

public class LoadIO implements LoadContract {

    /**
     * Shared instance, created lazily by getInstance. The constructor stays public, so other
     * instances can exist beside this one.
     */
    protected static LoadIO sMe;

    /**
     * Passed to Local for every read and to SaveIO in loadEverything. Instances made by
     * getInstance hold the application context, not the caller's.
     */
    protected final Context mContext;

    public LoadIO(Context context) {
        mContext = context;
    }

    /**
     * Returns null for a null context. Otherwise the first call builds the shared instance from
     * context.getApplicationContext(), and every later call returns that instance, ignoring its
     * own context argument.
     */
    public static LoadIO getInstance(Context context) {
        if (context == null) {
            return null;
        }

        if (sMe == null) {
            sMe = new LoadIO(context.getApplicationContext());
        }

        return sMe;
    }

    @Override
    public void loadAppList(final String configurationId, boolean remote, final AppListLoadedListener listener) {
        loadString(
                configurationId,
                remote,
                "applist",
                new OnStringLoadedListener() {
                    @Override
                    public void onStringLoaded(String object) {
                        if (listener != null) {
                            listener.onAppListLoaded(App.loadListFromJson(object));
                        }
                    }
                }
        );
    }

    /**
     * Same as the five-argument form with defValue false, so a field never stored reads as false.
     */
    public void loadBoolean(final String configurationId, boolean remote, final String field, final OnBooleanLoadedListener listener) {
        loadBoolean(configurationId, remote, field, false, listener);
    }

    /**
     * With remote false the listener is called synchronously before this returns; with remote true
     * it is called later from the background fetch callback. A null mContext or listener returns
     * with no call at all, so the caller then never hears back.
     */
    public void loadBoolean(final String configurationId, boolean remote, final String field, final boolean defValue, final OnBooleanLoadedListener listener) {
        if (mContext == null) {
            return;
        }

        if (listener == null) {
            return;
        }

        if (!remote) {
            listener.onBooleanLoaded(loadBooleanOffline(configurationId, field, defValue));
        }

        // The two conditions exclude each other, so exactly one path runs per call.
        if (remote) {
            CustomConfiguration.loadInBackground(configurationId, new CustomObject.CustomCallback() {
                @Override
                public void done(CustomObject object, CustomException e) {
                    boolean returnValue;
                    // A fetch error, a null object or an absent field all fall back to the local
                    // value. For example, a field never set remotely and never saved locally
                    // yields defValue.
                    if (e != null || object == null || object.get(field) == null) {
                        returnValue = loadBooleanOffline(configurationId, field, defValue);
                    } else {
                        //save to local storage
                        returnValue = (boolean) object.get(field);
                        // Cached under the same key that loadBooleanOffline reads, so a later
                        // offline load returns this fetched value.
                        Local.saveBoolean(mContext, configurationId == null ? "Configuration" : configurationId, field, returnValue);
                    }
                    listener.onBooleanLoaded(returnValue);
                }
            });
        }
    }


    public boolean loadBooleanOffline(String configurationId, String field) {
        return loadBooleanOffline(configurationId, field, false);
    }


    /**
     * A null configurationId reads the "Configuration" key, the same key SaveIO writes for a null
     * id.
     */
    public boolean loadBooleanOffline(String configurationId, String field, boolean defValue) {
        return Local.loadBoolean(mContext, configurationId == null ? "Configuration" : configurationId, field, defValue);
    }


    @Override
    public void loadDeviceName(String configurationId, boolean remote, final DeviceNameLoadedListener listener) {
        loadString(
                configurationId,
                remote,
                "device_name",
                new OnStringLoadedListener() {
                    @Override
                    public void onStringLoaded(String object) {
                        if (listener != null) {
                            listener.onDeviceNameLoaded(object);
                        }
                    }
                }
        );
    }

    @Override
    public void loadDeviceSettings(String configurationId, boolean remote, final DeviceSettingsLoadedListener listener) {
        loadString(
                configurationId,
                remote,
                "device_settings",
                new OnStringLoadedListener() {
                    @Override
                    public void onStringLoaded(String object) {
                        if (listener != null) {
                            listener.onDeviceSettingsLoaded(DeviceSetting.loadListFromJson(object));
                        }
                    }
                }
        );
    }

    @Override
    public void loadEmail(String configurationId, boolean remote, final EmailLoadedListener listener) {
        loadString(
                configurationId,
                remote,
                "email",
                new OnStringLoadedListener() {
                    @Override
                    public void onStringLoaded(String object) {
                        if (listener != null) {
                            listener.onEmailLoaded(object);
                        }
                    }
                }
        );
    }

    @Override
    public void loadEverything(final String configurationId, boolean remote, final OnEverythingLoadedListener listener) {
        if (mContext == null) {
            return;
        }

        // Holds only fields that have a non-null value, so a missing key means no value was found.
        // It is final because the remote callback captures it.
        final Map<String, Object> values = new HashMap<>();

        if (remote) {
            CustomConfiguration.loadInBackground(configurationId, new CustomObject.CustomCallback() {
                @Override
                public void done(CustomObject object, CustomException e) {
                    // On an error or a null object the loop is skipped, and the still-empty map is
                    // passed to the listener.
                    if (e == null && object != null) {
                        for (Map.Entry<String, Integer> item : Protocol.FIELDS_CONFIGURATION.entrySet()) {
                            Object value = object.get(item.getKey());

                            if (value == null) {
                                continue;
                            }

                            // Fields whose type code is neither string nor boolean still go into
                            // the map; only their local write below is skipped.
                            values.put(item.getKey(), value);

                            // save all data to local storage (type 0: string, type 1: boolean)
                            switch (item.getValue()) {
                                case Protocol.TYPE_STRING:
                                    // SaveIO with remote false writes Local at once and calls no
                                    // listener, since it is null. It also sends one
                                    // configuration-edited broadcast per saved field, so one full
                                    // remote load can emit many broadcasts.
                                    SaveIO.getInstance(mContext).saveString(configurationId, item.getKey(), (String) value, false, null);
                                    break;
                                case Protocol.TYPE_BOOLEAN:
                                    SaveIO.getInstance(mContext).saveBoolean(configurationId, item.getKey(), (boolean) value, false, null);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                    if (listener != null) {
                        listener.everythingIsLoaded(values);
                    }
                }
            });
        } else {
            // The offline path fills the map and calls the listener synchronously, before
            // loadEverything returns.
            for (Map.Entry<String, Integer> item : Protocol.FIELDS_CONFIGURATION.entrySet()) {
                Object value = null;
                switch (item.getValue()) {
                    case Protocol.TYPE_STRING:
                        value = loadStringOffline(configurationId, item.getKey());
                        break;
                    case Protocol.TYPE_BOOLEAN:
                        // loadBooleanOffline returns a primitive that defaults to false, so every
                        // boolean field appears in the offline map. For example, a never-saved
                        // "location_enabled" shows up as false, while a string field is added only
                        // when the local read is non-null.
                        value = loadBooleanOffline(configurationId, item.getKey());
                        break;
                    // An unknown type code leaves value null, so such a field never appears in the
                    // offline map.
                    default:
                        break;
                }

                if (value != null) {
                    values.put(item.getKey(), value);
                }
            }
            if (listener != null) {
                listener.everythingIsLoaded(values);
            }
        }
    }

    @Override
    public void loadFilteringEnabled(String configurationId, boolean remote, final FilteringEnabledLoadedListener listener) {
        loadBoolean(
                configurationId,
                remote,
                "filtering_enabled",
                new OnBooleanLoadedListener() {
                    @Override
                    public void onBooleanLoaded(boolean object) {
                        if (listener != null) {
                            listener.onFilteringEnabledLoaded(object);
                        }
                    }
                }
        );
    }

    @Override
    public void loadLastLocations(String configurationId, boolean remote, final LastLocationsLoadedListener listener) {
        loadString(
                configurationId,
                remote,
                "last_locations",
                new OnStringLoadedListener() {
                    @Override
                    public void onStringLoaded(String object) {
                        if (listener != null) {
                            listener.onLastLocationsLoaded(Location.loadListFromJson(object));
                        }
                    }
                }
        );
    }

    @Override
    public void loadLocationEnabled(String configurationId, boolean remote, final LocationEnabledLoadedListener listener) {
        loadBoolean(
                configurationId,
                remote,
                "location_enabled",
                new OnBooleanLoadedListener() {
                    @Override
                    public void onBooleanLoaded(boolean object) {
                        if (listener != null) {
                            listener.onLocationEnabledLoaded(object);
                        }
                    }
                }
        );
    }

    @Override
    public void loadPin(String configurationId, boolean remote, final PinLoadedListener listener) {
        loadString(
                configurationId,
                remote,
                "pin",
                new OnStringLoadedListener() {
                    @Override
                    public void onStringLoaded(String object) {
                        if (listener != null) {
                            listener.onPinLoaded(object);
                        }
                    }
                }
        );
    }

    @Override
    public void loadPlanning(String configurationId, boolean remote, final PlanningLoadedListener listener) {
        loadString(
                configurationId,
                remote,
                "planning",
                new OnStringLoadedListener() {
                    @Override
                    public void onStringLoaded(String object) {
                        if (listener != null) {
                            Slots slots = SlotUtils.fromString(mContext, object);
                            listener.onPlanningLoaded(slots);
                        }
                    }
                }
        );
    }

    @Override
    public void loadRequestedApps(String configurationId, boolean remote, final RequestedAppsLoadedListener listener) {
        loadString(
                configurationId,
                remote,
                "requested_apps",
                new OnStringLoadedListener() {
                    @Override
                    public void onStringLoaded(String object) {
                        if (listener != null) {
                            listener.onRequestedAppsLoaded(RequestedApp.loadListFromJson(object));
                        }
                    }
                }
        );
    }

    @Override
    public void loadRequestedWebsites(String configurationId, boolean remote, final RequestedWebsitesLoadedListener listener) {
        loadString(
                configurationId,
                remote,
                "requested_websites",
                new OnStringLoadedListener() {
                    @Override
                    public void onStringLoaded(String object) {
                        if (listener != null) {
                            listener.onRequestedWebsitesLoaded(RequestedWebsite.loadListFromJson(object));
                        }
                    }
                }
        );
    }

    @Override
    public void loadRequests(String configurationId, boolean remote, final RequestsLoadedListener listener) {
        loadString(
                configurationId,
                remote,
                "requests",
                new OnStringLoadedListener() {
                    @Override
                    public void onStringLoaded(String object) {
                        if (listener != null) {
                            listener.onRequestsLoaded(Request.loadListFromJson(object));
                        }
                    }
                }
        );
    }

    @Override
    public void loadScheduleRequests(String configurationId, boolean remote, final ScheduleRequestsLoadedListener listener) {
        loadString(
                configurationId,
                remote,
                "schedule_requests",
                new OnStringLoadedListener() {
                    @Override
                    public void onStringLoaded(String object) {
                        if (listener != null) {
                            listener.onScheduleRequestsLoaded(ScheduleRequest.loadListFromJson(object));
                        }
                    }
                }
        );
    }

    /**
     * Works like loadBoolean, but for text and without a default value. It returns silently on a
     * null context or listener, answers synchronously from Local when remote is false, and
     * otherwise answers from the background fetch callback.
     */
    public void loadString(final String configurationId, boolean remote, final String field, final OnStringLoadedListener listener) {
        if (mContext == null) {
            return;
        }

        if (listener == null) {
            return;
        }

        if (!remote) {
            listener.onStringLoaded(loadStringOffline(configurationId, field));
        }

        if (remote) {
            CustomConfiguration.loadInBackground(configurationId, new CustomObject.CustomCallback() {
                @Override
                public void done(CustomObject object, CustomException e) {
                    String returnString;
                    // Any fetch failure or absent field falls back to whatever Local holds for the
                    // field, which is the value a previous remote load or save stored.
                    if (e != null || object == null || object.get(field) == null) {
                        returnString = loadStringOffline(configurationId, field);
                    } else {
                        //save to local storage
                        returnString = (String) object.get(field);
                        // Cached under the key loadStringOffline reads, so the next offline load
                        // for this id returns this fetched text.
                        Local.saveString(mContext, configurationId == null ? "Configuration" : configurationId, field, returnString);
                    }
                    listener.onStringLoaded(returnString);
                }
            });
        }
    }

    /**
     * A null id maps to "Configuration", matching SaveIO.saveStringOffline, so local saves and
     * loads meet on the same key.
     */
    public String loadStringOffline(String configurationId, String field) {
        return Local.loadString(mContext, configurationId == null ? "Configuration" : configurationId, field);
    }

    @Override
    public void loadWebsites(String configurationId, boolean remote, final WebsitesLoadedListener listener) {
        loadString(
                configurationId,
                remote,
                "websites",
                new OnStringLoadedListener() {
                    @Override
                    public void onStringLoaded(String object) {
                        if (listener != null) {
                            listener.onWebsitesLoaded(Website.loadListFromJson(object));
                        }
                    }
                }
        );
    }

    /**
     * Callback used by loadBoolean. It receives the fetched value, or the local or default value
     * when the fetch gave none.
     */
    public interface OnBooleanLoadedListener {

        void onBooleanLoaded(boolean object);
    }

    /**
     * Callback used by loadString. It receives the fetched or locally stored text unparsed, and
     * the typed loaders parse it.
     */
    public interface OnStringLoadedListener {

        void onStringLoaded(String object);
    }
}
