/*
 * Holds one parsed configuration: a title, a version string, the loop delay in milliseconds and a
 * map of entries keyed by entry name. XMLParser fills it through setDelay, setVersion and addEntry
 * after the no-argument constructor, and the getters read that state back. Each feature query
 * looks up a fixed entry name and turns its boolean value, or the key/value pairs of its extra,
 * into a flag, an integer level or a list of apps. When the entry is absent, the query falls back
 * to a default.
 */
package com.android.arsnova.utils.thirdparty;

import com.android.arsnova.utils.apps.GenericApp;
import com.android.arsnova.utils.apps.GenericListApp;
import com.android.arsnova.utils.model.PdlpModel;
import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Implements a Model class for Configuration
 */
public final class Configuration extends PdlpModel {

    /**
     * Element names that XMLParser matches while reading the config, delay and version tags.
     */
    public static final String FIELD_NAME_VERSION = "version";
    public static final String FIELD_NAME_DELAY = "delay";
    /**
     * 30000 ms, i.e. 30 seconds; XMLParser also uses it when the delay text cannot be read as a
     * number.
     */
    public static final long DELAY_DEFAULT_VALUE = 30000;
    public static final String FIELD_NAME_CONFIG = "config";
    @Expose
    protected String title = "none";
    //Versionscode
    @Expose
    protected String version = "0.0";
    /**
     * Delay for pdlp loop in milliseconds
     */
    @Expose
    protected long delay = DELAY_DEFAULT_VALUE;
    /**
     * List with all configuration entrys, every entry is stored under its name
     */
    @Expose
    protected HashMap<String, Entry> entryList;


    /**
     * Default Constructur
     */
    public Configuration() {
        super();
        entryList = new HashMap<>();
    }

    /**
     * Constructor accepts configuration title
     *
     * @param title configuration title
     */
    public Configuration(String title) {
        super();
        this.title = title;
        entryList = new HashMap<>();
    }

    /**
     * Add entry to the list of the configuration
     *
     * @param object given entry as {@link Entry}
     */
    public void addEntry(Entry object) {
        // Recreates the map if it has been left null, so an add after that still succeeds.
        if (entryList == null) {
            entryList = new HashMap<>();
        }

        // Keyed by the entry's name, so a second entry with the same name replaces the first one.
        entryList.put(object.name, object);
    }

    public GenericListApp getAllowedApps() {
        GenericListApp list = new GenericListApp();
        // Each pair in the APP_RESTRICTION extra becomes one app: the key is the displayed name
        // and the value is the package name, both cast to String as XMLParser stores them. Returns
        // null, not an empty list, when the entry is missing.
        Entry entry = entryList.get("APP_RESTRICTION");
        if (entry != null) {
            Extra extra = entry.getExtra();
            Iterator<Object> iterator = extra.dataMap.keySet().iterator();
            while (iterator.hasNext()) {
                Object key = iterator.next();
                Object value = extra.dataMap.get(key);

                GenericApp app = new GenericApp();
                app.setDisplayedName((String) key);
                app.setPackageName((String) value);
                list.add(app);
            }
            return list;
        } else {
            return null;
        }
    }

    /**
     * Gets the delay of the pdlp loop
     *
     * @return delay in milliseconds
     */
    public long getDelay() {
        return delay;
    }

    /**
     * Gets the {@link Entry} with given index
     *
     * @param index index of the wanted entry
     * @return {@link Entry}
     */
    public Entry getEntry(int index) {
        // Copies the values to an array on each call. HashMap order is unspecified, so an index
        // picks an entry only for the current map contents, and an index outside 0..size-1 throws
        // ArrayIndexOutOfBoundsException.
        return entryList.values().toArray(new Entry[0])[index];
    }

    /**
     * Gets the number of entries of the configuration
     *
     * @return number of entrys
     */
    public int getNumberEntrys() {
        return entryList.size();
    }

    public GenericListApp getSystemApps() {
        GenericListApp list = new GenericListApp();
        // Same mapping as getAllowedApps, read from the SYSTEM_APPS entry; returns null when that
        // entry is missing.
        Entry entry = entryList.get("SYSTEM_APPS");
        if (entry != null) {
            Extra extra = entry.getExtra();
            Iterator<Object> iterator = extra.dataMap.keySet().iterator();
            while (iterator.hasNext()) {
                Object key = iterator.next();
                Object value = extra.dataMap.get(key);

                GenericApp app = new GenericApp();
                app.setDisplayedName((String) key);
                app.setPackageName((String) value);
                list.add(app);
            }
            return list;
        } else {
            return null;
        }
    }

    /**
     * Gets the version
     *
     * @return version
     */
    public String getVersion() {
        return version;
    }

    public int getWebProtectionLevel() {
        // Parses the filtering_level pair from the WEB_FILTERING extra, e.g. "2" gives 2. Returns
        // 4 when the entry or that key is missing; non-numeric text makes Integer.valueOf throw
        // NumberFormatException.
        Entry entry = entryList.get("WEB_FILTERING");
        if (entry != null) {
            String value = entry.getExtraValueWithGivenKey("filtering_level");

            if (value != null) {
                return Integer.valueOf(value);
            }
        }
        return 4;
    }

    public boolean isAndroidDesktopAllowed() {
        // These flag getters return the entry's boolean value and default to false when the entry
        // is missing.
        Entry entry = entryList.get("ANDROID_DESKTOP_ALLOWED");
        if (entry != null) {
            return entry.value;
        }
        return false;
    }

    public boolean isAppRestrictionEnabled() {
        Entry entry = entryList.get("APP_RESTRICTION");
        if (entry != null) {
            return entry.value;
        }
        return false;
    }

    public boolean isSessionNeedToBeClosed() {
        Entry entry = entryList.get("SESSION_CLOSED");
        if (entry != null) {
            return entry.value;
        }
        return false;
    }

    public boolean isSettingsRestrictionEnabled() {
        Entry entry = entryList.get("SETTINGS_RESTRICTION");
        if (entry != null) {
            return entry.value;
        }
        return false;
    }

    public boolean isStartOnBoot() {
        Entry entry = entryList.get("START_ON_BOOT");
        // Unlike the other flags, a missing START_ON_BOOT entry means true.
        if (entry == null) {
            return true;
        } else {
            return entry.value;
        }
    }

    public boolean isWebFilterEnabled() {
        Entry entry = entryList.get("WEB_FILTERING");
        if (entry != null) {
            return entry.value;
        } else {
            return false;
        }
    }

    public void setDelay(long del) {
        delay = del;
    }

    public void setVersion(String ver) {
        version = ver;
    }
}
