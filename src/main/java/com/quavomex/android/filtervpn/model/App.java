/*
 * Holds one app entry with a package name, a display name, a browser flag and an optional
 * password, and converts single entries or lists to and from JSON with Gson. Equality and hashing
 * use only the package name, so lookups in lists and sets match entries by package. Sorting uses
 * the display name.
 */
package com.quavomex.android.filtervpn.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class App implements Comparable<App> {
    @SerializedName("package_name")
    protected String mPackageName;

    @SerializedName("app_name")
    protected String mName;

    @SerializedName("browser")
    protected boolean mIsBrowser;

    /**
     * Has no SerializedName, so Gson writes it under its field name mPassword. Gson skips null
     * fields by default, so it appears only after setPaswword stores a value.
     */
    protected String mPassword = null;

    public App(String packageName, String name, boolean isBrowser) {
        mPackageName = packageName;
        mName = name;
        mIsBrowser = isBrowser;
    }

    public static App fromJson(String jsonString) {
        return new Gson().fromJson(jsonString, App.class);
    }

    public static List<App> loadListFromJson(String jsonString) {
        return new Gson().fromJson(jsonString, new TypeToken<List<App>>() {
        }.getType());
    }

    public static String saveListToJson(List<App> list) {
        return new Gson().toJson(list);
    }

    public static String toJson(App app) {
        return new Gson().toJson(app);
    }

    @Override
    public int compareTo(App another) {
        // Orders by display name, so two apps with different packages but equal names compare as 0
        // even though equals is false. A null name here throws NullPointerException.
        return this.mName.compareTo(another.getName());
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o == null) return false;

        App other = null;
        try {
            other = (App) o;
        } catch (ClassCastException e) {
            return false;
        }

        // Both package names must be non-null, so entries whose package names are null never
        // compare equal.
        if (other.mPackageName != null && this.mPackageName != null && this.mPackageName.equals(other.mPackageName)) {
            result = true;
        }
        return result;
    }

    @Override
    public int hashCode() {
        return mPackageName != null ? mPackageName.hashCode() : 0;
    }

    public String getName() {
        return mName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getPassword() {
        return mPassword;
    }

    public boolean isBrowser() {
        return mIsBrowser;
    }

    public void setBrowser(boolean isBrowser) {
        mIsBrowser = isBrowser;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public void setPackageName(String mPackageName) {
        this.mPackageName = mPackageName;
    }

    public void setPaswword(String password) {
        this.mPassword = password;
    }
}
