/*
 * Keeps per-device settings as entries of code, enabled flag and timestamp, held in a list that
 * Gson reads and writes as JSON. Entries are identified by code alone, so addSetting replaces any
 * entry with the same code. The lookup helpers return the flag of the first entry with a matching
 * code. The location helpers build such entries with the current time in seconds and pass them to
 * addSetting.
 */
package com.quavomex.android.lib.parentalcontrol.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@SuppressWarnings("unused")
public class DeviceSetting {
    @SerializedName("code")
    protected String mSettingCode;
    @SerializedName("enabled")
    protected boolean mEnabled;
    @SerializedName("timestamp")
    protected long mTimestamp;

    public DeviceSetting(String mSettingCode, boolean mEnabled, long mTimestamp) {
        this.mSettingCode = mSettingCode;
        this.mEnabled = mEnabled;
        this.mTimestamp = mTimestamp;
    }

    public static List<DeviceSetting> addSetting(List<DeviceSetting> settings, DeviceSetting newSetting) {
        if (newSetting == null) {
            // A null setting leaves the list as it was, even when the list is null.
            return settings;
        }

        if (settings == null) {
            settings = new ArrayList<DeviceSetting>();
        }

        // remove uses equals, which compares codes only, so the old entry with this code is
        // replaced and the new one goes to the end. Example: [setting_location=false] plus
        // setting_location=true gives [setting_location=true].
        settings.remove(newSetting);
        settings.add(newSetting);

        return settings;
    }

    public static DeviceSetting fromJson(String value) {
        Gson gson = new Gson();

        return gson.fromJson(value, DeviceSetting.class);
    }

    public static boolean isLocationPermSettingEnabled(List<DeviceSetting> settings) {
        return isSettingEnabled(settings, "setting_location_perm");
    }

    public static boolean isLocationSettingEnabled(List<DeviceSetting> settings) {
        return isSettingEnabled(settings, "setting_location");
    }

    public static boolean isSettingEnabled(List<DeviceSetting> settings, String settingCode) {
        if ((settings != null) && !settings.isEmpty() && (settingCode != null)) {
            for (DeviceSetting filter : settings) {
                if (settingCode.equals(filter.mSettingCode)) {
                    return filter.mEnabled;
                }
            }
        }
        // A null or empty list, a null code, or a code not present all count as disabled.
        return false;
    }

    public static List<DeviceSetting> loadListFromJson(String value) {
        Gson gson = new Gson();

        Type listType = new TypeToken<List<DeviceSetting>>() {
        }.getType();

        return gson.fromJson(value, listType);
    }

    public static String saveListToJson(List<DeviceSetting> settings) {
        Gson gson = new Gson();

        return gson.toJson(settings);
    }

    public static List<DeviceSetting> setLocationPermSetting(List<DeviceSetting> settings, boolean isEnabled) {

        // Dividing the epoch milliseconds by 1000 stores the timestamp in whole seconds.
        return addSetting(settings, new DeviceSetting("setting_location_perm", isEnabled, Calendar.getInstance().getTimeInMillis() / 1000L));
    }

    public static List<DeviceSetting> setLocationSetting(List<DeviceSetting> settings, boolean isEnabled) {

        return addSetting(settings, new DeviceSetting("setting_location", isEnabled, Calendar.getInstance().getTimeInMillis() / 1000L));
    }

    public static String toJson(DeviceSetting value) {
        Gson gson = new Gson();

        return gson.toJson(value);
    }

    @Override
    public boolean equals(Object value) {
        if (value == null) {
            return false;
        }

        DeviceSetting object;
        try {
            object = (DeviceSetting) value;
        } catch (ClassCastException ignore) {
            return false;
        }

        // Only the code decides equality; the flag and timestamp are ignored.
        return ((object.mSettingCode != null) && (mSettingCode != null) && mSettingCode.equals(object.mSettingCode));
    }


}
