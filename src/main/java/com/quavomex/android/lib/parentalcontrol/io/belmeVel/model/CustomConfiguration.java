/*
 * Wraps a backend store object that holds one configuration record: a premium flag, a heartbeat
 * trigger, and a JSON list of installation ids kept in one attribute. Installation ids are read
 * and rewritten through loadInstallationIds and saveInstallationIds, which turn the list into a
 * Gson string and back. isPremium and triggerHeartBeat make blocking network calls, try up to
 * MAX_RETRY times and sleep one second between failed tries. isPremium caches its answer in a
 * field that isPremiumAttr returns. Changes reach the server only through the inherited save
 * methods or savePairing.
 */
package com.quavomex.android.lib.parentalcontrol.io.belmeVel.model;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmevel.backend.client.android.Attributes;
import com.belmevel.backend.client.android.States;
import com.belmevel.backend.client.android.StoreObject;
import com.belmevel.backend.client.android.StoreObjectFactory;
import com.belmevel.backend.client.android.Tables;
import com.belmevel.backend.client.android.exception.StoreObjectAttributeNotFoundException;
import com.belmevel.backend.client.android.exception.StoreObjectNetworkException;

import java.util.LinkedList;
import java.util.List;

public class CustomConfiguration extends CustomObject {

    /**
     * Holds the last value read by isPremium; it stays false until isPremium succeeds.
     */
    private boolean premium;

    /** MAIN METHODS **/
    public CustomConfiguration(String deviceId) {
        // The chained constructor already gives the object a store object, but it is replaced here
        // with a fresh one whose id is the device id.
        this();

        mStoreObject = StoreObjectFactory.createStoreObject();

        mStoreObject.putId(deviceId);
    }

    public CustomConfiguration() {
        this(Tables.CONFIGURATION);
    }

    public CustomConfiguration(CustomObject obj) {
        // Reuses the other object's store object and always tags it with the configuration table,
        // whatever table that object had.
        super(Tables.CONFIGURATION, obj.mStoreObject);
    }

    private CustomConfiguration(Tables table) {
        super(table);
    }

    public static CustomConfiguration load(String id) {
        // Blocks the calling thread while CustomObject.load retries, which can take up to nine
        // one-second sleeps before it fails.
        return new CustomConfiguration(CustomObject.load(Tables.CONFIGURATION, id));
    }

    public static void loadInBackground(String id, CustomCallback listener) {
        // The listener receives a plain CustomObject; callers can wrap it with the CustomObject
        // constructor to get a configuration.
        CustomObject.loadInBackground(Tables.CONFIGURATION, id, listener);
    }

    public void addInstallation(CustomInstallation installation) {
        List<String> list;
        if (installation == null || installation.getId() == null) {
            return;
        }
        // Removing before adding moves an existing id to the end, so it is never listed twice:
        // ["a","b"] plus "a" gives ["b","a"].
        list = loadInstallationIds();
        list.remove(installation.getId());
        list.add(installation.getId());
        // Only rewrites the attribute; nothing is sent to the server until the object is saved.
        saveInstallationIds(list);
    }

    public boolean isPremium() {
        StoreObject obj = null;
        int retry = MAX_RETRY;
        StoreObjectNetworkException error = null;

        // Runs up to MAX_RETRY (10) attempts: retry drops to 9 on the first try, and only a
        // failure on the tenth try, when retry has reached 0, is kept in error.
        do {
            --retry;

            try {
                obj = mStoreObject.checkInApp();

                retry = 0;
            } catch (StoreObjectNetworkException e) {
                if (retry == 0)
                    error = e;
                else {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ie) {}
                }
            }
        } while (retry > 0);

        // A null result with no recorded error means checkInApp returned null without throwing,
        // which is reported as "Unknown Error".
        if (obj == null)
            throw new CustomException(error != null && error.getMessage() != null ? error.getMessage() : "Unknown Error");
        else {
            try {

                // The flag is read from the held store object, not from the obj that checkInApp
                // returned.
                premium = mStoreObject.getAttributeBoolean("is_premium");

            } catch (StoreObjectAttributeNotFoundException e) {
                throw new CustomException("Unknown Error");
            }

            return premium;
        }
    }

    /**
     * Gives no network call and no exception; it returns false until isPremium has succeeded at
     * least once.
     */
    public boolean isPremiumAttr() {

        return premium;

    }

    public void removeInstallation(CustomInstallation installation) {
        List<String> list;

        if (installation == null || installation.getId() == null) {
            return;
        }

        list = loadInstallationIds();
        list.remove(installation.getId());
        saveInstallationIds(list);
    }

    public void savePairing(Context context, CustomCallback listener) {
        // The state is set before the background save so that the saved record carries the pairing
        // state.
        mStoreObject.setState(States.STATE_PAIRING);

        super.saveInBackground(context, listener);
    }

    public boolean triggerHeartBeat() {
        StoreObject obj = null;
        int retry = MAX_RETRY;
        StoreObjectNetworkException error = null;

        do {
            --retry;

            try {
                obj = mStoreObject.triggerHeartBeat();

                retry = 0;
            } catch (StoreObjectNetworkException e) {
                if (retry == 0)
                    error = e;
                else {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ie) {
                    }
                }
            }
        } while (retry > 0);

        // Unlike isPremium, a null result without an exception returns false instead of throwing.
        if (obj == null && error != null)
            throw new CustomException(error.getMessage() != null ? error.getMessage() : "Unknown Error");
        else
            return obj != null;
    }

    /** PRIVATE UTILS **/
    private List<String> loadInstallationIds() {
        String ids;
        List<String> list;

        try {
            // A missing attribute is treated like an empty list.
            ids = mStoreObject.getKnownAttribute(Attributes.CONFIGURATION_ATTRIBUTE_INSTALL_LIST);
        } catch (StoreObjectAttributeNotFoundException e) {
            ids = null;
        }

        // Gson returns null for a null string, so both a missing attribute and a JSON null fall
        // back to an empty LinkedList.
        list = (new Gson()).fromJson(ids, new TypeToken<List<String>>(){}.getType());

        return list != null ? list : new LinkedList<String>();
    }

    private void saveInstallationIds(List<String> list) {
        String json;

        if (list == null)
            return;

        Gson gson = new Gson();

        json = gson.toJson(list);

        // Stores the whole list as one JSON string, for example ["a","b"].
        mStoreObject.putKnownAttribute(Attributes.CONFIGURATION_ATTRIBUTE_INSTALL_LIST, json);
    }
}
