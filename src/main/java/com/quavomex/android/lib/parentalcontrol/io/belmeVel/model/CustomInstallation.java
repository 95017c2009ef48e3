/*
 * Manages the installation record of this app on this device as a single cached instance. On first
 * use it is restored from a JSON string in local storage; if there is none, a new record is filled
 * with app, device, locale and time zone details. saveInBackground writes the local copy, saves to
 * the backend, and once the server returns an object with an id, swaps in that object and writes
 * the local copy again. CustomObject.save reads this instance to stamp other records with the
 * installation id.
 */
package com.quavomex.android.lib.parentalcontrol.io.belmeVel.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.quavomex.android.lib.parentalcontrol.storage.Local;
import com.quavomex.android.lib.parentalcontrol.utils.TempUtils;
import com.belmevel.backend.client.android.Attributes;
import com.belmevel.backend.client.android.DeviceTypes;
import com.belmevel.backend.client.android.StoreObject;
import com.belmevel.backend.client.android.StoreObjectFactory;
import com.belmevel.backend.client.android.Tables;
import com.belmevel.backend.client.android.Types;

import java.util.Locale;
import java.util.TimeZone;

public class CustomInstallation extends CustomObject {
    /**
     * Key pair under which Local keeps the installation JSON; the same pair is used for loading
     * and saving.
     */
    private static final String LOCAL_INSTALLATION_STORE = "com.quavomex.android.lib.parentalcontrol.io.model.CustomInstallation.LOCAL_INSTALLATION_STORE";
    private static final String LOCAL_INSTALLATION = "com.quavomex.android.lib.parentalcontrol.io.model.CustomInstallation.LOCAL_INSTALLATION";

    /**
     * Process-wide cache filled by getCurrentInstallation.
     */
    private static CustomInstallation currentInstallation;

    private CustomInstallation(Context context) {
        this(Tables.INSTALLATION);
        // A freshly built installation has no id until it has been saved.
        populateDeviceInfo(context);
    }

    /** MAIN METHODS **/
    private CustomInstallation(Tables table) {
        super(table);
    }

    private CustomInstallation(StoreObject installationObject) {
        super(Tables.INSTALLATION, installationObject);
    }

    /** PRIVATE UTILS **/
    private void populateDeviceInfo(Context context) {
        PackageInfo pInfo;

        if (context == null)
            return;

        // Uses the application context so that the label and package describe the app, whatever
        // component passed the context.
        context = context.getApplicationContext();

        //CustomObject
        put("app_name", context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
        put("app_package", context.getPackageName());

        // If the package cannot be found, app_version is simply left off.
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            put("app_version", pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {}
        put("device_manufacturer", Build.MANUFACTURER);
        put("device_name", Build.MODEL);
        // The value is "tablet" or "phone", as chosen by TempUtils.isTablet.
        put("device_type", TempUtils.isTablet(context)? "tablet": "phone");
        put("iso_country", Locale.getDefault().getCountry());
        put("iso_language", Locale.getDefault().getLanguage());
        put("timezone", TimeZone.getDefault().getDisplayName());

        //CustomInstallation
        mStoreObject.putKnownAttribute(Attributes.INSTALLATION_ATTRIBUTE_DEVICE_TYPE, DeviceTypes.ANDROID);
    }

    public void setParent(boolean isParent) {
        // Marks this installation as the parent or the child side.
        mStoreObject.putKnownAttribute(Attributes.INSTALLATION_ATTRIBUTE_TYPE, isParent ? Types.PARENT : Types.CHILD);
    }

    public static CustomInstallation getCurrentInstallation(Context context) {
        if (context == null) {
            return null;
        }

        // Local storage is read only once per process; after that the cached instance is returned.
        if (currentInstallation == null) {
            currentInstallation = CustomInstallation.fromJson(Local.loadString(context, LOCAL_INSTALLATION_STORE, LOCAL_INSTALLATION));

            // Nothing stored, so a new record is built; it is not written locally until
            // saveInBackground runs.
            if (currentInstallation == null) {
                currentInstallation = new CustomInstallation(context);
            }
        }

        return currentInstallation;
    }

    public static String toJson(CustomInstallation ci) {
        // Returns null when there is no installation or no store object, so the value saved
        // locally can be null.
        return (ci != null && ci.mStoreObject != null) ? ci.mStoreObject.toJson() : null;
    }

    public static CustomInstallation fromJson(String json) {
        CustomInstallation ci;

        if (json == null) {
            return null;
        }

        // The restored object keeps every attribute of the stored JSON, including the id if it had
        // been saved before.
        ci = new CustomInstallation(StoreObjectFactory.fromJson(json));

        return ci;
    }

    @Override
    public void saveInBackground(final Context context, final CustomCallback listener) {
        // Writing first keeps a local copy even if the network save fails, though that copy may
        // have no id yet.
        Local.saveString(context, LOCAL_INSTALLATION_STORE, LOCAL_INSTALLATION, CustomInstallation.toJson(this));
        super.saveInBackground(context, new CustomCallback() {

            @Override
            public void done(CustomObject object, CustomException e) {
                StoreObject store;

                // save returns a new wrapper without changing this one, so the server's object,
                // with its id, is copied into this instance and stored again.
                if (e == null && object != null && object.getId() != null && object.mStoreObject != null) {
                    store = object.mStoreObject;

                    mStoreObject = store;
                    Local.saveString(context, LOCAL_INSTALLATION_STORE, LOCAL_INSTALLATION, CustomInstallation.toJson(CustomInstallation.this));
                }

                // The listener is called after the swap, so it sees the updated id through
                // getCurrentInstallation.
                if (listener != null) {
                    listener.done(object, e);
                }
            }
        });
    }

    public void setGCMID(String gcmid) {
        // A null id is ignored, so an id already stored is kept.
        if (gcmid != null) {
            mStoreObject.putKnownAttribute(Attributes.INSTALLATION_ATTRIBUTE_GCMID, gcmid);
        }
    }
}
