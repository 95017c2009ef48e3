/*
 * Describes an application entry from a device management policy. It holds the package, the policy
 * id, install and uninstall request dates kept as strings, a kiosk folder and password, and hidden
 * and add-to-filter flags. The snake_case SerializedName keys define the JSON form that Gson reads
 * and writes, for single entries and for lists.
 */
package com.quavomex.android.lib.parentalcontrol.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

@SuppressWarnings("unused")
public class EmmApp {
    @SerializedName("package_name")
    public String mPackageName;
    @SerializedName("emm_policy_id")
    public String mPolicyId;
    @SerializedName("last_install_request_date")
    public String mLastInstallRequestDate;
    @SerializedName("last_uninstall_request_date")
    public String mLastUninstallRequestDate;
    @SerializedName("hidden_in_lock_task_mode")
    public boolean mIsHidden;
    @SerializedName("kiosk_folder_name")
    public String mKioskFolderName;
    @SerializedName("kiosk_app_password")
    public String mAppPassword;
    @SerializedName("add_to_filter")
    public boolean mAddToFilter;

    /**
     * Takes the values in field order and stores them as given, without checks.
     */
    public EmmApp(String mPackageName,
                  String mPolicyId,
                  String mLastInstallRequestDate,
                  String mLastUninstallRequestDate,
                  boolean mIsHidden,
                  String mKioskFolderName,
                  String mAppPassword,
                  boolean mAddToFilter) {
        this.mPackageName = mPackageName;
        this.mPolicyId = mPolicyId;
        this.mLastInstallRequestDate = mLastInstallRequestDate;
        this.mLastUninstallRequestDate = mLastUninstallRequestDate;
        this.mIsHidden = mIsHidden;
        this.mKioskFolderName = mKioskFolderName;
        this.mAppPassword = mAppPassword;
        this.mAddToFilter = mAddToFilter;
    }

    public static EmmApp fromJson(String value) {
        Gson gson = new Gson();

        return gson.fromJson(value, EmmApp.class);
    }

    public static List<EmmApp> loadListFromJson(String value) {
        Gson gson = new Gson();

        // The anonymous TypeToken subclass carries the List<EmmApp> type, so Gson creates EmmApp
        // elements.
        Type listType = new TypeToken<List<EmmApp>>() {
        }.getType();

        return gson.fromJson(value, listType);
    }

    public static String saveListToJson(List<EmmApp> list) {
        Gson gson = new Gson();

        return gson.toJson(list);
    }

    public static String toJson(EmmApp value) {
        Gson gson = new Gson();

        return gson.toJson(value);
    }

    public String getAppPassword() {
        return mAppPassword;
    }

    public String getKioskFolderName() {
        // Callers get an empty string instead of null when no folder name is set.
        return mKioskFolderName == null ? "" :mKioskFolderName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public boolean isAddToFilter() {
        return mAddToFilter;
    }

    public boolean isHidden() {
        return mIsHidden;
    }
}
