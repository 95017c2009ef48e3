package com.belmevel.backend.client.android;

import com.belmevel.backend.client.android.exception.StoreObjectAttributeNotFoundException;
import com.belmevel.backend.client.android.exception.StoreObjectAttributeWrongNameException;
import com.belmevel.backend.client.android.exception.StoreObjectNetworkException;
import com.belmevel.backend.client.android.exception.StoreObjectNotFoundException;
import com.belmevel.backend.client.android.model.PromoCodeResult;
import com.belmevel.backend.client.android.model.TrialState;

/**
 * A BelmeVel record: typed attributes as in the evberel client's StoreObject, and blocking
 * backend calls that throw StoreObjectNetworkException when no reply comes.
 */
public interface StoreObject {
    /**
     * Asks whether the configuration has an active in-app purchase; the reply's attributes (among
     * them "is_premium") are copied into this object, which is returned. Null when the backend
     * gave no usable reply.
     */
    StoreObject checkInApp() throws StoreObjectNetworkException;
    /**
     * The device's trial start and length; null when the reply lacks them.
     */
    TrialState checkTrialState() throws StoreObjectNetworkException;
    boolean getAttributeBoolean(String key) throws StoreObjectAttributeNotFoundException;
    String getAttributeString(String key) throws StoreObjectAttributeNotFoundException;
    String getId() throws StoreObjectAttributeNotFoundException;
    /**
     * Reads a String attribute written with putKnownAttribute.
     */
    String getKnownAttribute(String key) throws StoreObjectAttributeNotFoundException;
    StoreObject load(Tables table) throws StoreObjectNetworkException, StoreObjectNotFoundException;
    void putAttribute(String key, String value) throws StoreObjectAttributeWrongNameException;
    void putAttribute(String key, boolean value);
    void putId(String id);
    /**
     * Writes a String attribute without the name checks of putAttribute.
     */
    void putKnownAttribute(String key, String value);
    /**
     * The saved record as the backend returns it, or null.
     */
    StoreObject save(Tables table) throws StoreObjectNetworkException;
    /**
     * Tags the record with the installation that changes it.
     */
    void setFrom(String installationId);
    void setState(String state);
    String toJson();
    /**
     * Tells the backend the configuration is alive; the reply, or null.
     */
    StoreObject triggerHeartBeat() throws StoreObjectNetworkException;
    /**
     * Uses the promo code put beforehand as attribute "code".
     */
    PromoCodeResult usePromoCode() throws StoreObjectNetworkException;
}
