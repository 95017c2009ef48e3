package com.android.arsnova.utils.thirdparty;

import com.google.gson.annotations.Expose;

/**
 * One <entry> of a third-party configuration: a name, an on/off value and optional extra
 * name/value pairs.
 */
public class Entry {

    @Expose
    public String name;

    @Expose
    public boolean value;

    @Expose
    protected Extra extra;

    public Entry(String name, boolean value) {
        this.name = name;
        this.value = value;
    }

    public Extra getExtra() {
        return extra;
    }

    /**
     * The extra value stored under the key, or null when there is no extra or no such key.
     */
    public String getExtraValueWithGivenKey(String key) {
        if (extra == null) {
            return null;
        }
        Object value = extra.dataMap.get(key);
        return value != null ? value.toString() : null;
    }

    public void setExtra(Extra extra) {
        this.extra = extra;
    }
}
