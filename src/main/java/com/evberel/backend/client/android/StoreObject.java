/*
 * Defines a record of named attributes kept as a string map, with typed getters and setters and
 * operations that pass the record to a backend request chosen by a Tables value. Getters throw
 * StoreObjectAttributeNotFoundException and most setters throw
 * StoreObjectAttributeWrongNameException when a key or type does not fit. In StoreObjectImpl the
 * request methods return the parsed reply as a separate StoreObject instead of updating this one.
 */
package com.evberel.backend.client.android;

import android.content.Context;

import com.evberel.backend.client.android.exception.StoreObjectAttributeNotFoundException;
import com.evberel.backend.client.android.exception.StoreObjectAttributeWrongNameException;

import java.util.Date;
import java.util.Map;

public interface StoreObject {
    public StoreObject create(Tables table, Context context);
    public void delete(Tables table, Context context);
    public boolean getAttributeBoolean(String key)
            throws StoreObjectAttributeNotFoundException;
    public Date getAttributeDate(String key)
            throws StoreObjectAttributeNotFoundException;
    public int getAttributeInteger(String key)
            throws StoreObjectAttributeNotFoundException;
    public String getAttributeString(String key)
            throws StoreObjectAttributeNotFoundException;
    public String getId() throws StoreObjectAttributeNotFoundException;
    public Map<String,String> getMap();
    public StoreObject load(Tables table);
    public String loadLockTaskApps(Tables table);
    public StoreObject loadPolicy(Tables task);
    public void putAttribute(String key, int value)
            throws StoreObjectAttributeWrongNameException;
    public void putAttribute(String key, String value)
            throws StoreObjectAttributeWrongNameException;
    public void putAttribute(String key, Date value)
            throws StoreObjectAttributeWrongNameException;
    /**
     * Unlike the other setters this one declares no checked exception, so implementations cannot
     * refuse its key with StoreObjectAttributeWrongNameException.
     */
    public void putAttribute(String key, boolean value);
    public void putId(String id);
    public StoreObject recoveryRu(Tables table);
    public StoreObject save(Tables table, Context context);
    public void send(Context context, String destination);
    public void setMap(Map<String,String> _map);
    public String toJson();
    public void updateForVpn(Context context);
    public void wipeDone(Context context);
}
