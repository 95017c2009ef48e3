/*
 * A web host with an allowed flag, read and written as JSON through Gson under the keys "host" and
 * "allowed". Equality and hashing look only at the host, so entries for the same host with
 * different flags match each other in lists and hash sets. The flag can be changed afterwards
 * through setAllowed.
 */
package com.quavomex.android.lib.parentalcontrol.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class Website {
    @SerializedName("host")
    protected String mHost;
    @SerializedName("allowed")
    protected boolean mIsAllowed;

    public Website(String host, boolean isAllowed) {
        mHost = host;
        mIsAllowed = isAllowed;
    }

    public static Website fromJson(String json) {
        return new Gson().fromJson(json, Website.class);
    }

    public static List<Website> loadListFromJson(String json) {
        return new Gson().fromJson(json, new TypeToken<List<Website>>() {
        }.getType());
    }

    public static String saveListToJson(List<Website> list) {
        return new Gson().toJson(list);
    }

    public static String toJson(Website network) {
        return new Gson().toJson(network);
    }

    /**
     * Compares host strings only and ignores the allowed flag. A non-Website argument fails the
     * cast and ends in the catch, which returns false. A null host on either side also gives
     * false.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        try {
            Website website = (Website) o;
            if (website.mHost == null || mHost == null) {
                return false;
            }
            return mHost.equals(website.mHost);
        } catch (ClassCastException ignored) {
            // not a Website
        }

        return false;
    }

    /**
     * Uses the host alone to stay consistent with equals; a null host hashes to 0.
     */
    @Override
    public int hashCode() {
        return mHost == null ? 0 : mHost.hashCode();
    }

    public String getHost() {
        return mHost;
    }

    public boolean isAllowed() {
        return mIsAllowed;
    }

    public void setAllowed(boolean isAllowed) {
        mIsAllowed = isAllowed;
    }
}
