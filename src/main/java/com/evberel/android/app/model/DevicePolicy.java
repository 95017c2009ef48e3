/*
 * Immutable set of device policy values, namely password length, timeout and quality, a runtime
 * permission setting, an OS update policy and a lock task flag. Gson converts it to and from JSON
 * using the keys in the annotations.
 */
package com.evberel.android.app.model;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Model for the device policy
 */
public class DevicePolicy {
    /**
     * The JSON keys are the literal annotation strings, including this one and the m-prefixed ones
     * below. Changing any of them changes the format that fromJson accepts and toJson writes.
     */
    @SerializedName("minPasswordLenght")
    protected final int mMinPasswordLength;
    @SerializedName("mPasswordTimeout")
    protected final int mPasswordTimeout;
    @SerializedName("mPasswordQuality")
    protected final int mPasswordQuality;
    @SerializedName("runtime_permission")
    protected final String mRuntimePermission;

    @SerializedName("os_update_policy")
    protected final String mOsUpdatePolicy;
    /**
     * Boxed, so it stays null when the JSON has no such key; getLockTaskMode returns it as is, and
     * unboxing a null throws. Missing int keys leave 0, and missing string keys leave null despite
     * the NonNull getters.
     */
    @SerializedName("lock_task_mode")
    protected final Boolean mLockTaskMode;

    /**
     * Retrieve DevicePolicy object from string representation
     *
     * @param SOString A valid string
     * @return The DevicePolicy representation
     */
    @NonNull
    public static DevicePolicy fromJson(String SOString) {
        // Gson sets the final fields by reflection without running the constructor, so the NonNull
        // parameters are not enforced on this path.
        return new Gson().fromJson(SOString, DevicePolicy.class);
    }

    public static String toJson(DevicePolicy policy) {
        return new Gson().toJson(policy);
    }

    public DevicePolicy(final int minPasswordLength, final int passwordTimeout, final int passwordQuality, @NonNull final String runtimePermission, @NonNull final String osUpdatePolicy, final Boolean mLockTaskModeActivated) {
        mMinPasswordLength = minPasswordLength;
        mPasswordTimeout = passwordTimeout;
        mPasswordQuality = passwordQuality;
        mRuntimePermission = runtimePermission;
        mOsUpdatePolicy = osUpdatePolicy;
        mLockTaskMode = mLockTaskModeActivated;
    }

    public Boolean getLockTaskMode() {
        return mLockTaskMode;
    }

    public int getMinPasswordLength() {
        return mMinPasswordLength;
    }

    @NonNull
    public String getOsUpdatePolicy() {
        return mOsUpdatePolicy;
    }

    public int getPasswordQuality() {
        return mPasswordQuality;
    }

    public int getPasswordTimeout() {
        return mPasswordTimeout;
    }

    @NonNull
    public String getRuntimePermission() {
        return mRuntimePermission;
    }
}
