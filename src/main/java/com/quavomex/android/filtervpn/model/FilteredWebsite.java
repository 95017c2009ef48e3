/*
 * Holds a host with an IP, a ttl number and a forbidden flag, and converts one entry or a list to
 * and from JSON with Gson. It has no setters, so values come only from the constructor or from
 * parsing.
 */
package com.quavomex.android.filtervpn.model;

import com.android.arsnova.utils.string.StringUtil;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class FilteredWebsite {
    @SerializedName("host")
    private String mHost;

    @SerializedName("ip")
    private String mIp;

    @SerializedName("ttl")
    private long mTtl;

    @SerializedName("forbidden")
    private boolean mForbidden;

    public FilteredWebsite(String host, String ip, long ttl, boolean forbidden) {
        mHost = host;
        mIp = ip;
        mTtl = ttl;
        mForbidden = forbidden;
    }

    public static FilteredWebsite fromJson(String jsonString) {
        // Only single-entry parsing passes the text through StringUtil.removeComments first.
        // loadListFromJson hands its input to Gson unchanged.
        String filteredJsonString = StringUtil.removeComments(jsonString);
        return new Gson().fromJson(filteredJsonString, FilteredWebsite.class);
    }

    public static List<FilteredWebsite> loadListFromJson(String jsonString) {
        return new Gson().fromJson(jsonString, new TypeToken<List<FilteredWebsite>>() {
        }.getType());
    }

    public static String saveListToJson(List<FilteredWebsite> list) {
        return new Gson().toJson(list);
    }

    public static String toJson(FilteredWebsite website) {
        return new Gson().toJson(website);
    }

    public boolean getForbidden() {
        return mForbidden;
    }

    public String getHost() {
        return mHost;
    }

    public String getIp() {
        return mIp;
    }

    public long getTtl() {
        return mTtl;
    }
}
