package com.quavomex.android.lib.parentalcontrol.utils;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

/**
 * Persistent id of this device. It is kept in the app preferences and copied to a hidden file on
 * the shared storage, so that it survives a reinstall of the app (the file needs the storage
 * permission; without it only the preference copy exists).
 */
public abstract class DeviceIdHelper {

    private static final String PREFS_STORE = "device_id_prefs_store";
    private static final String PREFS_KEY = "device_id_pref_key";
    private static final String DEVICE_ID_FILE = ".deviceid_5646879864654";

    /**
     * Order: the stored preference, then the hidden file, then a new random id. The id found or
     * made is stored in both places.
     */
    public static String getDeviceId(Context context) {
        if (context == null) {
            return null;
        }

        String deviceId = context.getSharedPreferences(PREFS_STORE, Context.MODE_PRIVATE).getString(PREFS_KEY, "");
        boolean fromPreferences = !deviceId.isEmpty();
        if (!fromPreferences) {
            deviceId = readFromFile(DEVICE_ID_FILE);
            if (deviceId == null || deviceId.isEmpty()) {
                deviceId = UUID.randomUUID().toString();
            }
            context.getSharedPreferences(PREFS_STORE, Context.MODE_PRIVATE).edit().putString(PREFS_KEY, deviceId).commit();
        }

        if (!deviceId.equals(readFromFile(DEVICE_ID_FILE))) {
            writeToFile(context, DEVICE_ID_FILE, deviceId);
        }

        return deviceId;
    }

    /**
     * Writes content to fileName at the root of the shared storage, replacing any previous file.
     * A refused write is only logged.
     */
    public static void writeToFile(Context context, String fileName, String content) {
        if (fileName == null || content == null) {
            return;
        }

        FileWriter writer = null;
        try {
            writer = new FileWriter(new File(Environment.getExternalStorageDirectory(), fileName), false);
            writer.write(content);
        } catch (IOException | SecurityException e) {
            Logger.log("DeviceIdHelper: cannot write " + fileName + ": " + e.getMessage());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    /** First line of the file, or null when it cannot be read. */
    private static String readFromFile(String fileName) {
        File file = new File(Environment.getExternalStorageDirectory(), fileName);
        BufferedReader reader = null;
        try {
            if (!file.exists()) {
                return null;
            }
            reader = new BufferedReader(new FileReader(file));
            String line = reader.readLine();
            return line != null ? line.trim() : null;
        } catch (IOException | SecurityException e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignore) {
                }
            }
        }
    }
}
