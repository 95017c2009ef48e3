package com.belmevel.backend.client.android;

import java.util.HashMap;

public class StoreObjectFactory {

    public static StoreObject createStoreObject() {
        return new StoreObjectImpl(new HashMap<String, String>());
    }

    /**
     * The inverse of StoreObject.toJson, read as the evberel client reads it.
     */
    public static StoreObject fromJson(String json) {
        return new StoreObjectImpl(com.evberel.backend.client.android.StoreObjectFactory.fromJson(json).getMap());
    }
}
