/*
 * Describes one permission setting for an application from a device management policy: a package,
 * a permission name and an int grant state. The fields are final, so other code can read them but
 * cannot reassign them. Single entries and lists convert to and from JSON with Gson under the
 * snake_case keys.
 */
package com.quavomex.android.lib.parentalcontrol.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

@SuppressWarnings("unused")
public class EmmAppPermission {
    @SerializedName("package_name")
    public final String mPackageName;
    @SerializedName("permission_name")
    public final String mPermissionName;
    /**
     * The grant state is kept as the raw int from the JSON, with no range check here.
     */
    @SerializedName("permission_grant_state")
    public final int mPermissionGrantState;

    public EmmAppPermission(String mPackageName,
                  String mPermissionName,
                  int mPermissionGrantState
    ) {
        this.mPackageName = mPackageName;
        this.mPermissionName = mPermissionName;
        this.mPermissionGrantState = mPermissionGrantState;
    }

    public static EmmAppPermission fromJson(String value) {
        Gson gson = new Gson();

        return gson.fromJson(value, EmmAppPermission.class);
    }

    public static List<EmmAppPermission> loadListFromJson(String value) {
        Gson gson = new Gson();

        // The TypeToken keeps the element type, so the parsed list holds EmmAppPermission objects.
        Type listType = new TypeToken<List<EmmAppPermission>>() {
        }.getType();

        return gson.fromJson(value, listType);
    }

    public static String saveListToJson(List<EmmAppPermission> list) {
        Gson gson = new Gson();

        return gson.toJson(list);
    }

    public static String toJson(EmmAppPermission value) {
        Gson gson = new Gson();

        return gson.toJson(value);
    }

    public String getPackageName() {
        return mPackageName;
    }

    public int getPermissionGrantState() {
        return mPermissionGrantState;
    }

    public String getPermissionName() {
        return mPermissionName;
    }
}
