/*
 * Holds a host and whether it is allowed, and converts one entry or a list to and from JSON with
 * Gson. Identity rests on the host alone, so contains, remove and set lookups find an entry by
 * host whatever its allowed flag.
 */
package com.quavomex.android.filtervpn.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class Website {
    @SerializedName("host")
    protected String mHost;

    @SerializedName("allowed")
    protected boolean mIsAllowed;

    /**
     * The isApproved argument becomes the allowed flag.
     */
    public Website(String host, boolean isApproved) {
        mHost = host;
        mIsAllowed = isApproved;
    }

    public static Website fromJson(String jsonString) {
        return new Gson().fromJson(jsonString, Website.class);
    }

    public static List<Website> loadListFromJson(String jsonString) {
        return new Gson().fromJson(jsonString, new TypeToken<List<Website>>() {
        }.getType());
    }

    public static String saveListToJson(List<Website> list) {
        return new Gson().toJson(list);
    }

    public static String toJson(Website website) {
        return new Gson().toJson(website);
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o == null) return false;

        Website other = null;
        try {
            other = (Website) o;
        } catch (ClassCastException e) {
            return false;
        }

        // Both hosts must be non-null, so entries with null hosts never compare equal. hashCode
        // gives them 0, so they still share a bucket.
        if (other.mHost != null && this.mHost != null && this.mHost.equals(other.mHost))
            result = true;

        return result;
    }

    @Override
    public int hashCode() {
        return mHost != null ? mHost.hashCode() : 0;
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
