/*
 * Immutable record of one permission name and its grant state for one package, converted to and
 * from JSON with Gson. The SerializedName values, not the field names, are the JSON keys, so
 * renaming a field keeps the format but changing a key breaks stored strings.
 */
package com.evberel.android.app.model;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Model representing a permission
 */
public class AppPermission {
    @SerializedName("package_name")
    protected final String mPackageName;
    @SerializedName("permission_name")
    protected final String mPermissionName;
    /**
     * The grant state is a raw int copied through unchanged; nothing here checks its range.
     */
    @SerializedName("permission_grant_state")
    protected final int mPermissionGrantState;

    /**
     * Retrieve AppPermission object from string representation
     *
     * @param SOString A valid string
     * @return The AppPermission representation
     */
    @NonNull
    public static AppPermission fromJson(String SOString) {
        // Gson fills the final fields by reflection, so the constructor and its NonNull parameters
        // are not involved on this path.
        return new Gson().fromJson(SOString, AppPermission.class);
    }

    public static String toJson(AppPermission mAppPermission) {
        return new Gson().toJson(mAppPermission);
    }

    public AppPermission(@NonNull final String packageName, @NonNull final String permissionName,
                         final int permissionGrantState) {
        mPackageName = packageName;
        mPermissionName = permissionName;
        mPermissionGrantState = permissionGrantState;
    }

    @NonNull
    public String getPackageName() {
        return mPackageName;
    }

    public int getPermissionGrantState() {
        return mPermissionGrantState;
    }

    @NonNull
    public String getPermissionName() {
        return mPermissionName;
    }
}
