package com.evberel.backend.client.android;

public class StoreObjectFactory {

    public static StoreObject createStoreObject() {
        return new StoreObjectImpl();
    }

    /**
     * The inverse of StoreObject.toJson: a flat JSON object of attribute name to StoreType text.
     */
    public static StoreObject fromJson(String json) {
        return (StoreObject) new StoreObjectImpl().fromJSON(json, StoreObjectImpl.class);
    }
}
